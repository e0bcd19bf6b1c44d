package com.dalvifen.fadi.easyaccounting.changedb

/**
 * Database entry shown in [DbNameAdapter].
 *
 * @param name   the database file name, without the ".db" extension.
 * @param nameAr the display name shown in the list.
 */

data class DbName(val name: String, val nameAr: String)
