package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Subclasses supply flowCollect; collect decides whether a channel is needed or upstream can run
 * inline.
 */
internal abstract class ChannelFlowOperator<O, T>(
    @JvmField protected val flow: Flow<O>, // upstream flow
    context: CoroutineContext, capacity: Int, onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
    // Collects upstream directly when no channel is needed and the dispatcher stays the same
    override suspend fun collect(collector: FlowCollector<T>) {
        // fast-path -- check suitable dispatcher but do not offload if it matches
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val collectContext = coroutineContext
            // Equals collectContext only when this.context adds or changes no element.
            val newContext = collectContext + this.context // compute resulting context
            if (newContext == collectContext) // fast path -- same context, do regular collect
                return flowCollect(collector)
            // same dispatcher -- collect in the new context without dispatching
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                // Only the interceptor is compared; other elements may differ and take effect
                // without a thread switch.
                return collectWithContextUndispatched(collector, newContext)
            }
        }
        // Reached for any capacity other than OPTIONAL_CHANNEL or a differing interceptor; uses a
        // channel.
        super.collect(collector)
    }

    /**
     * Channel path: each value emitted upstream is sent to the producer scope.
     */
    protected override suspend fun collectTo(scope: ProducerScope<T>) =
        flowCollect(SendingCollector(scope))

    // Context changes but the dispatcher does not
    private suspend fun collectWithContextUndispatched(
        collector: FlowCollector<T>,
        newContext: CoroutineContext
    ) {
        // invoke flowCollect in newContext, emitting to the collector in its original context
        withContextUndispatched(newContext, collector.withUndispatchedContextCollector(coroutineContext), block = {
            flowCollect(it)
        })
    }

    protected abstract suspend fun flowCollect(collector: FlowCollector<T>)

    override fun toString(): String = "$flow -> ${super.toString()}"
}
