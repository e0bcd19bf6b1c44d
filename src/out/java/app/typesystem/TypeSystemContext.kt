/*
 * Declares the operations a type checker needs over abstract type markers: arguments, variance,
 * nullability, flexible bounds, constructors and supertypes. Most members are left for an
 * implementation to supply. The default methods build on them, usually by first reducing a type to
 * a simple type. That simple type is either the type itself or the lower or upper bound of a
 * flexible type, and the default then queries it or its constructor. Argument lists are read
 * through the same two accessors, whether they come from a simple type directly or from an
 * ArgumentList.
 */
package app.typesystem

import kotlin.reflect.jvm.internal.impl.types.model.ArgumentList
import kotlin.reflect.jvm.internal.impl.types.model.CaptureStatus
import kotlin.reflect.jvm.internal.impl.types.model.TypeVariance

interface TypeSystemContext : TypeSystemBaseContext {
    fun TypeArgumentMarker.getType(): KotlinTypeMarker

    fun TypeArgumentMarker.getVariance(): TypeVariance

    fun TypeArgumentMarker.isStarProjection(): Boolean

    fun KotlinTypeMarker.argumentsCount(): Int

    fun KotlinTypeMarker.getArgument(index: Int): TypeArgumentMarker

    fun KotlinTypeMarker.asTypeArgument(): TypeArgumentMarker

    /**
     * A simple type answers directly. A flexible type answers with its lower bound's constructor.
     */
    fun KotlinTypeMarker.typeConstructor(): TypeConstructorMarker =
        (this.asSimpleType() ?: this.lowerBoundIfFlexible()).typeConstructor()

    fun KotlinTypeMarker.asSimpleType(): SimpleTypeMarker?

    fun KotlinTypeMarker.asFlexibleType(): FlexibleTypeMarker?

    fun KotlinTypeMarker.isDynamic(): Boolean

    fun KotlinTypeMarker.withNullability(nullable: Boolean): KotlinTypeMarker

    fun KotlinTypeMarker.normalized(): KotlinTypeMarker

    fun FlexibleTypeMarker.asDefinitelyNotNull(): DefinitelyNotNullTypeMarker?

    fun FlexibleTypeMarker.upperBound(): SimpleTypeMarker

    fun FlexibleTypeMarker.lowerBound(): SimpleTypeMarker

    fun SimpleTypeMarker.typeConstructor(): TypeConstructorMarker

    fun SimpleTypeMarker.isMarkedNullable(): Boolean

    fun SimpleTypeMarker.withNullability(nullable: Boolean): SimpleTypeMarker

    fun SimpleTypeMarker.asArgumentList(): TypeArgumentListMarker

    fun SimpleTypeMarker.asCapturedType(): CapturedTypeMarker?

    fun SimpleTypeMarker.asWrappedType(): WrappedTypeMarker?

    fun SimpleTypeMarker.relatedTypes(): Collection<KotlinTypeMarker>

    fun SimpleTypeMarker.isStubType(): Boolean
    fun SimpleTypeMarker.isErrorType(): Boolean
    fun SimpleTypeMarker.isPrimitiveType(): Boolean

    fun CapturedTypeMarker.original(): SimpleTypeMarker

    fun WrappedTypeMarker.toKotlinType(): KotlinTypeMarker

    fun WrappedTypeMarker.isFlagged(): Boolean

    fun KotlinTypeMarker.isSingleClassifierType(): Boolean

    fun TypeConstructorMarker.isInlineClassConstructor(): Boolean
    fun TypeConstructorMarker.isTypeVariableConstructor(): Boolean
    fun TypeConstructorMarker.getParametersCount(): Int

    fun TypeConstructorMarker.getParameter(index: Int): TypeParameterMarker

    fun TypeConstructorMarker.supertypes(): Collection<KotlinTypeMarker>

    fun TypeConstructorMarker.isFinalClassConstructor(): Boolean

    fun TypeParameterMarker.getVariance(): TypeVariance

