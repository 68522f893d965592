package com.global.live.ui.live.music

/**
 * A file was uploaded over wifi and saved at filePath.
 */
class WifiUploadEvent(val fileName: String, val filePath: String)
