/*
 * Lets the user pick up to three tags for a family, either as the last step of creating it or to
 * edit an existing family's tags, as chosen by the isChange extra. open() packs the earlier steps'
 * data into the intent, and initView reads it back, wires the views and loads recommended tags.
 * Those tags fill labelAdapter behind a leading custom-tag entry. Taps move the same
 * FamilylabelItemJson objects in and out of selectAdapter through addLabel and removeLabel, while
 * the custom entry opens an input panel whose text becomes a new tag. confirm sends the selected
 * tag texts to createV2 or editInfo and closes the screen on success.
 */
package com.global.live.ui.family

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.FamilylabelItemJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.StringUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.event.FinishCreateFamilyEvent
import com.global.live.event.UpdateFamilyEvent
import com.global.live.widget.Loading
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.fillet.FilletLayout
import com.google.android.flexbox.FlexboxLayoutManager
import com.solvevio.util.AndroidPlatformUtil
import kotlinx.android.synthetic.main.activity_create_family_label_v2.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements SoftInputMonitor.Listener so the custom-tag input panel can follow the keyboard, and
 * View.OnClickListener for the add-tag and confirm controls.
 */
class CreateFamilyV2LabelActivity : BaseActivity(), View.OnClickListener, SoftInputMonitor.Listener {

    /**
     * 44 dp in pixels, computed on first use; it is the scroll distance over which the top
     * background fades in.
     */
    private val dp44 by lazy {
        UIUtils.dpToPx(44f)
    }

    val familyApi: FamilyApi by lazy {
        FamilyApi()
    }

    var cur = 0
    /**
     * In confirm, 0 runs the create flow and any other value edits the current family; in initView
     * only 1 switches the title and button text.
     */
    var isChange = 0
    /**
     * pic and picStr are not used for display here; they are only passed on to createV2 and the
     * success screen.
     */
    var pic: Long = 0
    var picStr: String? = null
    var labelAdapter = LabelAdapter()
    var selectAdapter = SelectAdapter()
    var familyName = ""
    var profileText = ""
    /**
     * Tags the family already has; initLabelData shows them pre-selected.
     */
    var oldLabel = ArrayList<String>()

