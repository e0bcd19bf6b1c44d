/*
 * Declares an empty singleton object with no members.
 */
package com.dalvifen.fadi.easyaccounting.backup

object BackupConstant
