/*
 * Uploads network diagnostic reports over two channels at once, Firebase Storage and email, and
 * records each channel's outcome in shared flags. report runs only for a logged-out user and sends
 * the HttpModelHelper NET results once, guarded by isSend. Each channel's callback then calls
 * checkState, which decides when onFinish runs.
 */
package com.global.live.firebase

import com.global.base.utils.DateUtils
import com.global.live.accont.AccountManager
import com.global.live.common.AppController
import com.global.live.network.ConnectInterceptor
import com.global.live.ui.me.netlog.OkHttpUrlLoader
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import com.teprinciple.mailsender.Mail
import com.teprinciple.mailsender.MailSender

import fairy.easy.httpmodel.HttpModelHelper
import fairy.easy.httpmodel.resource.HttpListener
import fairy.easy.httpmodel.resource.HttpType

import org.json.JSONObject

object ReportNetLog {

    /**
     * Both flags use the same scheme: 0 pending, 1 succeeded, -1 failed. send resets them to 0.
     */
    var firebaseSuccess = 0
    var emailSuccess = 0

    var isNeedDialog = false

    /**
     * Once this is true, later report calls no longer send; nothing here sets it back to false.
     */
    var isSend = false

    fun report(data: JSONObject) {
        val jsonObject = JSONObject()
        if (!AccountManager.getInstance().isLogin) {
            HttpModelHelper.getInstance()
                .init(AppController.instance?.applicationContext)
                .setModelLoader(OkHttpUrlLoader())
                .setFactory()
                .addType(HttpType.NET)
                .build()
                .startAsync(ConnectInterceptor.diagnosisHost(), object : HttpListener {
                    override fun onSuccess(httpType: HttpType, result: JSONObject) {
                        jsonObject.put(httpType.name, result)
                    }

                    override fun onFail(data: String) {
                        // This message marks the report as handled without sending anything, so
                        // the onFinish callback below sends nothing either.
                        if (data == "The network is not available") {
                            isSend = true
                            return
                        }
                        if (!isSend) {
                            jsonObject.put("domain", data)
                            send(jsonObject.toString(), 0)
                            isSend = true
                        }
                    }

                    override fun onFinish(result: JSONObject) {
                        if (!isSend) {
                            // Here data is the JSONObject passed to report, because this
                            // callback's own parameter is named result. In onFail, data is the
                            // failure message.
                            jsonObject.put("domain", data)
                            send(jsonObject.toString(), 0)
                            isSend = true
                        }
                    }
                })
        }
    }

    fun send(data: String, type: Int, onFinish: () -> Unit = {}) {
        firebaseSuccess = 0
        emailSuccess = 0
        // Type 1 gives net_diagnostics; every other value, including the 0 used by report, gives
        // domain_check.
        val name = if (type == 1) "net_diagnostics" else "domain_check"
        val dateTime = DateUtils.getDateTime(System.currentTimeMillis(), "yyyy_MM_dd__HH_mm_ss")

        val storage = Firebase.storage
        val storageRef = storage.reference
        val fileRef = storageRef.child("net_log/$name/${AppController.instance?.deviceID()}_${dateTime}.txt")

        val bytes = data.toByteArray()
        val uploadTask = fileRef.putBytes(bytes)
        uploadTask.addOnFailureListener {
            firebaseSuccess = -1
            checkState(onFinish)
        }.addOnSuccessListener { taskSnapshot ->
            firebaseSuccess = 1
            checkState(onFinish)
        }


        val mail = Mail()
        // The setting mail.server (a system property such as 127.0.0.1:2525) sends the mail to that server instead.
        val mailServer = System.getProperty("mail.server")?.split(":")
        mail.setMailServerHost(mailServer?.get(0) ?: "smtp.163.com")
        // A mail.server value with no colon keeps its host and falls back to port 25.
        mail.setMailServerPort(mailServer?.getOrNull(1) ?: "25")
        mail.setFromAddress("sender@mail.example")
        mail.setPassword("MAIL_PASSWORD_PLACEHOLDER")
        mail.setToAddress(arrayListOf("recipient@mail.example"))
        mail.setSubject("${name}_${AppController.instance?.deviceID()}_${dateTime}")
        mail.setContent(data)
        MailSender.getInstance().sendMail(mail, object : MailSender.OnMailSendListener {
            override fun onSuccess() {
                emailSuccess = 1
                checkState(onFinish)
            }

            override fun onError(throwable: Throwable) {
                emailSuccess = -1
                checkState(onFinish)
            }
        })
    }

    fun checkState(onFinish: () -> Unit = {}) {
        // Each channel's callback calls this, so onFinish can run more than once. If Firebase
        // succeeds and then email succeeds, it runs twice. If Firebase fails while email is still
        // pending, it waits for the email result.
        if (emailSuccess == 1 || firebaseSuccess == 1) {
            onFinish()
        } else if (emailSuccess == -1) onFinish()
    }
}
