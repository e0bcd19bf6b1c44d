/*
 * Provides the declared members of a function class descriptor for Kotlin reflection: at most one
 * invoke function, built by FunctionInvokeDescriptorFactory with the suspend flag set only for the
 * suspend kind.
 */
package app.function.scope

import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassKind
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.scopes.GivenFunctionsMemberScope
import kotlin.reflect.jvm.internal.impl.storage.StorageManager

class FunctionMemberScope(
    storageManager: StorageManager,
    containingClass: FunctionClassDescriptor
) : GivenFunctionsMemberScope(storageManager, containingClass) {

    // Only plain and suspend function classes declare an invoke function.
    override fun computeDeclaredFunctions(): List<SimpleFunctionDescriptor> {
        // The base class holds containingClass under a wider type, so each use casts it back to
        // the constructor's FunctionClassDescriptor.
        val invokeElement = when ((containingClass as FunctionClassDescriptor).functionKind) {
            FunctionClassKind.Function -> FunctionInvokeDescriptorFactory.create(containingClass as FunctionClassDescriptor, false)
            FunctionClassKind.SuspendFunction -> FunctionInvokeDescriptorFactory.create(containingClass as FunctionClassDescriptor, true)
            else -> null
        }

        // An empty list covers the null case, so other kinds report no members instead of a null
        // entry.
        var memoryC: List<SimpleFunctionDescriptor> = emptyList()
        if(invokeElement != null) {
            memoryC = listOf(invokeElement);
        }
        return memoryC
    }

}
