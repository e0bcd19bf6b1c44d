package com.dalvifen.fadi.easyaccounting.backup;

public abstract class BackupOptions {
}
