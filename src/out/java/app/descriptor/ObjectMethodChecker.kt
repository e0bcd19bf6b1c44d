/*
 * Decides whether an interface member has an Object method signature. equals must have a first
 * parameter whose class is java.lang.Object, while hashCode and toString must have no parameters.
 */
package app.descriptor

fun Symbol.isObjectOverride(): Boolean {
    // Check if it's a member of an interface and overrides a method from Object
    return containingDeclaration.isInterface &&
           this is CallableDescriptor &&
           isObjectMethodSignature(this)
}

private fun isObjectMethodSignature(descriptor: CallableDescriptor): Boolean {
    return when (descriptor.name.b()) {
        "equals" -> firstParamIsObject(descriptor)
        "hashCode" -> descriptor.valueParameters.isEmpty()
        "toString" -> descriptor.valueParameters.isEmpty()
        else -> false
    }
}

private fun firstParamIsObject(descriptor: CallableDescriptor): Boolean {
    // A missing first parameter, a type that is not a ClassType or a null classifier all end in
    // false.
    return descriptor.valueParameters.firstOrNull()?.let { param ->
        (param.type as? ClassType)?.classifier?.let { classifier ->
            if (classifier !is ClassDescriptor) return false
            classifier.fqName?.b() == "java.lang.Object"
        }
    } ?: false
}
