package com.dalvifen.fadi.easyaccounting.public_feature.main_type.model

/** Maps an integer code → [MainTypeKind] instance (all stateless singletons). */
@Suppress("CyclomaticComplexMethod")
fun fromCode(code: Int): MainTypeKind? = when (code) {
    // Each toByte().toInt() round trip gives back the same number because 1 to 23 fit in a byte,
    // so code 5 maps to MainType5. Any code outside 1..23, such as 0 or 24, falls to else and
    // returns null.
    1.toByte().toInt() -> MainTypeKind.MainType1
    2.toByte().toInt() -> MainTypeKind.MainType2
    3.toByte().toInt() -> MainTypeKind.MainType3
    4.toByte().toInt() -> MainTypeKind.MainType4
    5.toByte().toInt() -> MainTypeKind.MainType5
    6.toByte().toInt() -> MainTypeKind.MainType6
    7.toByte().toInt() -> MainTypeKind.MainType7
    8.toByte().toInt() -> MainTypeKind.MainType8
    9.toByte().toInt() -> MainTypeKind.MainType9
    10.toByte().toInt() -> MainTypeKind.MainType10
    11.toByte().toInt() -> MainTypeKind.MainType11
    12.toByte().toInt() -> MainTypeKind.MainType12
    13.toByte().toInt() -> MainTypeKind.MainType13
    14.toByte().toInt() -> MainTypeKind.MainType14
    15.toByte().toInt() -> MainTypeKind.MainType15
    16.toByte().toInt() -> MainTypeKind.MainType16
    17.toByte().toInt() -> MainTypeKind.MainType17
    18.toByte().toInt() -> MainTypeKind.MainType18
    19.toByte().toInt() -> MainTypeKind.MainType19
    20.toByte().toInt() -> MainTypeKind.MainType20
    21.toByte().toInt() -> MainTypeKind.MainType21
    22.toByte().toInt() -> MainTypeKind.MainType22
    // MainType23 is the last branch, so a new MainTypeKind object needs its own entry here or
    // fromCode returns null for its id.
    23.toByte().toInt() -> MainTypeKind.MainType23

    else -> null
}

/** Ordered list of [MainTypeKind] instances. */
val allTypes: List<MainTypeKind> = listOf(
    MainTypeKind.MainType4,
    MainTypeKind.MainType5,
    MainTypeKind.MainType6,
    MainTypeKind.MainType7,
    MainTypeKind.MainType8,
    MainTypeKind.MainType9,
    MainTypeKind.MainType1,
    MainTypeKind.MainType2,
    MainTypeKind.MainType3,
    MainTypeKind.MainType13,
    MainTypeKind.MainType14
)

/**
 * Builds a parenthesized, comma-separated list of the given types' ids, e.g. `(1,2,3)`.
 */
fun List<MainTypeKind>.toSearchStatement(): String =
    "(${joinToString(separator = ",") { it.id.toString() }})"
