package com.dalvifen.fadi.easyaccounting.backup;

public class RemoteBackup {
}
