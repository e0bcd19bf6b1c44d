package com.dalvifen.fadi.easyaccounting.backup;

public class backup_fileList {
}
