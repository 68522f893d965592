/*
 * Runs the screen for writing and publishing a post made of text, up to nine pictures, topic
 * chips, @-mentioned friends and an optional mood. initView reads the launch extras and wires
 * every view listener, and the send button is enabled or disabled by toggling tv_send.isSelected
 * from the text and picture state. Sending takes one of two paths. Text-only posts call
 * postApi.publish directly. Posts with pictures first upload the local files through
 * sendImageToServer, which then calls publish with the returned ids. Both paths post a
 * SendPostEvent on success and close the screen through onBackPressed.
 */
package com.global.live.ui.post

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.text.Editable
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.media.LocalMedia
import com.example.upload.listener.UploadFinishCallback
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.ImgUrlJson
import com.global.base.json.account.MemberJson
import com.global.base.json.account.MoodDataJson
import com.global.base.json.img.ImageJson
import com.global.base.json.post.AtUserSt
import com.global.base.json.post.SimpleTopicJson
import com.global.base.upload.Uploader
import com.global.base.utils.AtEditTextHelper
import com.global.base.utils.CaptureUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.StringUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.account.AccountApi
import com.global.live.api.post.PostApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.event.SendPostEvent
import com.global.live.ui.mediabrowse.MediaBrowseActivity
import com.global.live.ui.post.adapter.PostMoodAdapter
import com.global.live.ui.post.span.AtFriendSpan
import com.global.live.ui.sheet.ChooseAtFriendSheet
import com.global.live.ui.sheet.ChooseTopicSheet
import com.global.live.utils.RtlUtils
import com.global.live.widget.Loading
import com.global.live.widget.imagesdrag.PostCreateImageView
import com.solvevio.util.AndroidPlatformUtil

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_post_create.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

class PostCreateActivity : BaseActivity() {
    /**
     * Values in the companion are shared by every instance; from is overwritten in initView by
     * each launch, and requestCode is handed to the picture view as the request code for its
     * picker.
     */
    companion object {
        val requestCode = 101
        var from: String? = ""
        var CONTENT_MES = "content_mes"
        var MAX_COUNT = 600

        @JvmStatic
        fun open(
            context: Context,
            simple_topic_id: Long = 0,
            simple_topic_name: String = "",
            from: String = "",
            uri: Uri? = null,
            content_mes: String = "",
            imgs: ArrayList<ImgUrlJson>? = null,
            moodData: MoodDataJson? = null
        ) {
            val intent = Intent(context, PostCreateActivity::class.java).apply {
                putExtra("simple_topic_id", simple_topic_id)
                putExtra("simple_topic_name", simple_topic_name)
                putExtra("from", from)
                putExtra("uri", uri)
                putExtra(CONTENT_MES, content_mes)
                putExtra("imgs", imgs)
                putExtra("moodData", moodData)
            }
            context.startActivity(intent)
        }
    }

    private val postApi = PostApi()

    /**
     * Filled in initView once the mood grid is built; stays null before then, hence the safe
     * calls.
     */
    private var moodAdapter: PostMoodAdapter? = null

    /**
     * Starts true, matching the initial selected state of iv_mood_to_self. It is sent with publish
     * and gates MoodEvent.
     */
    private var moodToSelf = true;
    private var moodData: MoodDataJson? = null

