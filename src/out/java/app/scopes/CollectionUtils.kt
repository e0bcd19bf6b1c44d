package app.scopes

import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import kotlin.reflect.jvm.internal.impl.utils.SmartList

object CollectionUtils {
    /**
     * Adds [collection] to [target], reusing [target] when it already is a LinkedHashSet.
     */
    @JvmStatic
    fun mergeCollections(target: MutableCollection<Any>?, collection: Collection<Any>): Collection<Any>? {
        // An empty collection returns target untouched, even when target is null.
        if (collection.isEmpty()) {
            return target
        }
        // Returns the caller's collection itself, not a copy.
        if (target == null) {
            return collection
        }

        if (target is LinkedHashSet) {
            target.addAll(collection)
            return target
        }

        // Copies instead of changing target; duplicates drop and first-seen order stays, so [a, b]
        // plus [b, c] gives {a, b, c}.
        val merged = LinkedHashSet(target)
        merged.addAll(collection)
        return merged
    }

    /**
     * Keeps only the scopes that are neither null nor the empty scope.
     */
    @JvmStatic
    fun collectScopes(scopes: Iterable<MemberScope?>): SmartList<MemberScope> {
        val result = SmartList<MemberScope>()
        for (scope in scopes) {
            // Compared by identity against the shared empty scope.
            if (scope != null && scope !== MemberScope.Empty) {
                result.add(scope)
            }
        }
        return result
    }
}
