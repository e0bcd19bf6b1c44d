/*
 * Task keys under which TaskManager stores each last-done time.
 */
package com.dalvifen.fadi.easyaccounting.utilities

enum class TaskName {
    SubscriptionExpiringSoon,
    CheckServerConnect,
}
