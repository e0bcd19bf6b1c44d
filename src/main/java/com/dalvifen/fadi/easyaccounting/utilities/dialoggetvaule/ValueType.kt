/*
 * Selects the keyboard input type and the result conversion used by DialogGetValue.
 */
package com.dalvifen.fadi.easyaccounting.utilities.dialoggetvaule

enum class ValueType { INT, STRING, DOUBLE }
