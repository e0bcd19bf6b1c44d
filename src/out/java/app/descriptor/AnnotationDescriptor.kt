/*
 * Describes one annotation: its class id, arguments and source declaration, plus repeatable and
 * documented flags that default to false.
 */
package app.descriptor

import kotlin.reflect.jvm.internal.impl.name.a_2

interface AnnotationDescriptor : Descriptor {
    val classId: a_2?
    val arguments: Collection<Any?>
    val isRepeatable: Boolean
        get() = false
    val isDocumented: Boolean
        get() = false
    val source: ClassDescriptor
}
