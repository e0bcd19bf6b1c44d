/*
 * Wraps a Kotlin reflection ClassDescriptor and exposes it as the descriptor and its default type
 * as the type. Equality and hash are taken from the wrapped descriptor alone.
 */
package app.descriptor2

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.types.SimpleType

open class ClassDescriptorType(
    private val
    classDescriptor: ClassDescriptor,
    original: ClassDescriptorType?,
) :
    TypeProvider,
    DescriptorProvider {
    final override val descriptor: ClassDescriptor
        get() = classDescriptor

    override val type: SimpleType
        get() = classDescriptor.defaultType

    /**
     * Null or an instance of another class gives a null safe cast, so it compares unequal.
     */
    override fun equals(other: Any?): Boolean =
        classDescriptor == (other as? ClassDescriptorType)?.classDescriptor

    override fun hashCode(): Int =
        classDescriptor.hashCode()

    private val declaredDescriptor = classDescriptor

    // Without an explicit original, this instance is its own original.
    private val original = original ?: this

    override fun toString() =
        "Class{$type}"
}
