package com.altelin.download

import android.content.Context
import android.media.MediaScannerConnection

/**
 * Adds the file at path to the media store; listener runs once the scan is done.
 */
class SingleMediaScanner(context: Context, path: String, listener: () -> Unit) {
    init {
        MediaScannerConnection.scanFile(context, arrayOf(path), null) { _, _ -> listener() }
    }
}