    /**
     * Text length captured in beforeTextChanged, so afterTextChanged can tell a deletion (old
     * length greater than new) from an insertion.
     */
    private var oldTextLenth = 0
    var selectList = ArrayList<SimpleTopicJson>()
    /**
     * Mention list as it was before the latest change; changeAtFriend compares it with
     * selectAtFriendList to find added and removed friends.
     */
    private var oldSelectFriendList = ArrayList<MemberJson>()
    private var selectAtFriendList = ArrayList<MemberJson>()
    private val editTextHelper = AtEditTextHelper()
    override fun initView() {
        // A topic id of 0 means no preset topic; the name is used only when the id is non-zero.
        val simpleTopicId = intent.getLongExtra("simple_topic_id", 0)
        val simpleTopicName = intent.getStringExtra("simple_topic_name")
        moodData = intent.getParcelableExtra("moodData")
        // Must run after moodData is read so the mood row and topic visibility match the launch
        // extra.
        changMoodStatus(moodData)

        editTextHelper.atColor = ContextCompat.getColor(this, R.color.CM)
        // The colour is set before init so mention spans created later use it.
        editTextHelper.init(findViewById(R.id.et_content))

        from = intent.getStringExtra("from")
        liveEvent(
            "show", "publisher_page", hashMapOf(
                "from" to from
            )
        )

        // A preset topic becomes the first chip, the tag-selection event is logged as if it had
        // been chosen, and the server's default hint for it is requested.
        if (simpleTopicId != 0L) {
            val topic = SimpleTopicJson().let {
                it.id = simpleTopicId
                it.name = simpleTopicName
                it
            }
            selectList.add(topic)
            dataChange()
            liveEvent(
                "choose_success", "discover_tag", hashMapOf(
                    "from" to "publisher_page",
                    "tag_id" to simpleTopicId
                )
            )
            setDefaultContent()
        }

        image_view._maxPictureCount = 9;
        image_view.requestCodeChoose = requestCode
        image_view.setOnPicturesListener(object : PostCreateImageView.OnPicturesListener {
            override fun onItemClick(item: LocalMedia?, position: Int) {
                val views = arrayListOf<ImageJson>()
                // Builds one browse entry per picture, with the on-screen bounds of its cell when
                // that cell's view holder exists, so the browser opens at the tapped position.
                image_view?.data?.forEachIndexed { index, x ->
                    val imageJson = ImageJson().apply {
                        raw_url = x?.path
                        image_view?.findViewHolderForAdapterPosition(index)?.itemView?.let { view ->
                            rect = Rect().apply {
                                view.getGlobalVisibleRect(this)
                            }
                        }
                    }
                    views.add(imageJson)
                }
                MediaBrowseActivity.open(this@PostCreateActivity, views, position)
            }

            override fun onItemDelete(item: LocalMedia?, position: Int) {
                image_view.removePicture(position)
            }

            // Send is enabled when at least one picture is present or the trimmed text is
            // non-empty.
            override fun onUpdate(data: List<LocalMedia>?) {

                val dataSize = image_view?.data?.size ?: 0
                var selected = if (dataSize > 0) {
                    true
                } else {
                    val text = et_content.text?.toString()?.trim()
                    text?.isNotEmpty() == true
                }
                tv_send.isSelected = selected
            }
        })
        et_content.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                oldTextLenth = s?.length ?: 0
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Hard cap of 600 characters, for example, a 650-character paste is cut to its
                // first 600. setText fires this watcher again with the shorter text, which then
                // takes the else branch.
                if (s.toString().length > 600) {
                    ToastUtil.showLENGTH_SHORT(getString(R.string.Up_to_num_words, "600"))
                    val string = s.toString().substring(0, 600)
                    et_content?.setText(string)
                    et_content?.setSelection(string.length)
                } else {
                    val dataSize = image_view?.data?.size ?: 0
                    val selected = if (dataSize > 0) {
                        true
                    } else {
                        val text = et_content.text?.toString()?.trim()
                        text?.isNotEmpty() == true
                    }
                    tv_send.isSelected = selected
                }
                // This second pass overrides the send state set just above: non-blank text enables
                // send only while StringUtil.length of the trimmed text is within MAX_COUNT, and
                // the counter turns red when it is over. Blank text enables send only if pictures
                // exist.
                val trim = et_content.text.toString().trim()
                if (trim.isNotEmpty()) {
                    tv_count.text = "${StringUtil.length(trim)}/${MAX_COUNT}"
                    if (StringUtil.length(trim) > MAX_COUNT) {
                        tv_count.setTextColor(
                            ContextCompat.getColor(
                                this@PostCreateActivity, R.color.live_red
                            )
                        )
                        tv_send.isSelected = false
                    } else {
                        tv_count.setTextColor(
                            ContextCompat.getColor(this@PostCreateActivity, R.color.CT_5)
                        )
                        tv_send.isSelected = true
                    }
                } else {
                    tv_count.text = "0/${MAX_COUNT}"
                    tv_count.setTextColor(
                        ContextCompat.getColor(
                            this@PostCreateActivity, R.color.CT_5
                        )
                    )
                    tv_send.isSelected = (image_view?.data?.size ?: 0) > 0
                }

                // Only shrinking edits can delete an @name, so only then are mentions re-checked
                // against the text.
                if (oldTextLenth > s.length) {
                    checkRemoveAtFriend(s)

                }
            }

        })
        // Delayed so the keyboard opens after the layout is attached and the field can take focus.
        et_content?.postDelayed({
            AndroidPlatformUtil.showSoftInput(et_content, this)
        }, 300)

        tv_send.setOnClickListener {
            // isSelected acts as the enabled flag, so taps while it is false do nothing.
            if (tv_send.isSelected) {
                val data = image_view.data
                // Any picture, local or remote, sends the request through the upload path;
                // otherwise the post is published directly.
                if (data != null && data.isNotEmpty()) {
                    sendImageToServer()
                } else {
                    // Kept to report the request time in the analytics event on success.
                    val startTime = System.currentTimeMillis()
                    Loading.showLoading(this)
                    // Text-only path: no image array is sent, and the pre-selected topic id is
                    // passed as its own argument while its chip is still selected.
                    postApi.publish(
                        1,
                        et_content.text.toString().trim(),
                        null,
                        if (selectList.any { it.id == simpleTopicId }) simpleTopicId else 0L,
                        from,
                        moodData?.id,
                        moodToSelf,
                        selectList.map { it.id!!.toLong() } as ArrayList<Long>,
                        selectAtFriendList.map { AtUserSt(it.id, "@${it.name}") } as ArrayList<AtUserSt>
                    ).mainThread().subscribe({
                        liveEvent("show", "create_post_detail", hashMapOf(
                            "api_time" to System.currentTimeMillis() - startTime
                        ))
                        ToastUtil.showLENGTH_SHORT(R.string.Success)
                        EventBus.getDefault().post(SendPostEvent(it?.feed))
                        Loading.dismiss(this)
                        // Closes the screen after success. MoodEvent runs afterwards and reads
                        // only fields, so the order does not affect what it logs.
                        onBackPressed()
                        MoodEvent()
                    }, {
                        ToastUtil.showLENGTH_SHORT(it)
                        Loading.dismiss(this)
                    })
                }
            }
        }

        iv_close.setOnClickListener {
            onBackPressed()
        }

        initRecTopic()

        // A shared image arrives as a Uri and is turned into a file path and appended straight to
        // the picture list as a LocalMedia of type 2.
        intent.getParcelableExtra<Uri>("uri")?.let {
            val localMedia = LocalMedia().apply {
                type = 2
                path = CaptureUtils.getRealPathFromURI(it, this@PostCreateActivity)
            }
            image_view?.data?.add(localMedia)
        }
        val contentMes = intent.getStringExtra(CONTENT_MES)
        // open always supplies this extra, so an empty string means no preset text; otherwise the
        // text is shown with the cursor at its end.
        if (contentMes != "") {
            et_content.setText(contentMes)
            et_content.setSelection(contentMes?.length ?: 0)
        }
        intent.getParcelableArrayListExtra<ImgUrlJson>("imgs")?.let {
            if (it.isNotEmpty()) {
                image_view.setDataURLStruct(it)
            }
        }

        iv_pic.setOnClickListener {
            image_view.selectPictures()
            liveEvent(
                "click", "add_picture_new"
            )
        }

        iv_at.setOnClickListener {
            // The sheet gets the current mention list. On finish, the current list becomes the old
            // one and the sheet's result becomes current, so changeAtFriend can compare the two.
            val sheet = ChooseAtFriendSheet(this, selectAtFriendList).apply {
                finishLister = {
                    this@PostCreateActivity.oldSelectFriendList = this@PostCreateActivity.selectAtFriendList
                    this@PostCreateActivity.selectAtFriendList = it
                    changeAtFriend()
                    AndroidPlatformUtil.showSoftInput(et_content, this@PostCreateActivity)
                }
            }
            sheet.showOption()
            AndroidPlatformUtil.hideSoftInput(this@PostCreateActivity)
            liveEvent("click", "post_add_friend", hashMapOf(
                "account_id" to AccountManager.getInstance().id
            ))
        }

        ll_add_status.setOnClickListener {
            liveEvent("click", "add_state")
            // Tapping while the mood panel is already open does nothing, so the animation and the
            // list request are not repeated.
            if (ll_status.visibility == View.VISIBLE) {
                return@setOnClickListener
            }
            AndroidPlatformUtil.hideSoftInput(this)
            // Waits 200 ms for the keyboard to close, then grows the panel height from 0 to 280 dp
            // over 300 ms, writing the layout params back on every frame.
            ll_status.postDelayed({
                ll_status.visibility = View.VISIBLE
                val lp = ll_status.layoutParams
                val animator = ValueAnimator.ofFloat(0f, UIUtils.dpToPxF(280f))
                animator.apply {
                    duration = 300
                    interpolator = LinearInterpolator()
                    addUpdateListener {
                        val float = it.animatedValue as Float
                        lp.height = float.toInt()
                        ll_status.layoutParams = lp
                    }
                }.start()
            }, 200)
            // The mood list is fetched each time the panel opens, and the adapter's data is
            // replaced wholesale. The request is tied to the activity lifecycle through
            // bindUntilEvent.
            AccountApi()
                .feelingList()
                .mainThread()
                .compose(bindUntilEvent())
                .progressSubscribe({
                    moodAdapter?.setData(it?.list?.toList())
                    moodAdapter?.notifyDataSetChanged()
                }, this@PostCreateActivity)
        }
        ll_add_topic.setOnClickListener {
            liveEvent("click", "add_topic")
            AndroidPlatformUtil.hideSoftInput(this)
            val sheet = ChooseTopicSheet(this, selectList).apply {
                // The sheet returns the full new topic list; a null result clears all topics. The
                // chips are rebuilt from it.
                addLister = {
                    this@PostCreateActivity.selectList = it ?: ArrayList()
                    dataChange()
                }
            }
            sheet.showInOption()
        }

        // Moods are laid out three per row in a vertical staggered grid; picking one in the
        // adapter routes through changMoodStatus.
        val layoutManager = StaggeredGridLayoutManager(3, RecyclerView.VERTICAL);
        moodAdapter = PostMoodAdapter(this, moodData)
        moodAdapter?.listener = object : PostMoodAdapter.MoodChangeLister {
            override fun Change(old: MoodDataJson?, new: MoodDataJson?) {
                changMoodStatus(new)
            }
        }
        cv_mood.layoutManager = layoutManager
        cv_mood.adapter = moodAdapter

        iv_mood_to_self.isSelected = moodToSelf
        iv_mood_to_self.setOnClickListener {
            iv_mood_to_self.isSelected = !iv_mood_to_self.isSelected
            moodToSelf = iv_mood_to_self.isSelected
        }

        iv_mood_close.setOnClickListener {
            // Clears both the shown mood and the adapter's highlighted item so the two stay in
            // step.
            changMoodStatus(null)
            moodAdapter?.changeSelect(null)
        }

        // The initial counter uses the raw text length, whereas later updates in the watcher use
        // StringUtil.length of the trimmed text.
        tv_count.text = "${et_content.text.toString().length}/${MAX_COUNT}"
    }

    /**
     * Plain accessors over the private state. Each setter only replaces the field; none of them
     * refreshes a view or the send state.
     */
    fun getPostApi(): PostApi {
        return postApi
    }

    fun getMoodAdapter(): PostMoodAdapter? {
        return moodAdapter
    }

    fun setMoodAdapter(moodAdapter: PostMoodAdapter?) {
        this.moodAdapter = moodAdapter
    }

    fun getMoodToSelf(): Boolean {
        return moodToSelf
    }

    fun setMoodToSelf(moodToSelf: Boolean) {
        this.moodToSelf = moodToSelf
    }

    fun getMoodData(): MoodDataJson? {
        return moodData
    }

    fun setMoodData(moodData: MoodDataJson?) {
        this.moodData = moodData
    }

    fun getOldSelectFriendList(): ArrayList<MemberJson> {
        return oldSelectFriendList
    }

    fun setOldSelectFriendList(oldSelectFriendList: ArrayList<MemberJson>) {
        this.oldSelectFriendList = oldSelectFriendList
    }

    fun getSelectAtFriendList(): ArrayList<MemberJson> {
        return selectAtFriendList
    }

    fun setSelectAtFriendList(selectAtFriendList: ArrayList<MemberJson>) {
        this.selectAtFriendList = selectAtFriendList
    }

    fun getEditTextHelper(): AtEditTextHelper {
        return editTextHelper
    }

    fun getOldTextLenth(): Int {
        return oldTextLenth
    }

    fun setOldTextLenth(oldTextLenth: Int) {
        this.oldTextLenth = oldTextLenth
    }

    /**
     * Syncs the text with the mention list. Friends new since oldSelectFriendList get a span
     * inserted at the cursor. Friends that were in the old list but not the new one have their
     * span removed through the helper. Membership uses MemberJson equality through contains.
     */
    fun changeAtFriend() {
        selectAtFriendList.forEach { atUser ->
            if (oldSelectFriendList.contains(atUser)) {
                return@forEach
            }
            val content = atUser.name
            if (content?.last() == '\n' || content?.last() == ' ') {
                content?.trim()
            }
            val atSpan: Spannable =
                editTextHelper.newSpannable(this@PostCreateActivity, atUser)
            et_content?.text?.insert(et_content.selectionStart, atSpan)
        }
        oldSelectFriendList.forEach {
            if (!selectAtFriendList.contains(it)) {
                editTextHelper.removeAtFriend(et_content, it)
            }
        }
    }

    fun checkRemoveAtFriend(s: Editable) {
        if (selectAtFriendList.isNotEmpty()) {
            val iterator = selectAtFriendList.iterator()
            while (iterator.hasNext()) {
                val friend = iterator.next()
                val nameKey = "@${friend.name} "
                val string = s.toString()
                val indexOf = string.indexOf(nameKey)
                if (indexOf == -1) {
                    iterator.remove()
                }
            }
            oldSelectFriendList = selectAtFriendList
        }
    }

    /**
     * Matches by friend id against the ids carried by the given spans.
     */
    private fun containSpan(spans: Array<AtFriendSpan>, friend: MemberJson): Boolean {
        for (span in spans) {
            if (span.friendId == friend.id) {
                return true
            }
        }
        return false
    }

    /**
     * With at least one topic, asks the server for default text for all selected topic ids and
     * shows it as the hint when it is non-empty. A topic with a null id throws at the !! before
     * any request.
     */
    fun setDefaultContent() {
        if (this.selectList.size > 0) {
            val topics = selectList.map { it.id!!.toLong() } as ArrayList<Long>
            postApi.topicDefaultContent(
                topic_ids = topics
            ).mainThread().subscribe({
                if (it.content?.isNotEmpty() == true) {
                    et_content?.hint = it.content
                }
            }, {
                ToastUtil.showLENGTH_SHORT(it)
            })
        }
    }

    /**
     * Adds one tappable #name tag per recommended topic. A tap appends that topic to the
     * selection, rebuilds the chips, logs the choice and refreshes the hint. In RTL layouts the
     * scroller is moved to the far end after layout.
     */
    private fun initRecTopic() {
        postApi.recommendTopicList().mainThread().compose(bindUntilEvent()).progressSubscribe({
            it.list?.forEach { topic ->
                val inflate = LayoutInflater.from(this).inflate(R.layout.item_post_topic, null)
                val tag = inflate.findViewById<TextView>(R.id.tv_tag)
                tag.text = "#${topic.name}"
                tag.setOnClickListener {
                    selectList.add(topic)
                    dataChange()
                    liveEvent(
                        "choose_success",
                        "discover_tag",
                        hashMapOf("from" to "publisher_page", "tag_id" to topic.id)
                    )
                    setDefaultContent()
                }
                ll_container.addView(inflate)
            }
            if (RtlUtils.isRtl()) {
                ll_container.post {
                    hsv_select.scrollTo(ll_container.width, 0)
                }
            }
        })
    }

    /**
     * Shows the selected-topic strip and then re-evaluates whether the recommended topics are
     * shown.
     */
    fun hideSelectTopic() {
        hsv_select.visibility = View.VISIBLE
        showTopicOrNot()
    }

    /**
     * Hides the selected-topic strip with INVISIBLE, so it keeps its space, and then re-evaluates
     * the recommended topics.
     */
    fun showSelectTopic() {
        hsv_select.visibility = View.INVISIBLE
        showTopicOrNot()
    }

    /**
     * The single place that sets moodData and the mood row together. A null status hides the row;
     * otherwise the GIF is shown, or the static picture when there is no GIF. The call to
     * showTopicOrNot keeps the recommended topics in step.
     */
    fun changMoodStatus(status: MoodDataJson?) {
        moodData = status
        if (status == null) {
            ll_mood.visibility = View.GONE
        } else {
            ll_mood.visibility = View.VISIBLE

            GlideLoader.loadWebP(
                wiv_mood,
                status.gif ?: status.pic
            )
            tv_mood_tag.text = status.name
        }
        showTopicOrNot()
    }

    /**
     * Recommended topics are shown only while both the mood row and the selected-topic strip are
     * not visible.
     */
    fun showTopicOrNot() {
        if (ll_mood.visibility == View.VISIBLE || hsv_select.visibility == View.VISIBLE) {
            ll_topics.visibility = View.GONE
        } else {
            ll_topics.visibility = View.VISIBLE
        }
    }


    /**
     * Rebuilds every chip from scratch each call, so it is safe after any change to selectList. An
     * empty list hides the strip. Each chip's close button removes its topic, rebuilds and
     * refreshes the hint.
     */
    fun dataChange() {
        ll_select_container.removeAllViews()
        if (selectList.size < 1) {
            showSelectTopic()
        } else {
            hideSelectTopic()
            selectList.forEach {
                val inflate =
                    LayoutInflater.from(this).inflate(R.layout.item_post_select_topic, null)
                val tag = inflate.findViewById<TextView>(R.id.tv_tag)
                val close = inflate.findViewById<ImageView>(R.id.iv_close)
                tag.text = "#${it.name}"
                close.setOnClickListener { view ->
                    selectList.remove(it)
                    dataChange()
                    setDefaultContent()
                }
                ll_select_container.addView(inflate)
                if (RtlUtils.isRtl()) {
                    ll_topics.post {
                        hsv.scrollTo(ll_container.width, 0)
                    }
                }
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_post_create
    }

    /**
     * The requestCode is not checked, so any successful result goes to setSelectMedia.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            setSelectMedia(data, requestCode)
        }
    }

    private fun setSelectMedia(data: Intent?, requestCode: Int) {
        if (data == null) {
            return;
        }

        // Merges the picker result into the current pictures. For example, current [http X, /a,
        // /b] with picked [/a, /c] keeps X (remote) and /a (picked again) and drops /b. The picked
        // list then loses entries the picture view reports as default, and the rest are added.
        val mSelected = MatisseHelper.obtainLocalResult(data) as ArrayList<LocalMedia>

        if (mSelected.size > 0) {
            val iterator = image_view.data.iterator()
            while (iterator.hasNext()) {
                val unFindPicture = iterator.next()
                val isDefaultUrl = isDefault(unFindPicture, mSelected)
                if (!isDefaultUrl) {
                    iterator.remove()
                }
            }

            val innerIterator = mSelected.iterator()
            while (innerIterator.hasNext()) {
                val picture = innerIterator.next()
                if (image_view.isDefault(picture)) {
                    innerIterator.remove()
                }
            }
        }

        image_view.addData(mSelected)

    }

    /**
     * Treats null items, null paths and http paths as always kept; any other item is kept only if
     * its path appears in datas.
     */
    fun isDefault(item: LocalMedia?, datas: List<LocalMedia>): Boolean {
        if (item == null || item.path == null || item.path!!.startsWith("http")) {
            return true
        }

        for (m in datas) {
            if (item.path == m.path) {
                return true
            }
        }
        return false
    }

    /**
     * Collects only local pictures (non-empty path that is not http) and records each one's
     * position in the full list, so publish can put each upload result back in display order. With
     * no local picture, it publishes at once.
     */
    private fun sendImageToServer() {
        val uploader = Uploader("post")
        Loading.showLoading(this)
        val mediaList = ArrayList<LocalMedia>()
        val uploadIndex = ArrayList<Int>()
        for (i in 0 until image_view.data.size) {
            val media = image_view.data[i]
            if (TextUtils.isEmpty(media.path) || media.path!!.startsWith("http")) {
                continue
            }
            mediaList.add(media)
            uploadIndex.add(i)
        }
        val startTime = System.currentTimeMillis()
        if (mediaList.isNotEmpty()) {
            uploader.upload(
                mediaList,
                "post",
                null,
                object : UploadFinishCallback {
                    override fun onUploadFinished(
                        videoIds: MutableList<Long>?,
                        imgIds: MutableList<Long>?,
                        medias: ArrayList<LocalMedia>?
                    ) {
                        publish(imgIds, medias, uploadIndex, startTime)
                    }

                    // On upload failure nothing is published; the loading dialog is closed and the
                    // error is shown.
                    override fun onUploadFailed(e: Throwable) {
                        ToastUtil.showLENGTH_SHORT(e)
                        Loading.dismiss(this@PostCreateActivity)
                    }
                }
            )
        } else {
            publish(null, null, uploadIndex, startTime)
        }
    }

    /**
     * Builds the image array in display order. Remote or empty-path pictures use their own imgId
     * and size. Local ones find their upload index through positions. For example, data [remote A,
     * local B, local C] gives positions [1, 2], and imgIds [10, 11] yield A's id, then 10, then
     * 11. A local picture with no matching upload id is left out.
     */
    fun publish(
        imgIds: MutableList<Long>?,
        medias: ArrayList<LocalMedia>?,
        positions: MutableList<Int>,
        startUploadTime: Long,
    ) {
        val arr = JSONArray()
        for (i in 0 until image_view.data.size) {
            val media = image_view.data[i]
            if (TextUtils.isEmpty(media.path) || media.path!!.startsWith("http")) {
                val obj = JSONObject()
                obj.put("id", media.imgId)
                obj.put("w", media.width)
                obj.put("h", media.height)
                arr.put(obj)
            } else if (imgIds != null && medias != null) {
                for (index in 0 until positions.size) {
                    if (positions[index] == i) {
                        if (imgIds.size > index) {
                            val obj = JSONObject()
                            obj.put("id", imgIds[index])
                            obj.put("w", medias[index]?.width)
                            obj.put("h", medias[index]?.height)
                            arr.put(obj)
                        }
                        break
                    }
                }
            }
        }
        val consumeTime = System.currentTimeMillis()
        // Unlike the text-only call, the topic argument here is null; topics still go in the topic
        // id list.
        postApi.publish(
            1,
            et_content.text.toString().trim(),
            arr,
            null,
            from,
            moodData?.id,
            moodToSelf,
            selectList.map { it.id!!.toLong() } as ArrayList<Long>,
            selectAtFriendList.map { AtUserSt(it.id, "@${it.name}") } as ArrayList<AtUserSt>
        ).mainThread().subscribe({
            // imgs_size is the sum of the uploaded media size fields divided by 1000; it is 0 when
            // nothing was uploaded.
            var size = 0L
            medias?.forEach {
                size += it?.size ?: 0L
            }
            liveEvent("show", "create_post_detail", hashMapOf(
                "imgs_num" to arr.length(),
                "imgs_size" to size / 1000,
                "upload_time" to System.currentTimeMillis() - startUploadTime,
                "api_time" to System.currentTimeMillis() - consumeTime
            ))
            ToastUtil.showLENGTH_SHORT(R.string.Success)
            EventBus.getDefault().post(SendPostEvent(it?.feed))
            Loading.dismiss(this@PostCreateActivity)
            onBackPressed()
            MoodEvent()
        }, {
            ToastUtil.showLENGTH_SHORT(it)
            Loading.dismiss(this@PostCreateActivity)
        })
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // A press outside the region that isOutMood measures closes the open mood panel and
        // consumes the event, so that tap reaches no other view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutMood(event)) {
                if (ll_status.visibility == View.VISIBLE) {
                    ll_status.visibility = View.GONE
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Logs a mood update only when the mood is set to show on the profile and one is chosen. The
     * type is "change" if the account already has a feeling and "new" otherwise.
     */
    fun MoodEvent() {
        if (!moodToSelf) {
            return
        }
        if (moodData != null) {
            val map = hashMapOf<String, Any?>()
            val hasMood = AccountManager.getInstance().userInfo.feeling != null
            if (hasMood) {
                map["type"] = "change"
            } else {
                map["type"] = "new"
            }
            map["from"] = "post"
            map["mood_id"] = moodData?.id
            liveEvent("click", "state_update", map)
        }
    }


    /**
     * Returns false only for points right of the left edge of ll_select, left of that edge plus
     * the width of ll_status, and below its top. It compares window coordinates with event.x and
     * event.y.
     */
    fun isOutMood(event: MotionEvent): Boolean {
        val loc = intArrayOf(0, 0)
        ll_select.getLocationInWindow(loc)
        val x0 = (loc.get(0))
        val y0 = (loc.get(1))

        // 计算右下角的点的坐标
        val x = x0 + ll_status.width
        if (event.x > x0 && event.x < x && event.y > y0) {
            return false
        } else {
            return true
        }
    }

    /**
     * While the mood panel is open, back only hides it. The same applies when publish calls this
     * after success, so the screen stays open if the panel is visible.
     */
    override fun onBackPressed() {
        if (ll_status.visibility == View.VISIBLE) {
            ll_status.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }
}
