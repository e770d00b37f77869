/*
 * download builds the request and enqueues it; okhttp then calls onResponse or onFailure on its
 * own thread. In onResponse, save writes the body into the part file, and the part file is then
 * renamed over the target. Every listener call is posted to mainHandler, so the listener hears
 * progress, success and failure in the order they were posted.
 */
package com.altelin.download

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Downloads a url into a file on okhttp's threads (through a ".part" file, so a failure keeps the
 * old file); the listener is called on the main thread, with 100 only once the file is complete.
 */
class DownloadUtil {
    private val client by lazy { OkHttpClient() }
    private val mainHandler = Handler(Looper.getMainLooper())

    interface OnDownloadListener {
        fun onDownloading(progress: Int)
        fun onDownloadSuccess(file: File)
        fun onDownloadFailed(e: Exception)
    }

    fun download(url: String?, file: File, listener: OnDownloadListener) {
        val request = try {
            // A null url becomes an empty string, which the builder rejects with
            // IllegalArgumentException. Null and malformed urls therefore both end in
            // onDownloadFailed without any network call.
            Request.Builder().url(url ?: "").build()
        } catch (e: IllegalArgumentException) {
            mainHandler.post { listener.onDownloadFailed(e) }
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { listener.onDownloadFailed(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                val part = File(file.path + ".part")
                try {
                    // use closes the response even when save throws, so the connection is released
                    // before the rename or the cleanup.
                    response.use { save(it, part, listener) }
                    // renameTo returns false instead of throwing. Turning that into an IOException
                    // sends it through the same catch that deletes the part file.
                    if (!part.renameTo(file)) throw IOException("cannot write $file")
                    mainHandler.post {
                        listener.onDownloading(100)
                        listener.onDownloadSuccess(file)
                    }
                } catch (e: Exception) {
                    // Any failure from save or from the rename removes the partial file and leaves
                    // whatever was at file untouched.
                    part.delete()
                    mainHandler.post { listener.onDownloadFailed(e) }
                }
            }
        })
    }

    private fun save(response: Response, file: File, listener: OnDownloadListener) {
        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
        val body = response.body ?: throw IOException("empty body")
        val total = body.contentLength()
        file.parentFile?.mkdirs()
        var done = 0L
        var last = 0
        body.byteStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    output.write(buffer, 0, read)
                    done += read
                    // With total 2000 and done 1000 this is 50. An unknown length (contentLength
                    // -1) or an empty body keeps it at 0, so only the final 100 is ever reported.
                    val progress = if (total > 0) (done * 100 / total).toInt() else 0
                    // Only values that rose are reported, so repeats within the same percent are
                    // skipped. 100 never comes from here: it is posted only after the rename.
                    if (progress in (last + 1)..99) {
                        last = progress
                        mainHandler.post { listener.onDownloading(progress) }
                    }
                }
            }
        }
    }
}
