package com.dalvifen.fadi.easyaccounting.public_feature.main_type.model

/** Maps an integer code → [MainTypeKind] instance (all stateless singletons). */
@Suppress("CyclomaticComplexMethod")
fun fromCode(code: Int): MainTypeKind? = when (code) {
    // Code 5 maps to MainType5. Any code outside 1..23, such as 0 or 24, falls to else and
    // returns null.
    1 -> MainTypeKind.MainType1
    2 -> MainTypeKind.MainType2
    3 -> MainTypeKind.MainType3
    4 -> MainTypeKind.MainType4
    5 -> MainTypeKind.MainType5
    6 -> MainTypeKind.MainType6
    7 -> MainTypeKind.MainType7
    8 -> MainTypeKind.MainType8
    9 -> MainTypeKind.MainType9
    10 -> MainTypeKind.MainType10
    11 -> MainTypeKind.MainType11
    12 -> MainTypeKind.MainType12
    13 -> MainTypeKind.MainType13
    14 -> MainTypeKind.MainType14
    15 -> MainTypeKind.MainType15
    16 -> MainTypeKind.MainType16
    17 -> MainTypeKind.MainType17
    18 -> MainTypeKind.MainType18
    19 -> MainTypeKind.MainType19
    20 -> MainTypeKind.MainType20
    21 -> MainTypeKind.MainType21
    22 -> MainTypeKind.MainType22
    // MainType23 is the last branch, so a new MainTypeKind object needs its own entry here or
    // fromCode returns null for its id.
    23 -> MainTypeKind.MainType23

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
