/*
 * Starts a coroutine body by calling it directly with a completion continuation and then passes on
 * its outcome. A thrown exception or a returned value goes to the completion through resumeWith,
 * while COROUTINE_SUSPENDED means the body will resume the continuation itself later. The
 * InContext variants put the completion's thread context in place around the call and restore it
 * afterwards. runScopedCoroutine and runTimeoutCoroutine instead run a block against a
 * ScopeCoroutine, finish the scope with makeCompletingOnce and return either its unboxed final
 * value or the suspension marker. The file-level Suppress gives access to kotlinx.coroutines
 * members that are not public.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Kotlin Coroutines runtime utilities.
 */
object CoroutineUtils {

    /**
     * With a null count, updateThreadContext installs the thread-context elements of completion's
     * context only while block runs. The finally restores them before a throw from block is turned
     * into a failure.
     */
    @JvmStatic
    fun startCoroutineInContext(
        block: (Continuation<Any?>) -> Any?,
        completion: Continuation<Any?>
    ) {
        // probeCoroutineCreated may return a wrapper for debug probes, so block and resumeWith use
        // the returned continuation rather than completion.
        val safeCompletion = probeCoroutineCreated(completion)
        val result = try {
            val context = completion.context
            val oldValue = updateThreadContext(context, null)
            try {
                block.invoke(safeCompletion)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (t: Throwable) {
            safeCompletion.resumeWith(Result.failure(t))
            // The early return means a failed start is never also reported as a success.
            return
        }
        when {
            // A suspended body resumes safeCompletion itself later, so resuming here would
            // complete it twice.
            result === COROUTINE_SUSPENDED -> { /* suspended */
            }
            else -> safeCompletion.resumeWith(Result.success(result))
        }
    }

    /**
     * This is the same as startCoroutineInContext except that receiver is passed to block as its
     * first argument.
     */
    @JvmStatic
    fun startCoroutineInContextWith(
        block: (Any?, Continuation<Any?>) -> Any?,
        receiver: Any?,
        completion: Continuation<Any?>
    ) {
        val safeCompletion = probeCoroutineCreated(completion)
        val result = try {
            // Get the context and its old value
            val context = completion.context
            val oldValue = updateThreadContext(context, null)
            try {
                block.invoke(receiver, safeCompletion)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (t: Throwable) {
            safeCompletion.resumeWith(Result.failure(t))
            return
        }
        when {
            result === COROUTINE_SUSPENDED -> { /* suspended */
            }
            else -> safeCompletion.resumeWith(Result.success(result))
        }
    }

    /**
     * No thread context is installed here, so the context elements are not applied while block
     * runs.
     */
    @JvmStatic
    fun startCoroutine(
        block: (Continuation<Any?>) -> Any?,
        completion: Continuation<Any?>
    ) {
        val safeCompletion = probeCoroutineCreated(completion)
        val result = try {
            block.invoke(safeCompletion)
        } catch (t: Throwable) {
            safeCompletion.resumeWith(Result.failure(t))
            return
        }
        when {
            result === COROUTINE_SUSPENDED -> { /* suspended */
            }
            else -> safeCompletion.resumeWith(Result.success(result))
        }
    }

    @JvmStatic
    fun startCoroutineWith(
        block: (Any?, Continuation<Any?>) -> Any?,
        receiver: Any?,
        completion: Continuation<Any?>
    ) {
        val safeCompletion = probeCoroutineCreated(completion)
        val result = try {
            block.invoke(receiver, safeCompletion)
        } catch (t: Throwable) {
            safeCompletion.resumeWith(Result.failure(t))
            return
        }
        when {
            result === COROUTINE_SUSPENDED -> { /* suspended */
            }
            else -> safeCompletion.resumeWith(Result.success(result))
        }
    }

    /**
     * An exception from block is wrapped in CompletedExceptionally, so it goes through
     * makeCompletingOnce like a normal result instead of leaving the scope unfinished.
     */
    @JvmStatic
    fun runScopedCoroutine(
        scope: ScopeCoroutine<Any?>,
        receiver: Any?,
        block: (Any?, ScopeCoroutine<Any?>) -> Any?
    ): Any? {
        // Call the block
        var result = try {
            block.invoke(receiver, scope)
        } catch (t: Throwable) {
            CompletedExceptionally(t)
        }

        if (result === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }

        // COMPLETING_WAITING_CHILDREN means child coroutines are still active and the scope
        // finishes later, so the caller suspends. Any other value is the scope's final state.
        val afterDo = scope.makeCompletingOnce(result)
        if (afterDo === COMPLETING_WAITING_CHILDREN) {
            return COROUTINE_SUSPENDED
        }

        // What is thrown comes from the scope's final state, not straight from the block's
        // outcome.
        if (afterDo is CompletedExceptionally) {
            throw afterDo.cause
        }
        return afterDo.unboxState()
    }

    /**
     * This follows runScopedCoroutine except for how the scope's own timeout is handled.
     */
    @JvmStatic
    fun runTimeoutCoroutine(
        scope: ScopeCoroutine<Any?>,
        receiver: Any?,
        block: (Any?, ScopeCoroutine<Any?>) -> Any?
    ): Any? {
        // Call the block
        var result = try {
            block.invoke(receiver, scope)
        } catch (t: Throwable) {
            CompletedExceptionally(t)
        }

        if (result === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }

        val afterDo = scope.makeCompletingOnce(result)
        if (afterDo === COMPLETING_WAITING_CHILDREN) {
            return COROUTINE_SUSPENDED
        }

        if (afterDo is CompletedExceptionally) {
            // A TimeoutCancellationException whose coroutine is this scope means this scope timed
            // out, so the block's own outcome is used. If block returned 5, then 5 is returned; if
            // block threw, that exception is rethrown. Any other failure, including a timeout from
            // another scope, is thrown unchanged.
            val cause = afterDo.cause
            // Check if it's a TimeoutCancellationException
            if (cause is kotlinx.coroutines.TimeoutCancellationException &&
                cause.coroutine === scope
            ) {
                if (result is CompletedExceptionally) {
                    throw result.cause
                }
                return result
            } else {
                throw afterDo.cause
            }
        }
        return afterDo.unboxState()
    }
}
