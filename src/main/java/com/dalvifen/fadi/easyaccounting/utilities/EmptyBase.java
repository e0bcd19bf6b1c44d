/*
 * Abstract class with no members; it can only be extended, never instantiated directly.
 */
package com.dalvifen.fadi.easyaccounting.utilities;

public abstract class EmptyBase {
}
