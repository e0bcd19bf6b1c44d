/*
 * Empty abstract class declaring no members, so subclasses inherit nothing.
 */
package com.dalvifen.fadi.easyaccounting.sotre;

public abstract class StoreActionsBase {
}
