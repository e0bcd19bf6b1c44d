/*
 * Maps a Java class model to a Kotlin ClassDescriptor by one of three routes. Source-origin
 * classes with a name come from the resolver cache. Top-level classes come from their package
 * fragment. Nested classes are found by resolving the outer class recursively and looking up the
 * name among its members.
 */
package jvm.resolver

import app.descriptor.JavaClass
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation
import kotlin.reflect.jvm.internal.impl.load.java.components.JavaResolverCache
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaPackageFragmentProvider
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaPackageFragment
import kotlin.reflect.jvm.internal.impl.load.java.structure.LightClassOriginKind

class JavaDescriptorResolver(
    val packageFragmentProvider: LazyJavaPackageFragmentProvider,
    private val javaResolverCache: JavaResolverCache) {

    fun resolveClassDescriptor(javaClass: JavaClass): ClassDescriptor? {
        val fqName = javaClass.fqName
        // Both a name and SOURCE origin are needed. A source class without fqName falls through to
        // the outer-class and package routes.
        if (fqName != null && javaClass.lightClassOriginKind == LightClassOriginKind.SOURCE) {
            return javaResolverCache.getClassResolvedFromSource(fqName)
        } else {
            val outerClass = javaClass.outerClass

            if (outerClass == null) {
                if (fqName == null) {
                    return null
                } else {
                    // For a top-level class, the package is fqName.parent(), so a.b.C gives a.b.
                    // Only the first fragment returned is used.
                    val classes = packageFragmentProvider.a(fqName.parent())
                    val fragment = classes.firstOrNull() as LazyJavaPackageFragment?
                    return fragment?.J0(javaClass)
                }
            } else {
                // Nested class: look it up in the inner classes scope of its resolved outer class
                val resolveClassDescriptor = resolveClassDescriptor(outerClass)
                val innerClasses = resolveClassDescriptor?.y0()
                val classifier =
                    innerClasses?.g(javaClass.getName(), NoLookupLocation.FROM_JAVA_LOADER)

                // A missing outer descriptor or a classifier that is not a class both give null.
                if (classifier is ClassDescriptor) {
                    return classifier
                } else {
                    return null
                }
            }
        }
    }
}
