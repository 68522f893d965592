/*
 * Lets the user edit a text of at most MAX_COUNT units and save it through saveStrategyLetter,
 * closing the host activity on success. A TextWatcher on et_content updates the tv_cnt counter and
 * keeps tv_confirm's selected state as the enable flag that onClick checks before sending.
 * oldText, set through setOldMes, is the baseline that turns confirm off while the trimmed text
 * still equals it.
 */
package com.global.live.ui.me

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.StringUtil
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.ui.me.adapter.VisitedMemberAdapter
import com.solvevio.util.AndroidPlatformUtil

import kotlinx.android.synthetic.main.fragment_text_set.*

class TextSetFragment : BaseFragment(), View.OnClickListener {
    val liveApi by lazy { LiveApi() }
    var adapter: VisitedMemberAdapter? = null
    var mid: Long? = null
    // Baseline text: when the trimmed input equals it, confirm is deselected so an unchanged text
    // is not sent again.
    var oldText:String? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return inflater.inflate(R.layout.fragment_text_set,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_confirm.setOnClickListener(this)
        et_content.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }


            override fun afterTextChanged(s: Editable?) {
                // The trim drops every char up to space, both spaces and control chars, at both
                // ends, so "hi " and "hi" compare and count alike.
                val text = s.toString().trim { it <= ' ' }
                if (TextUtils.isEmpty(text)){
                    tv_cnt.text = "0/$MAX_COUNT"
                    tv_cnt.setTextColor(ContextCompat.getColor(requireContext(), R.color.CT_5))
                    tv_confirm.isSelected = true
                    return
                }
                s?.let {
                    tv_cnt.text = "${StringUtil.length(text)}/$MAX_COUNT"
                }

                when {
                    TextUtils.equals(text,oldText) -> {
                        tv_cnt.setTextColor(ContextCompat.getColor(requireContext(), R.color.CT_5))
                        tv_confirm.isSelected = false
                    }
                    // Over the limit, for example a length of 101 against 100, paints the counter
                    // red and blocks confirm.
                    StringUtil.length(text) > MAX_COUNT -> {
                        tv_cnt.setTextColor(ContextCompat.getColor(requireContext(), R.color.live_red))
                        tv_confirm.isSelected = false
                    }
                    else -> {
                        tv_cnt.setTextColor(ContextCompat.getColor(requireContext(), R.color.CT_5))
                        tv_confirm.isSelected = true
                    }
                }
            }


        })
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        val MAX_COUNT = 100
        fun newInstance(): TextSetFragment {
            val fragment = TextSetFragment()
            return fragment
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            tv_confirm -> {
                // The untrimmed editor text is what gets sent.
                if (tv_confirm.isSelected) {
                    liveApi.saveStrategyLetter(et_content.text.toString(), 0L, null)
                        .mainThread()
                        .progressSubscribe({
                            activity?.finish()
                        })
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        AndroidPlatformUtil.hideSoftInput(requireContext(), view)
    }

    // The view must already exist, since et_content is read from it. oldText is set before setText
    // so the watcher fired by setText already sees the text as unchanged and turns confirm off.
    fun setOldMes(mes:String?){
        this.oldText = mes
        et_content.setText(mes)
    }
}
