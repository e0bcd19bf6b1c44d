/*
 * Enumerates the create, read, update and delete kinds of database operation.
 */
package com.dalvifen.fadi.easyaccounting.DbClass

enum class DbOperationType {
    CREATE,
    READ,
    UPDATE,
    DELETE
}
