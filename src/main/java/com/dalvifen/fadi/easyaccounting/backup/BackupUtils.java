package com.dalvifen.fadi.easyaccounting.backup;

public abstract class BackupUtils {
    public static void init() {
    }
}