    override fun initView() {
        // Missing extras fall back to empty values, so later code needs no null checks; a missing
        // oldLabel becomes an empty list.
        familyName = intent.getStringExtra("familyName") ?: ""
        profileText = intent.getStringExtra("profileText") ?: ""
        picStr = intent.getStringExtra("picStr") ?: ""
        pic = intent.getLongExtra("pic", 0)
        isChange = intent.getIntExtra("isChange", 0)
        oldLabel = intent.getStringArrayListExtra("oldLabel") ?: ArrayList<String>()
        // The bar sits under the status bar, so its height is 44 dp plus the status bar height.
        fl_bar.layoutParams.height = UIUtils.dpToPx(44f) + StatusBarHeightUtil.getStatusBarHeight(this)
        tv_confirm.setOnClickListener(this)
        ll_confirm.setOnClickListener(this)
        // Background opacity follows the scroll: alpha = scrollY / dp44, held at 1 once scrollY
        // passes dp44. For example, with dp44 = 132 px, scrollY 66 gives an alpha of 0.5.
        sv_create.setOnScrollChangeListener { v,
                                              scrollX,
                                              scrollY,
                                              oldScrollX,
                                              oldScrollY ->
            if (scrollY > dp44) {
                view_background.alpha = 1f
            } else {
                val newAlph: Float = scrollY.toFloat() / dp44.toFloat()
                view_background.alpha = newAlph
            }
        }
        titleView.setLeftClickListener {
            finish()
        }
        rcv_selected.adapter = selectAdapter
        rcv_selected.layoutManager = FlexboxLayoutManager(this)
        rcy_choose.adapter = labelAdapter
        rcy_choose.layoutManager = FlexboxLayoutManager(this)
        // Runs after both adapters are attached, because the response handler fills and notifies
        // them.
        initLabelData()
        et_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Recomputes the "length/15" counter from the trimmed text. The text turns live_red
            // above MAX_COUNT and CT_5 otherwise, and empty input shows "0/15". Then checkUpdate
            // refreshes the add button.
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString().trim()
                if (str.isNotEmpty()) {
                    s?.let {
                        tv_count.text = StringUtil.length(str).toString() + "/" + MAX_COUNT
                    }
                    if (StringUtil.length(str) > MAX_COUNT) {
                        tv_count.setTextColor(
                            ContextCompat.getColor(
                                this@CreateFamilyV2LabelActivity,
                                R.color.live_red
                            )
                        )
                    } else {
                        tv_count.setTextColor(
                            ContextCompat.getColor(
                                this@CreateFamilyV2LabelActivity,
                                R.color.CT_5
                            )
                        )
                    }
                } else {
                    tv_count.text = "0/" + MAX_COUNT
                    tv_count.setTextColor(
                        ContextCompat.getColor(
                            this@CreateFamilyV2LabelActivity,
                            R.color.CT_5
                        )
                    )
                }
                checkUpdate()
            }
        })
        titleView.setTitleMode(0)
        // Edit mode relabels the title and the button; only the create flow logs the page-show
        // event.
        if (isChange == 1) {
            titleView.setTitleMsg(resources.getString(R.string.Recruitment_tags))
            tv_next.text = resources.getString(R.string.Save)
        } else {
            val map = HashMap<String, Any>()
            map["type"] = 2
            liveEvent("show", "create_page", map)
        }
        StatusBarCompat.setLightStatusBar(window, false)
    }

    /**
     * tv_confirm's selected state acts as its enable flag, because onClick ignores it unless it is
     * selected. The trimmed length must be 1 to 15 inclusive, the same limit as MAX_COUNT, so a
     * length of 16 leaves it unselected.
     */
    fun checkUpdate() {
        val len = StringUtil.length(et_content.text.toString().trim())
        tv_confirm.isSelected = len in 1..15
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_create_family_label_v2
    }

    /**
     * MAX_COUNT bounds the custom tag length and MAX_LABEL_COUNT bounds how many tags can be
     * selected; the "/3" in the count text repeats the latter.
     */
    companion object {
        const val MAX_COUNT = 15
        const val MAX_LABEL_COUNT = 3

        /**
         * The extra keys must match those read in initView; null arguments reach initView as empty
         * or zero values.
         */
        @JvmStatic
        fun open(
            context: Context,
            pic: Long? = null,
            picStr: String? = null,
            familyName: String? = null,
            profileText: String? = null,
            isChange: Int = 0,
            oldLabel: ArrayList<String>? = null
        ) {
            val intent = Intent(context, CreateFamilyV2LabelActivity::class.java)
            intent.putExtra("pic", pic)
            intent.putExtra("picStr", picStr)
            intent.putExtra("familyName", familyName)
            intent.putExtra("profileText", profileText)
            intent.putExtra("isChange", isChange)
            intent.putExtra("oldLabel", oldLabel)
            context.startActivity(intent)
        }
    }

    override fun onClick(v: View?) {
        // Both controls go through FastClickUtils.isFastClick(), and the handler continues only
        // when it returns true.
        if (!FastClickUtils.isFastClick()) {
            return
        }
        if (v == ll_confirm) {
            confirm()
        } else if (v == tv_confirm && tv_confirm.isSelected) {
            // Only newline characters are removed; the text is not trimmed, although the counter
            // and checkUpdate measure the trimmed length.
            val mes = et_content.text.toString().filter { it != '\n' }.toString()
            val labelData = FamilylabelItemJson(mes, false)
            // The tag is inserted at index 1, right after the custom entry, which must stay at
            // index 0 for the view types. addLabel then selects it only if fewer than three tags
            // are selected. Otherwise it stays in the list unselected and the Max_tags toast
            // shows.
            labelAdapter.mesData.add(1, labelData)
            addLabel(labelData, 1)
            // Clearing the text fires afterTextChanged, which resets the counter to "0/15" and
            // deselects tv_confirm.
            et_content.setText("")
            ll_add_label.visibility = View.GONE
            AndroidPlatformUtil.hideSoftInput(this, et_content)
            val map = HashMap<String, Any>()
            map["tag_mes"] = labelData.mes
            map["type"] = 0
            liveEvent("click", "tag_create_family", map)
        }
    }

    /**
     * Builds the list in a fixed order: the custom entry at index 0, then the oldLabel items
     * already selected, then recommended tags not in oldLabel. For example, oldLabel [A] and
     * recommended [A, B] give [custom, A (selected), B].
     */
    fun initLabelData() {
        familyApi.recTags()
            .mainThread()
            .progressSubscribe(onNext = {
                run {
                    labelAdapter.mesData.add(
                        FamilylabelItemJson(
                            resources.getString(R.string.custom_tag),
                            false
                        )
                    )
                    for (item in oldLabel) {
                        // The same object goes into both lists, so flipping its select flag shows
                        // up in both adapters.
                        val label = FamilylabelItemJson(item, true)
                        selectAdapter.mesData.add(label)
                        labelAdapter.mesData.add(label)
                    }
                    // Labels already selected were added above, so only the others are appended
                    it.list.forEach { list ->
                        var isSelect = false
                        for (select in oldLabel) {
                            if (select == list) {
                                isSelect = true
                                break
                            }
                        }
                        if (!isSelect) {
                            labelAdapter.mesData.add(FamilylabelItemJson(list, false))
                        }
                    }
                    labelAdapter.notifyDataSetChanged()
                    selectAdapter.notifyDataSetChanged()
                    // Shows how many tags are pre-selected, for example "(1/3)" with one old tag.
                    tv_label_count.text = "${resources.getString(R.string.Edit_recruitment)} (${selectAdapter.mesData.size}/3)"
                }
            })
    }

    /**
     * Does nothing unless ll_confirm is selected, which checkComfirm sets when at least one tag is
     * chosen. The tag texts are sent in selection order.
     */
    fun confirm() {
        if (ll_confirm.isSelected) {
            val arr = ArrayList<String>()
            selectAdapter.mesData.forEach {
                arr.add(it.mes)
            }
            if (isChange == 0) {
                Loading.showLoading(this)
                // Create flow. The loading dialog is dismissed in both callbacks. On success, the
                // code posts FinishCreateFamilyEvent, which finshActivity in this class also
                // handles. It then opens the success screen, stores the new family_id on the
                // current account, finishes, and logs result 0. On failure, it logs only result 1
                // and the screen stays open.
                familyApi.createV2(familyName, profileText, pic, arr, 3)
                    .mainThread()
                    .progressSubscribe(onNext = {
                        Loading.dismiss(this)
                        EventBus.getDefault().post(FinishCreateFamilyEvent())
                        CreateFamilyV2SuccessfulActivity.open(this, picStr, it?.family_id, familyName)
                        AccountManager.getInstance().account.userInfo.family?.family_id = it?.family_id
                        finish()
                        val map =  HashMap<String, Any?>()
                        map["type"] = 2
                        map["result"] = 0
                        map["family_id"] = it?.family_id
                        liveEvent("click", "next_btn_create_family", map)
                    }, onError = {
                        Loading.dismiss(this)
                        val map =  HashMap<String, Any>()
                        map["type"] = 2
                        map["result"] = 1
                        liveEvent("click", "next_btn_create_family", map)
                    })
            } else {
                // Edit flow, using the family_id held on the current account and passing 5
                // together with the tags. On success, it posts UpdateFamilyEvent with the returned
                // family_info, shows a toast and finishes. Unlike the create flow, it shows no
                // loading dialog and passes no error callback.
                familyApi.editInfo(AccountManager.getInstance().account.userInfo.family?.family_id,
                    5, tags = arr)
                    .mainThread()
                    .progressSubscribe(onNext = {
                        EventBus.getDefault().post(UpdateFamilyEvent(it.family_info))
                        ToastUtil.showLENGTH_LONG(resources.getString(R.string.Saved_successfully))
                        finish()
                    })
            }

        }
    }

    /**
     * The select flag is set only while there is room, but labelAdapter is refreshed either way.
     * With three tags selected, a fourth tap leaves that tag unselected and shows the Max_tags
     * toast.
     */
    fun addLabel(
        data: FamilylabelItemJson,
        position: Int
    ) {

        if (selectAdapter.mesData.size < MAX_LABEL_COUNT) {
            data.select = true
            selectAdapter.mesData.add(data)
            selectAdapter.notifyDataSetChanged()
            checkComfirm()
        } else {
            ToastUtil.showLENGTH_LONG(resources.getString(R.string.Max_tags))
        }
        labelAdapter.notifyDataSetChanged()
    }

    /**
     * Clears the flag on the shared object, removes the first equal entry from the selected list,
     * and refreshes both lists and the confirm state.
     */
    fun removeLabel(
        data: FamilylabelItemJson
    ) {
        data.select = false
        selectAdapter.mesData.remove(data)
        selectAdapter.notifyDataSetChanged()
        labelAdapter.notifyDataSetChanged()
        checkComfirm()
    }

    /**
     * Called after every add and remove so that the confirm state and the "(n/3)" label track
     * selectAdapter's size.
     */
    private fun checkComfirm() {
        ll_confirm.isSelected = selectAdapter.mesData.size > 0
        tv_label_count.text = "${resources.getString(R.string.Edit_recruitment)} (${selectAdapter.mesData.size}/3)"
    }

    /**
     * The monitor runs between onResume and onStop, so keyboard changes are only reported while
     * the screen is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        SoftInputMonitor.from(this).startMonitor(this)
    }

    override fun onStop() {
        super.onStop()
        SoftInputMonitor.from(this).stopMonitor(this)
    }

    /**
     * Finishes this screen whenever FinishCreateFamilyEvent is posted, including by confirm here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finshActivity(event: FinishCreateFamilyEvent) {
        finish()
    }

    override fun needHideSoft() = true

    /**
     * Position 0 is always the custom-tag entry (view type 1, CustomLabelHolder) and every other
     * position is a LabelHolder (type 0). getItemViewType and onBindViewHolder must agree on this
     * split or the holder cast fails.
     */
    inner class LabelAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var mesData = ArrayList<FamilylabelItemJson>()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 0) {
                LabelHolder(
                    LayoutInflater.from(this@CreateFamilyV2LabelActivity)
                        .inflate(R.layout.item_family_label, parent, false)
                )
            } else {
                CustomLabelHolder(
                    LayoutInflater.from(this@CreateFamilyV2LabelActivity)
                        .inflate(R.layout.item_custom_label, parent, false)
                )
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // position < 1 matches getItemViewType's position == 0 check, so the cast always fits
            // the holder that onCreateViewHolder made.
            if (position < 1) {
                val mViewHolder = holder as CustomLabelHolder
                mViewHolder.bind(mesData[position], position)
            } else {
                val mViewHolder = holder as LabelHolder
                mViewHolder.bind(mesData[position], position)
            }
        }

        override fun getItemCount(): Int {
            return mesData.size
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                1
            } else {
                0
            }
        }

        inner class CustomLabelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvMes: TextView = itemView.findViewById(R.id.tv_tag)
            fun bind(mes: FamilylabelItemJson, position: Int) {
                tvMes.text = mes.mes
                // Only shows the input panel and keyboard; the tag itself is created when
                // tv_confirm is tapped.
                itemView.setOnClickListener {
                    ll_add_label.visibility = View.VISIBLE
                    AndroidPlatformUtil.showSoftInput(et_content, this@CreateFamilyV2LabelActivity)
                }
            }
        }

        inner class LabelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var root: FilletLayout = itemView.findViewById(R.id.root)
            var tvMes: TextView = itemView.findViewById(R.id.tv_tag)
            fun bind(mes: FamilylabelItemJson, position: Int) {
                tvMes.text = mes.mes
                // A selected tag gets a white_80 fill, no stroke and CM text; an unselected tag
                // gets a 1 dp white_20 outline, no fill and white text. Each branch sets every
                // value because holders are recycled.
                if (mes.select) {
                    root.filletViewModel.radiusWidth = 0f
                    root.filletViewModel.fillColor = resources.getColor(R.color.live_white_80)
                    root.filletViewModel.strokeColor = 0
                    tvMes.setTextColor(resources.getColor(R.color.CM))
                } else {
                    root.filletViewModel.radiusWidth = UIUtils.dpToPxF(1f)
                    root.filletViewModel.fillColor = 0
                    root.filletViewModel.strokeColor = resources.getColor(R.color.live_white_20)
                    tvMes.setTextColor(resources.getColor(R.color.live_white))
                }
                // Toggles the selection and logs type 1 for a removal or type 0 for an addition.
                itemView.setOnClickListener {
                    if (mes.select) {
                        removeLabel(mes)
                        val map = HashMap<String, Any>()
                        map["tag_mes"] = mes.mes
                        map["type"] = 1
                        liveEvent("click", "tag_create_family", map)
                    } else {
                        addLabel(mes, position)
                        val map = HashMap<String, Any>()
                        map["tag_mes"] = mes.mes
                        map["type"] = 0
                        liveEvent("click", "tag_create_family", map)
                    }
                }
            }
        }
    }

    /**
     * Lists the selected tags in the order they were chosen; tapping one deselects it through
     * removeLabel.
     */
    inner class SelectAdapter : RecyclerView.Adapter<SelectAdapter.SelectHolder>() {
        var mesData = ArrayList<FamilylabelItemJson>()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectHolder {
            return SelectHolder(
                LayoutInflater.from(this@CreateFamilyV2LabelActivity)
                    .inflate(R.layout.item_select_label, parent, false)
            )
        }

        override fun onBindViewHolder(holder: SelectHolder, position: Int) {
            holder.bind(mesData[position])
        }

        override fun getItemCount(): Int {
            return mesData.size
        }

        inner class SelectHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvMes: TextView = itemView.findViewById(R.id.tv_tag)
            fun bind(data: FamilylabelItemJson) {
                itemView.setOnClickListener v@{
                    removeLabel(data)
                    val map = HashMap<String, Any>()
                    map["tag_mes"] = data.mes
                    map["type"] = 1
                    liveEvent("click", "tag_create_family", map)
                }
                tvMes.text = data.mes
            }
        }
    }

    /**
     * Sets the panel's bottom margin to the reported keyboard height so the input sits just above
     * the keyboard.
     */
    override fun onSoftInputVisibilityChanged(visible: Boolean, softInputHeight: Int, statusBarHeight: Int) {
        val params = ll_add_label.layoutParams as FrameLayout.LayoutParams
        params.bottomMargin = softInputHeight
        ll_add_label.layoutParams = params
    }

    /**
     * A press outside the panel while it is visible closes both the panel and the keyboard; the
     * event is still dispatched as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (isOutMood(ev) && ll_add_label.visibility == View.VISIBLE) {
                ll_add_label.visibility = View.GONE
                AndroidPlatformUtil.hideSoftInput(this)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Compares the touch point with the panel's position in the window. Inside means x strictly
     * between left and right and y below top; there is no bottom bound. For example, with left 0,
     * top 1500 and width 1080, a touch at (540, 1600) returns false and one at (540, 1400) returns
     * true. x = 0 counts as outside.
     */
    fun isOutMood(event: MotionEvent): Boolean {
        val location = intArrayOf(0, 0)
        ll_add_label.getLocationInWindow(location)
        val left = location[0]
        val top = location[1]
        val right = left + ll_add_label.width
        return !(event.x > left && event.x < right && event.y > top)
    }
}
