/*
 * Runs a tiny HTTP server on a single daemon thread that handles one connection at a time and
 * answers only the path of each request's first line. start stores the text to serve and opens the
 * socket only once; later calls just swap the text. stop closes the socket, which ends the accept
 * loop, and clears the text, so a later start opens a fresh server.
 */
package com.global.live.ui.test

import android.content.Context
import com.solvevio.common.PathManager
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import kotlin.concurrent.thread

/**
 * A small HTTP server on port 8853 for reading logs from a computer in the same Wi-Fi. With a
 * text it serves that text; without one it lists the log files under the log directory, each
 * readable by its relative path.
 */
object LogWebService {
    private const val PORT = 8853

    private var server: ServerSocket? = null

    @Volatile
    private var text: String? = null

    fun start(context: Context, details: String?) {
        text = details
        // A running server is kept; only the served text changes.
        if (server != null) return
        val socket = try {
            ServerSocket(PORT)
        } catch (e: IOException) {
            // If the port can't be opened there is no server, and a later start tries again.
            return
        }
        server = socket
        thread(name = "LogWebService", isDaemon = true) {
            while (!socket.isClosed) {
                val client = try {
                    socket.accept()
                } catch (e: IOException) {
                    // stop closing the socket makes accept throw, which ends the loop and the
                    // thread.
                    break
                }
                try {
                    // use closes each connection after one answer; an I/O error from one client
                    // doesn't stop the server.
                    client.use { serve(it) }
                } catch (ignored: IOException) {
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
        text = null
    }

    private fun serve(client: Socket) {
        val requestLine = client.getInputStream().bufferedReader().readLine() ?: return
        // "GET /a%20b.log HTTP/1.1" gives "/a b.log"; a line without a path is served as "/".
        val path = URLDecoder.decode(requestLine.split(" ").getOrNull(1) ?: "/", "UTF-8")
        val details = text
        var type = "text/plain"
        var status = "200 OK"
        val body: String = if (details != null) {
            details
        } else {
            val root = File(PathManager.getInstance().logPath).canonicalFile
            // Canonical paths resolve ".." and links, so the prefix check below compares real
            // locations.
            val target = File(root, path.trimStart('/')).canonicalFile
            when {
                // A path that resolves outside the log directory, or doesn't exist, gets a 404.
                !target.path.startsWith(root.path) || !target.exists() -> {
                    status = "404 Not Found"
                    "Not found"
                }
                target.isFile -> target.readText()
                else -> {
                    type = "text/html"
                    target.walkTopDown().filter { it.isFile }.joinToString("<br>\n", "<html><body>\n", "\n</body></html>") {
                        // The path keeps its leading slash, so root/app/x.log links to
                        // "/app/x.log", which the server resolves back to the same file.
                        val rel = it.path.removePrefix(root.path)
                        "<a href=\"$rel\">$rel</a>"
                    }
                }
            }
        }
        // Content-Length must count the UTF-8 bytes, not the characters of the body.
        val bytes = body.toByteArray(Charsets.UTF_8)
        val out = client.getOutputStream()
        out.write(("HTTP/1.1 $status\r\nContent-Type: $type; charset=utf-8\r\nContent-Length: ${bytes.size}\r\n" +
                "Access-Control-Allow-Origin: *\r\nConnection: close\r\n\r\n").toByteArray(Charsets.UTF_8))
        out.write(bytes)
        out.flush()
    }
}
