/*
 * Declares an abstract base type that has no members or behavior.
 */
package com.dalvifen.fadi.easyaccounting.mainfragments;

public abstract class BaseMainFragment {
}
