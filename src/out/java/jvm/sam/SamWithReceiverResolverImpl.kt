/*
 * Implements SamWithReceiverResolver over the given resolvers, keeping a value from
 * storageManager.b().
 */
package jvm.sam

import kotlin.reflect.jvm.internal.impl.storage.StorageManager

class SamWithReceiverResolverImpl(
    storageManager: StorageManager,
    private val samWithReceiverResolvers: Iterable<*>
) : SamWithReceiverResolver {
    private val cache = storageManager.b()
}
