package com.global.live.ui.me

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.me.netlog.NetLogJson

class LogListAdapter(context: Context) : HeaderAdapter<NetLogJson>(context) {
    override fun onBindAdapterViewHolder(holder: BaseViewHolder<NetLogJson>?, position: Int) {
        if (null != holder) {
            holder.bind(mDataList[position], position)
        }
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<NetLogJson> {
        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_activity_result_rv, parent, false)
        return LogHolder(view)
    }

    inner class LogHolder(val view: View) : BaseViewHolder<NetLogJson>(view) {
        val tv_title: TextView = view.findViewById(R.id.tv_title)
        val tv_resut: TextView = view.findViewById(R.id.tv_resut)

        override fun bind(item: NetLogJson?, position: Int) {
            tv_title.text = item?.title
            // Null content is formatted as an empty string.
            tv_resut.text = formatString(item?.content ?: "")
        }
    }

    /**
     * Breaks after every opening bracket and comma and before every closing one. For example,
     * {"a":1,"b":[2]} becomes the lines {, tab "a":1, tab "b":[, two tabs 2, then ] with one tab
     * and } with none. Quotes are not tracked, so a comma or brace inside a string value breaks the line
     * too.
     */
    fun formatString(text: String): String { //格式化json 字符串
        val json = StringBuilder()
        var indentString = ""
        for (i in 0 until text.length) {
            val letter = text[i]
            when (letter) {
                '}', ']' -> {
                    // Drops one tab. At zero depth nothing changes, so unbalanced closing brackets
                    // never fail.
                    indentString = indentString.replaceFirst("\t".toRegex(), "")
                    json.append("\n").append(indentString).append(letter)
                }
                '{', '[' -> {
                    json.append(letter).append("\n")
                    indentString = "$indentString\t"
                    json.append(indentString)
                }
                ',' -> json.append(",\n").append(indentString)
                else -> json.append(letter)
            }
        }
        return json.toString()
    }
}
