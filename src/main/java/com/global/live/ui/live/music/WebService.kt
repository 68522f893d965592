/*
 * Runs a blocking socket server. start binds the port once and runs an accept loop on a daemon
 * thread, and each connection gets its own thread. That thread parses the request line and headers
 * with readLine, then answers a CORS preflight, streams multipart files to disk through
 * receiveFiles and copyUntil, or returns the upload page. The server field is the only shared
 * state: start does nothing while it is set, and stop closes it, which ends the accept loop. Lines
 * are read byte by byte as ISO-8859-1, so the file bytes after the headers stay unread in the
 * buffered stream.
 */
package com.global.live.ui.live.music

import android.content.Context
import android.os.Environment
import org.greenrobot.eventbus.EventBus
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/**
 * HTTP server on port 8899 that lets a computer in the same Wi-Fi upload music files to the phone:
 * GET serves an upload page, a multipart POST saves each file into the music folder and posts a
 * WifiUploadEvent for it. isSong switches the page to song upload, which also takes lyric files.
 */
object WebService {
    private const val PORT = 8899

    /**
     * Read by page() on each GET, so a change applies from the next page load.
     */
    var isSong = false

    private var server: ServerSocket? = null

    fun start(context: Context) {
        // A second call while running returns early, so only one socket holds the port.
        if (server != null) return
        // If binding fails, start returns quietly with server still null, so a later call can try
        // again.
        val socket = try {
            ServerSocket(PORT)
        } catch (e: IOException) {
            return
        }
        server = socket
        val appContext = context.applicationContext
        thread(name = "MusicWebService", isDaemon = true) {
            // Closing the socket in stop makes accept throw, which breaks this loop.
            while (!socket.isClosed) {
                val client = try {
                    socket.accept()
                } catch (e: IOException) {
                    break
                }
                thread(isDaemon = true) {
                    try {
                        // use closes the client socket after the single response, matching the
                        // Connection: close header.
                        client.use { handle(appContext, it) }
                    } catch (ignored: IOException) {
                    }
                }
            }
        }
    }

    fun stop(context: Context) {
        try {
            server?.close()
        } catch (ignored: IOException) {
        }
        server = null
    }

    private fun handle(context: Context, client: Socket) {
        val input = BufferedInputStream(client.getInputStream())
        val out = client.getOutputStream()
        // A connection that closes before sending a line gets no response.
        val requestLine = readLine(input) ?: return
        val headers = HashMap<String, String>()
        while (true) {
            val line = readLine(input) ?: return
            if (line.isEmpty()) break
            val i = line.indexOf(':')
            // Names are lowercased so the content-type lookup matches any casing; a repeated
            // header keeps its last value.
            if (i > 0) headers[line.substring(0, i).trim().lowercase()] = line.substring(i + 1).trim()
        }
        when (requestLine.substringBefore(' ').uppercase()) {
            "OPTIONS" -> respond(out, "204 No Content", "text/plain", ByteArray(0))
            "POST" -> {
                // Example: "multipart/form-data; boundary="abc"" yields abc, while a header
                // without boundary= yields an empty string and a 400.
                val boundary = headers["content-type"]?.substringAfter("boundary=", "")?.trim('"')
                if (boundary.isNullOrEmpty()) {
                    respond(out, "400 Bad Request", "text/plain", "bad request".toByteArray())
                    return
                }
                val saved = receiveFiles(input, boundary, musicDir(context))
                for (file in saved) {
                    // Events are posted from this connection's worker thread, only after the whole
                    // body has been read.
                    EventBus.getDefault().post(WifiUploadEvent(file.name, file.absolutePath))
                }
                // "fail" means no named file part was written completely.
                respond(out, "200 OK", "text/plain", (if (saved.isEmpty()) "fail" else "ok").toByteArray())
            }
            else -> respond(out, "200 OK", "text/html", page().toByteArray(Charsets.UTF_8))
        }
    }

    private fun musicDir(context: Context): File {
        // Falls back to internal storage when getExternalFilesDir returns null.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC) ?: File(context.filesDir, "music")
        dir.mkdirs()
        return dir
    }

    private fun page(): String {
        val title = if (isSong) "Upload songs" else "Upload music"
        val accept = if (isSong) "audio/*,.lrc" else "audio/*"
        return "<html><head><meta charset=\"utf-8\"><title>$title</title></head><body>" +
                "<h3>$title</h3><form method=\"post\" enctype=\"multipart/form-data\">" +
                "<input type=\"file\" name=\"file\" accept=\"$accept\" multiple> " +
                "<input type=\"submit\" value=\"Upload\"></form></body></html>"
    }

