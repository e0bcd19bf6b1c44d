/*
 * Describes a callable: its parameters, return type and optional extension receiver, whose
 * presence sets hasExtensionReceiver.
 */
package app.descriptor

interface CallableDescriptor : Symbol, Typed {
    val valueParameters: List<Parameter>
    val returnType: Type?
    val extensionReceiver: ReceiverType?
    val hasExtensionReceiver: Boolean
        get() = extensionReceiver != null
}
