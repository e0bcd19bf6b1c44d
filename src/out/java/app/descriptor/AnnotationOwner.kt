/*
 * Returns the first annotation whose classId, through b(), equals fqName; a null classId never
 * matches.
 */
package app.descriptor

import kotlin.reflect.jvm.internal.impl.name.b_2

interface AnnotationOwner : Annotated {
    fun findAnnotation(fqName: b_2): AnnotationDescriptor? {
        return annotations.firstOrNull {
            it.classId?.b() == fqName
        }
    }
}
