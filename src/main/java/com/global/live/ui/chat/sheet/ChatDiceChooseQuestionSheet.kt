/*
 * Builds the dice question sheet as a single white RecyclerView pinned to the bottom of the sheet,
 * rounded only at its top corners. The questions, the two member ids and questionMesId all go
 * straight into DiceChooseQuestionAdapter, and the callback it is given dismisses the sheet.
 */
package com.global.live.ui.chat.sheet

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.utils.UIUtils
import com.global.live.json.GameItemQuestionJson
import com.global.live.ui.chat.adapter.DiceChooseQuestionAdapter
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet

/**
 * Lets the dice winner pick the question to ask; picking one sends it into the chat (see
 * DiceChooseQuestionAdapter) and closes the sheet.
 */
class ChatDiceChooseQuestionSheet(
    activity: Activity,
    questionMesId: Long?,
    questions: ArrayList<GameItemQuestionJson>,
    fromMid: Long,
    toMid: Long
) : BaseBottomSheet(activity) {

    init {
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        // The lambda passed here only dismisses the sheet; the adapter decides when to call it.
        val adapter = DiceChooseQuestionAdapter(activity, questionMesId) { dismiss() }
        adapter.fromId = fromMid
        adapter.toId = toMid
        list.adapter = adapter
        // Copies the questions into a new list with nullable elements, the form passed to setData,
        // so the adapter does not share the caller's list.
        adapter.setData(ArrayList<GameItemQuestionJson?>(questions))
        val radius = UIUtils.dpToPx(16f).toFloat()
        list.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left,
            // so only the two top corners get the 16dp rounding and the bottom edge stays square.
            cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        }
        val padding = UIUtils.dpToPx(16f)
        list.setPadding(padding, padding, padding, padding)
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A WRAP_CONTENT height at BOTTOM gravity lets the list grow upward from the bottom edge
        // with the number of questions.
        lp.gravity = Gravity.BOTTOM
        mSheetDialog = list
        addView(list, lp)
    }
}