    fun isSameConstructor(first: TypeConstructorMarker, second: TypeConstructorMarker): Boolean

    fun intersectTypes(types: List<KotlinTypeMarker>): KotlinTypeMarker


    /**
     * True only when the two bounds of a flexible type differ, for example a non-null lower bound
     * and a nullable upper bound. A simple type is both of its own bounds, so it gives false.
     */
    fun KotlinTypeMarker.hasDifferentBoundNullability(): Boolean =
        this.lowerBoundIfFlexible().isMarkedNullable() != this.upperBoundIfFlexible().isMarkedNullable()

    fun SimpleTypeMarker.isInlineClassType(): Boolean = typeConstructor().isInlineClassConstructor()



    fun KotlinTypeMarker.hasCapturedType(): Boolean {
        // True only for a simple type that is a captured type. A flexible type gives false here
        // even if its bounds are captured.
        return this.asSimpleType()?.asCapturedType() != null
    }

    fun TypeConstructorMarker.isIntersection(): Boolean

    fun KotlinTypeMarker.hasFlexibleMark(): Boolean {
        // the looked-up value is not used; this check always reports false
        this.asFlexibleType()?.asDefinitelyNotNull()
        return false
    }

    fun TypeConstructorMarker.isClassConstructor(): Boolean


    fun KotlinTypeMarker.isDefinitelyNotNullType(): Boolean

    fun SimpleTypeMarker.isNothingType(): Boolean = this.typeConstructor().isNothingConstructor()


    fun TypeConstructorMarker.isNothingConstructor(): Boolean

    /**
     * Checks the marker's own runtime type, so a flexible type with a nullable bound gives false.
     */
    fun KotlinTypeMarker.isNullableSimpleType(): Boolean = this is SimpleTypeMarker && this.isMarkedNullable()


    /**
     * Requires a class constructor, found through the lower bound when the type is flexible, and a
     * type that is not dynamic.
     */
    fun KotlinTypeMarker.isDenotableNonDynamic(): Boolean = typeConstructor().isClassConstructor() && !this.isDynamic()

    fun TypeConstructorMarker.isDenotable(): Boolean


    /**
     * Both bound helpers fall back to asSimpleType with !!, so a marker that is neither flexible
     * nor simple throws a NullPointerException.
     */
    fun KotlinTypeMarker.lowerBoundIfFlexible(): SimpleTypeMarker = this.asFlexibleType()?.lowerBound() ?: this.asSimpleType()!!
    fun KotlinTypeMarker.upperBoundIfFlexible(): SimpleTypeMarker = this.asFlexibleType()?.upperBound() ?: this.asSimpleType()!!

    /**
     * Handles only two list shapes: a simple type, read through its own arguments, and an
     * ArgumentList. Anything else fails through error with an IllegalStateException.
     */
    fun TypeArgumentListMarker.getArgumentsSize(): Int =
        when (this) {
            is SimpleTypeMarker -> argumentsCount()
            is ArgumentList -> size
            else -> error("unknown type argument list type: $this, ${this::class}")
        }

    fun TypeArgumentListMarker.getArgumentFromList(i: Int): TypeArgumentMarker =
        when (this) {
            is SimpleTypeMarker -> this.getArgument(i)
            is ArgumentList -> this[i]
            else -> error("unknown type argument list type: $this, ${this::class}")
        }

    /**
     * Bounds-checked read: with 2 arguments, index 1 returns the argument, while 2 or -1 returns
     * null.
     */
    fun SimpleTypeMarker.getArgumentOrNull(index: Int): TypeArgumentMarker? = if (index in 0 until this.argumentsCount()) this.getArgument(index) else null

    fun captureFromArguments(type: SimpleTypeMarker, status: CaptureStatus): SimpleTypeMarker?

    fun defaultSupertypes(type: SimpleTypeMarker, constructor: TypeConstructorMarker): List<KotlinTypeMarker>? = null

}
