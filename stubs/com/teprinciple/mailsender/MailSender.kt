// Stand-in for MailSender (com.teprinciple:mailsender, jcenter only; not served here): sends a
// plain-text mail over SMTP (AUTH LOGIN, no TLS) on a background thread; the listener hears back on
// the main thread.
package com.teprinciple.mailsender

import android.os.Handler
import android.os.Looper
import android.util.Base64
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.Socket

class MailSender private constructor() {
    interface OnMailSendListener {
        fun onSuccess()
        fun onError(throwable: Throwable)
    }

    @JvmOverloads
    fun sendMail(mail: Mail, listener: OnMailSendListener? = null) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                send(mail)
                main.post { listener?.onSuccess() }
            } catch (e: Exception) {
                main.post { listener?.onError(e) }
            }
        }.start()
    }

    private fun send(mail: Mail) {
        Socket().use { socket ->
            socket.connect(InetSocketAddress(mail.mailServerHost, mail.mailServerPort?.toIntOrNull() ?: 25), 15000)
            socket.soTimeout = 15000
            val input = BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8))
            val out = OutputStreamWriter(socket.getOutputStream(), Charsets.UTF_8)
            fun reply(expect: Int) {
                var line: String
                do {
                    line = input.readLine() ?: throw IOException("SMTP connection closed")
                } while (line.length > 3 && line[3] == '-')
                if (!line.startsWith(expect.toString())) throw IOException("SMTP: $line")
            }
            fun command(text: String, expect: Int) {
                out.write(text + "\r\n")
                out.flush()
                reply(expect)
            }
            fun b64(s: String?) = Base64.encodeToString((s ?: "").toByteArray(), Base64.NO_WRAP)

            reply(220)
            command("EHLO localhost", 250)
            command("AUTH LOGIN", 334)
            command(b64(mail.fromAddress), 334)
            command(b64(mail.password), 235)
            command("MAIL FROM:<${mail.fromAddress}>", 250)
            mail.toAddress.forEach { command("RCPT TO:<$it>", 250) }
            command("DATA", 354)
            val body = (mail.content ?: "").toString().replace("\r\n", "\n").split("\n")
                .joinToString("\r\n") { if (it.startsWith(".")) ".$it" else it }
            command(
                "From: ${mail.fromAddress}\r\nTo: ${mail.toAddress.joinToString(", ")}\r\n" +
                    "Subject: =?UTF-8?B?${b64(mail.subject)}?=\r\nMIME-Version: 1.0\r\n" +
                    "Content-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: 8bit\r\n\r\n" +
                    body + "\r\n.", 250
            )
            command("QUIT", 221)
        }
    }

    companion object {
        private val shared by lazy { MailSender() }

        @JvmStatic
        fun getInstance(): MailSender = shared
    }
}
