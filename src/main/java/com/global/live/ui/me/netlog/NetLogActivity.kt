/*
 * Runs a network diagnosis against a host held in a text field and lists each result in a
 * RecyclerView. The start button launches HttpModelHelper with only the NET check. Each success
 * appends a titled JSON entry and scrolls the list. A failure appends an error entry, and either a
 * failure or the finish callback hides the spinner and clears the busy flag. The share button
 * opens NetLogSheet, which runs its own wider diagnosis and reports it.
 */
package com.global.live.ui.me.netlog

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.galbelor.tieba.ServerConstants
import com.global.base.utils.ToastUtil
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.network.ConnectInterceptor
import com.global.live.ui.me.LogListAdapter
import com.teprinciple.mailsender.Mail
import com.teprinciple.mailsender.MailSender
import fairy.easy.httpmodel.HttpModelHelper
import fairy.easy.httpmodel.resource.HttpListener
import fairy.easy.httpmodel.resource.HttpType
import kotlinx.android.synthetic.main.activity_net_log.*
import org.json.JSONObject

class NetLogActivity : BaseActivity(), View.OnClickListener {
    /**
     * False while a run is in progress: startLog clears it and onFail or onFinish sets it again,
     * and onClick reads it to ignore repeated start taps.
     */
    var isFinish = true

    companion object { fun open(context: Context) { context.startActivity(Intent(context, NetLogActivity::class.java)) } }

    var id: Long = 0
    lateinit var adapter: LogListAdapter
    lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Puts the adapter into the RecyclerView named refreshLayout as a top-to-bottom vertical list,
     * and routes the three buttons to this activity's onClick.
     */
    override fun initView() {
        adapter = LogListAdapter(this)
        linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        refreshLayout.layoutManager = linearLayoutManager
        refreshLayout.adapter = adapter
        tv_choose.setOnClickListener(this)
        tv_start.setOnClickListener(this)
        // Default target is the API server the app uses; the menu offers api.<server> of each known
        // server.
        et_domino.setText(ConnectInterceptor.diagnosisHost())
        tv_share.setOnClickListener(this)

    }

    override fun getLayoutResId(): Int = R.layout.activity_net_log

    /**
     * Buttons are told apart by view identity, so any other view passed in does nothing.
     */
    override fun onClick(v: View?) {
        if (v == tv_choose) {
            showMenu()
        } else if (v == tv_start) {
            // A second tap during a run is dropped, so two listeners never add interleaved entries
            // to the same list.
            if (!isFinish){
                return
            }
            // The spinner is shown before the run starts and is hidden only by the onFail or
            // onFinish callbacks.
            loadingProgressBar.visibility = View.VISIBLE
            startLog()
        }else if(v==tv_share){
            // The sheet starts its own diagnosis when it is attached, independent of this screen's
            // run and busy flag.
            NetLogSheet(this).apply {
                showOption()
            }
        }


    }

    private fun sendEmail(){
        var mail = Mail()
        mail.mailServerHost = "smtp.163.com"
        mail.mailServerPort = "25"
        mail.fromAddress = "sender@mail.example"
        mail.password = "MAIL_PASSWORD_PLACEHOLDER"
        mail.toAddress = arrayListOf("receiver@mail.example")
        mail.subject = "test"
        mail.content = "hiya test"
        MailSender.getInstance().sendMail(mail)
    }

    private fun share(){
        var content=""

        adapter.data?.let {
            for (data in it)
                 content +=  data.title+"\n "+ data.content+"\n\n"
        }

        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.putExtra(Intent.EXTRA_TEXT, content)
        share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        share.type = "text/plain"
        startActivity(Intent.createChooser(share, resources.getString(com.global.live.room.R.string.Share)))

    }

    /**
     * The helper is configured again on every run, and the target is whatever text the field holds
     * at the moment of the tap.
     */
    private fun startLog() {
        isFinish = false
        HttpModelHelper.getInstance()
            .init(applicationContext)
            .setModelLoader(OkHttpUrlLoader())
            .setFactory()
            .addType(HttpType.NET)
            .build()
            .startAsync(et_domino.text.toString(), object : HttpListener {
                override fun onSuccess(httpType: HttpType, result: JSONObject) {
                    Toast.makeText(applicationContext, httpType.getName() + getString(R.string.success), Toast.LENGTH_SHORT)
                        .show()
                    // Each entry is titled with the check's name and carries the raw JSON result
                    // as a string.
                    adapter.addDataInserted(NetLogJson(httpType.getName(), result.toString()))
                    // post defers the scroll until after the inserted row has been laid out.
                    refreshLayout.post {
                        refreshLayout.smoothScrollToPosition(adapter.data.size)
                    }
                }

                override fun onFail(data: String) {
                    // Clearing the flag here lets the user retry after a failure as well as after
                    // a normal finish.
                    isFinish = true
                    adapter.addDataInserted(NetLogJson(resources.getString(R.string.Failed), data))
                    Toast.makeText(applicationContext, data, Toast.LENGTH_SHORT).show()
                    loadingProgressBar.visibility = View.GONE
                }

                // No list entry is added on finish; the results were already appended one by one
                // in onSuccess.
                override fun onFinish(result: JSONObject) {
                    isFinish = true
                    ToastUtil.showLENGTH_SHORT(R.string.success)
                    loadingProgressBar.visibility = View.GONE
                }
            })
    }

    /**
     * Builds a themed popup with one item per server list entry, each prefixed with "api.", so an
     * entry "example.com" becomes "api.example.com". Picking an item replaces whatever was typed
     * in the field, and returning true marks the click as handled.
     */
    private fun showMenu() {
        val wrapper: Context = ContextThemeWrapper(this, R.style.ZuiyouTheme_PopupMenu)
        val popupMenu = PopupMenu(wrapper, tv_choose!!)
        val menu = popupMenu.menu
        (ServerConstants.serverList.indices).forEach {
            menu.add("api.${ServerConstants.serverList[it]}")
        }
        popupMenu.setOnMenuItemClickListener {
            et_domino.setText(it.title.toString())
            return@setOnMenuItemClickListener true
        }
        popupMenu.show()
    }


}
