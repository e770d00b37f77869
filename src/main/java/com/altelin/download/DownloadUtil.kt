package com.altelin.download

// SKELETON (update helper replaces)
class DownloadUtil
