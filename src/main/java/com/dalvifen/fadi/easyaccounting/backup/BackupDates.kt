/*
 * Declares an empty class with no members or behavior.
 */
package com.dalvifen.fadi.easyaccounting.backup

class BackupDates