    private fun respond(out: OutputStream, status: String, type: String, body: ByteArray) {
        // Content-Length counts the body's bytes, not its characters, so UTF-8 pages are framed
        // correctly.
        out.write(("HTTP/1.1 $status\r\nContent-Type: $type; charset=utf-8\r\nContent-Length: ${body.size}\r\n" +
                "Access-Control-Allow-Origin: *\r\nAccess-Control-Allow-Methods: GET, POST, OPTIONS\r\n" +
                "Access-Control-Allow-Headers: *\r\nConnection: close\r\n\r\n").toByteArray(Charsets.UTF_8))
        out.write(body)
        out.flush()
    }

    /**
     * Streams every file part of a multipart body into dir and returns the files written.
     */
    private fun receiveFiles(input: InputStream, boundary: String, dir: File): List<File> {
        val files = ArrayList<File>()
        val delimiter = "--$boundary"
        // skip the preamble up to the first delimiter line
        while (true) {
            val line = readLine(input) ?: return files
            if (line.startsWith(delimiter)) {
                // A closing delimiter before any part means an empty body, so nothing is saved.
                if (line.startsWith("$delimiter--")) return files
                break
            }
        }
        // A part's data ends at CRLF plus the delimiter, so the CRLF before the delimiter never
        // reaches the file.
        val end = "\r\n$delimiter".toByteArray(Charsets.ISO_8859_1)
        while (true) {
            var fileName: String? = null
            while (true) {
                val line = readLine(input) ?: return files
                if (line.isEmpty()) break
                if (line.lowercase().startsWith("content-disposition")) {
                    // Only the quoted filename form is recognised; a part without it is read
                    // through and discarded.
                    fileName = Regex("filename=\"([^\"]*)\"").find(line)?.groupValues?.get(1)
                }
            }
            // Header bytes were decoded as ISO-8859-1, so re-encoding and decoding as UTF-8
            // restores non-Latin names, and File(...).name keeps only the last path segment.
            val name = fileName?.let { File(String(it.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)).name }
            if (name.isNullOrEmpty()) {
                if (!copyUntil(input, end, null)) return files
            } else {
                // Picks a free name so an existing file is never overwritten.
                val target = uniqueFile(dir, name)
                val complete = target.outputStream().buffered().use { copyUntil(input, end, it) }
                // A part cut off by the end of the stream is deleted, so only complete files are
                // reported.
                if (!complete) {
                    target.delete()
                    return files
                }
                files.add(target)
            }
            // after the delimiter: "--" ends the body, CRLF starts the next part
            val a = input.read()
            val b = input.read()
            // Two dashes after the delimiter close the body, and so does the end of the stream;
            // otherwise the CRLF has been consumed and the next part's headers follow.
            if (a == '-'.code && b == '-'.code || a < 0 || b < 0) return files
        }
    }

    /**
     * Copies bytes to out until the delimiter; false when the stream ends first.
     */
    private fun copyUntil(input: InputStream, delimiter: ByteArray, out: OutputStream?): Boolean {
        // A ring buffer the length of the delimiter holds the last n bytes, and a byte is written
        // out only when a full window pushes it out. The delimiter itself is therefore never
        // copied. Example with n = 4: bytes 1–4 only fill the window, and byte 5 first writes
        // window[0], then replaces it.
        val n = delimiter.size
        val window = ByteArray(n)
        var filled = 0
        var pos = 0
        while (true) {
            val c = input.read()
            if (c < 0) return false
            if (filled == n) out?.write(window[pos].toInt())
            window[pos] = c.toByte()
            pos = (pos + 1) % n
            if (filled < n) filled++
            if (filled == n && c.toByte() == delimiter[n - 1]) {
                var match = true
                for (i in 0 until n) {
                    if (window[(pos + i) % n] != delimiter[i]) {
                        match = false
                        break
                    }
                }
                if (match) return true
            }
        }
    }

    private fun uniqueFile(dir: File, name: String): File {
        var file = File(dir, name)
        var i = 1
        while (file.exists()) {
            // Example: if song.mp3 exists it tries song(1).mp3, then song(2).mp3; a name without
            // an extension gets no trailing dot.
            file = File(dir, "${File(name).nameWithoutExtension}($i)${File(name).extension.let { if (it.isEmpty()) "" else ".$it" }}")
            i++
        }
        return file
    }

    private fun readLine(input: InputStream): String? {
        val buf = ByteArrayOutputStream()
        while (true) {
            val c = input.read()
            // At the end of the stream a partial last line is still returned, and null only when
            // nothing was read.
            if (c < 0) return if (buf.size() == 0) null else buf.toString("ISO-8859-1")
            if (c == '\n'.code) break
            // CR is dropped, so both CRLF and a bare LF end a line.
            if (c != '\r'.code) buf.write(c)
        }
        return buf.toString("ISO-8859-1")
    }
}
