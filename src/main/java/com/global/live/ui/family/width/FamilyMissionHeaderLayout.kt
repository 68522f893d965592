/*
 * Fills a header of up to three mission stages with the current experience and a progress bar for
 * each stage. setData hands each of the first three point_list entries to a
 * FamilyMissionPointLayout. It colours each stage's bar CC_37 once cur_exp reaches that stage's
 * target, and CL_1_live otherwise. For a stage not yet reached, it sizes a partial fill by the
 * share of experience gained since the previous target. Stages two and three are only touched when
 * point_list has enough entries.
 */
package com.global.live.ui.family.width

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.global.base.json.family.FamilyMissionDataJson
import com.global.live.app.R
import com.global.live.utils.NumberUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.fillet.FilletTextView
import kotlin.math.max

class FamilyMissionHeaderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_family_mission_header, this)
    }

    /**
     * Each colour is resolved once, on the first read inside setData, and reused on later calls.
     */
    val CC_37 by lazy { ContextCompat.getColor(context, R.color.CC_37) }
    val CL_1_live by lazy { ContextCompat.getColor(context, R.color.CL_1_live) }

    fun setData(familyMission: FamilyMissionDataJson?) {
        val point_list = familyMission?.point_list
        // A null mission, a null list or an empty list returns before any view is touched, so
        // whatever an earlier call displayed stays on screen.
        if (familyMission == null || point_list == null || point_list.isEmpty()) {
            return
        }
        //第一个任务阶段
        val familyMissionPointLayout1: FamilyMissionPointLayout = findViewById(R.id.familyMissionPointLayout1)
        familyMissionPointLayout1.setData(point_list[0])
        //当前获取经验
        val cur_exp = familyMission.cur_exp ?: 0L
        //累计个人经验
        findViewById<FakeBoldTextView>(R.id.tv_accumulated_personal).text = "${context.getString(R.string.Individual_EXP)} ${NumberUtils.getTwoStepZhStr2(cur_exp.toDouble(), false)}"
        //第一阶段任务目标经验
        var target_exp1 = point_list[0].exp ?: 0L
        if (cur_exp >= target_exp1) {
            findViewById<FilletTextView>(R.id.tv_progress1).filletViewModel.setFillColor(CC_37)
            findViewById<FilletTextView>(R.id.tv_progress_select1).visibility = View.GONE
        } else {
            findViewById<FilletTextView>(R.id.tv_progress1).filletViewModel.setFillColor(CL_1_live)
            if (cur_exp > 0) {
                findViewById<FilletTextView>(R.id.tv_progress_select1).visibility = View.VISIBLE
                (findViewById<FilletTextView>(R.id.tv_progress_select1).layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth = maxOf(cur_exp.toFloat() / target_exp1, 0.03f)
                // The layout params are changed in place, so requestLayout is needed before the
                // new percentage takes effect.
                findViewById<FilletTextView>(R.id.tv_progress_select1).requestLayout()
            } else {
                findViewById<FilletTextView>(R.id.tv_progress_select1).visibility = View.GONE
            }
        }
        if (point_list.size > 1) {
            //第二个任务阶段
            val familyMissionPointLayout2: FamilyMissionPointLayout = findViewById(R.id.familyMissionPointLayout2)
            familyMissionPointLayout2.setData(point_list[1])
            //第二阶段任务目标经验
            val target_exp2 = point_list[1].exp ?: 0L
            if (cur_exp >= target_exp2) {
                findViewById<View>(R.id.tv_progress2).setBackgroundColor(CC_37)
                findViewById<FilletTextView>(R.id.tv_progress_select2).visibility = View.GONE
            } else {
                findViewById<View>(R.id.tv_progress2).setBackgroundColor(CL_1_live)
                // Stage two shows a partial fill only after stage one's target is passed. Together
                // with cur_exp < target_exp2, this keeps target_exp2 - target_exp1 positive.
                if (cur_exp > target_exp1) {
                    findViewById<FilletTextView>(R.id.tv_progress_select2).visibility = View.VISIBLE
                    (findViewById<FilletTextView>(R.id.tv_progress_select2).layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth = max((cur_exp - target_exp1).toFloat() / (target_exp2 - target_exp1), 0.03f)
                    findViewById<FilletTextView>(R.id.tv_progress_select2).requestLayout()
                } else {
                    findViewById<FilletTextView>(R.id.tv_progress_select2).visibility = View.GONE
                }
            }
            if (point_list.size > 2) {
                //第三个任务阶段
                val familyMissionPointLayout3: FamilyMissionPointLayout = findViewById(R.id.familyMissionPointLayout3)
                familyMissionPointLayout3.setData(point_list[2])
                //第三阶段任务目标经验
                val target_exp3 = point_list[2].exp ?: 0L
                if (cur_exp >= target_exp3) {
                    findViewById<View>(R.id.tv_progress3).setBackgroundColor(CC_37)
                    findViewById<FilletTextView>(R.id.tv_progress_select3).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.tv_progress3).setBackgroundColor(CL_1_live)
                    if (cur_exp > target_exp2) {
                        findViewById<FilletTextView>(R.id.tv_progress_select3).visibility = View.VISIBLE
                        (findViewById<FilletTextView>(R.id.tv_progress_select3).layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth = max((cur_exp - target_exp2).toFloat() / (target_exp3 - target_exp2), 0.038f)
                        findViewById<FilletTextView>(R.id.tv_progress_select3).requestLayout()
                    } else {
                        findViewById<FilletTextView>(R.id.tv_progress_select3).visibility = View.GONE
                    }
                }
            }
        }
    }
}
