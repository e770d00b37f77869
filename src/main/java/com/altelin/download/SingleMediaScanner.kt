package com.altelin.download

import android.content.Context

// SKELETON (bridge helper replaces)
class SingleMediaScanner(context: Context, path: String, listener: () -> Unit)
