/*
 * Signals a failed backup folder creation or file upload in doWork.
 */
package com.dalvifen.fadi.easyaccounting.backup

class UploadFailedException(message: String) : Exception(message)
