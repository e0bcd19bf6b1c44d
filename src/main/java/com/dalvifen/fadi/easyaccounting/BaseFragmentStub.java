/*
 * Empty abstract base class with no members and no behavior.
 */
package com.dalvifen.fadi.easyaccounting;

public abstract class BaseFragmentStub {}
