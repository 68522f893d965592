/*
 * A stand-in for the mail server the app's network-log report is sent to (the app names its SMTP host in
 * code; the setting mail.server points it here). It listens on 127.0.0.1 only, speaks plain SMTP (EHLO,
 * AUTH LOGIN, MAIL, RCPT, DATA, QUIT) and keeps each mail it accepts in memory; nothing is sent on.
 */
package standin.mail

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class SmtpStandIn {

    /** A mail as received: the account that signed in, the envelope, the subject (decoded) and the text. */
    class Mail(val user: String?, val from: String?, val to: List<String>, val subject: String?, val body: String)

    val mails = CopyOnWriteArrayList<Mail>()
    private var socket: ServerSocket? = null

    /** host:port, as the mail.server setting takes it. */
    val address: String
        get() = "127.0.0.1:" + (socket?.localPort ?: 0)

    fun start(port: Int = 0): Int {
        val s = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
        socket = s
        thread(isDaemon = true, name = "smtp standin") {
            while (!s.isClosed) {
                val client = try { s.accept() } catch (e: java.io.IOException) { break }
                thread(isDaemon = true, name = "smtp standin session") { runCatching { client.use { session(it) } } }
            }
        }
        return s.localPort
    }

    fun stop() {
        socket?.close()
        socket = null
    }

    private fun session(client: Socket) {
        val input = BufferedReader(InputStreamReader(client.getInputStream(), Charsets.UTF_8))
        val out = OutputStreamWriter(client.getOutputStream(), Charsets.UTF_8)
        fun say(line: String) { out.write(line + "\r\n"); out.flush() }
        fun decode(s: String) = String(Base64.getDecoder().decode(s.trim()), Charsets.UTF_8)
        var user: String? = null
        var from: String? = null
        val to = ArrayList<String>()
        say("220 127.0.0.1 SMTP stand-in")
        while (true) {
            val line = input.readLine() ?: return
            val verb = line.substringBefore(' ').uppercase()
            // Only these verbs are served; RSET, NOOP and VRFY, which SMTP requires every server
            // to implement, get 502 here.
            when {
                verb == "EHLO" || verb == "HELO" -> say("250-127.0.0.1\r\n250 AUTH LOGIN")
                line.uppercase() == "AUTH LOGIN" -> {
                    say("334 VXNlcm5hbWU6")
                    user = decode(input.readLine() ?: return)
                    say("334 UGFzc3dvcmQ6")
                    // Any non-blank password counts as a successful sign-in; unlike a real server,
                    // no account or password is checked.
                    if ((input.readLine() ?: return).isBlank()) say("535 Authentication failed") else say("235 Authentication succeeded")
                }
                verb == "MAIL" -> if (user == null) say("530 Authentication required") else { from = line.substringAfter('<').substringBefore('>'); to.clear(); say("250 OK") }
                verb == "RCPT" -> if (from == null) say("503 MAIL first") else { to += line.substringAfter('<').substringBefore('>'); say("250 OK") }
                verb == "DATA" -> {
                    if (to.isEmpty()) { say("503 RCPT first"); continue }
                    say("354 End data with <CR><LF>.<CR><LF>")
                    val lines = ArrayList<String>()
                    while (true) {
                        val l = input.readLine() ?: return
                        if (l == ".") break
                        lines += if (l.startsWith("..")) l.substring(1) else l
                    }
                    val head = lines.takeWhile { it.isNotEmpty() }
                    val subject = head.firstOrNull { it.startsWith("Subject:", true) }?.substringAfter(':')?.trim()?.let { s ->
                        Regex("=\\?UTF-8\\?B\\?(.*)\\?=", RegexOption.IGNORE_CASE).matchEntire(s)?.let { decode(it.groupValues[1]) } ?: s
                    }
                    mails += Mail(user, from, to.toList(), subject, lines.drop(head.size + 1).joinToString("\n"))
                    from = null
                    say("250 OK: queued")
                }
                verb == "QUIT" -> { say("221 Bye"); return }
                else -> say("502 Command not implemented")
            }
        }
    }
}
