/*
 * Declares the HTTP endpoints for the dress feature. Each method is a Retrofit POST whose whole
 * request body is the JSONObject passed in. Its response is converted to the declared type and
 * delivered as an Observable. Paths come from the companion constants, which must be compile-time
 * constants because annotation arguments require them. DressApi builds each body and calls the
 * matching method.
 */
package com.global.live.api.dress

import com.global.base.json.BaseDataJson4
import com.global.base.json.EmptyJson
import com.global.base.json.dress.DressDataJson
import com.global.base.json.dress.DressFriendListJson
import com.global.base.json.dress.DressQuickMsgListJson
import com.global.base.json.dress.DressTabJson
import com.global.base.json.dress.MemberHistoryJson
import com.global.base.json.dress.MessageBoardDataInfo
import com.global.base.json.dress.MessageBoardInfo
import com.global.base.json.dress.RoomIdJson
import com.global.base.json.dress.SuitConfigJson
import com.global.base.json.live.StatusJson
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

/**
 * DressApi obtains an implementation of this interface from HttpEngine2.createAPI. The Retrofit
 * annotations on each method decide the HTTP verb, the path and that the argument becomes the
 * body.
 */
interface DressService {
	/**
	 * 3d首页接口
	 */
	@POST(dressHomepage)
	fun dressHomepage(@Body args: JSONObject): Observable<DressDataJson>

	/**
	 * 购买套装
	 */
	@POST(dressBuy)
	fun dressBuy(@Body args: JSONObject): Observable<StatusJson>

	/**
	 * 穿着套装
	 */
	@POST(dressWear)
	fun dressWear(@Body args: JSONObject): Observable<EmptyJson>

	/**
	 * 3d配置
	 */
	@POST(dressConfig)
	fun dressConfig(@Body args: JSONObject): Observable<SuitConfigJson>

	/**
	 * 推荐房间
	 */
	@POST(dressRecommend)
	fun dressRecommend(@Body args: JSONObject): Observable<RoomIdJson>


	/**
	 * 点赞
	 */
	@POST(dressLike)
	fun dressLike(@Body args: JSONObject): Observable<EmptyJson>

	/**
	 * 切换装扮版本
	 */
	@POST(dressSwitch)
	fun dressSwitch(@Body args: JSONObject): Observable<EmptyJson>

	/**
	 * 提交首选套装
	 */
	@POST(dressSubmitFirst)
	fun dressSubmitFirst(@Body args: JSONObject): Observable<EmptyJson>

	/**
	 * 获取首选套装配置
	 */
	@POST(dressFirstChoice)
	fun dressFirstChoice(@Body args: JSONObject): Observable<SuitConfigJson>

	/**
	 * 3d各个tab数据
	 */
	@POST(dressTabInfo)
	fun dressTabInfo(@Body args: JSONObject): Observable<DressTabJson>

	/**
	 * 获取房间id
	 */
	@POST(dressGetHouseId)
	fun dressGetHouseId(@Body args: JSONObject): Observable<RoomIdJson>

	/**
	 * 好友列表
	 */
	@POST(friendList)
	fun friendList(@Body args: JSONObject): Observable<DressFriendListJson>

	/**
	 * 邀请进房间
	 */
	@POST(invite)
	fun invite(@Body args: JSONObject): Observable<EmptyJson>


	/**
	 * 留言簿列表
	 */
	@POST(messageBoard)
	fun messageBoard(@Body args: JSONObject): Observable<BaseDataJson4<MessageBoardInfo>>

	/**
	 * 留言簿留言
	 */
	@POST(leaveMessage)
	fun leaveMessage(@Body args: JSONObject): Observable<MessageBoardDataInfo>

	/**
	 * 留言簿删除留言
	 */
	@POST(deleteMessage)
	fun deleteMessage(@Body args: JSONObject): Observable<EmptyJson>

	/**
	 * 喜欢列表
	 */
	@POST(likeHistory)
	fun likeHistory(@Body args: JSONObject): Observable<BaseDataJson4<MemberHistoryJson>>


	/**
	 * 快捷消息列表
	 */
	@POST(quickMsgList)
	fun quickMsgList(@Body args: JSONObject): Observable<DressQuickMsgListJson>

	/**
	 * 拍照
	 */
	@POST(takePhoto)
	fun takePhoto(@Body args: JSONObject): Observable<EmptyJson>

	/**
	 * 设置是否可以进入房间3d入口
	 */
	@POST(setDress3dEnter)
	fun setDress3dEnter(@Body args: JSONObject): Observable<EmptyJson>

	/**
	 * Every path starts with a slash, so Retrofit resolves it against the host of the base URL and
	 * drops any path the base URL has.
	 */
	companion object {
		// Methods refer to these strings only by name, so renaming a constant changes nothing on
		// the wire, but editing its text changes the request path.
		const val dressHomepage = "/live/dress/homepage_3d"
		const val dressBuy = "/live/dress/buy_3d"
		const val dressWear = "/live/dress/wear_dress_3d"
		const val dressConfig = "/live/dress/config"
		// dressRecommend reaches this path with type plus the room_id read from RoomInstance.
		const val dressRecommend = "/live/dress/recommend_room_id"
		const val dressLike = "/live/dress/like"
		const val dressSwitch = "/live/dress/switch_dress_ver"
		const val dressSubmitFirst = "/live/dress/submit_first_choice_3d"
		const val dressFirstChoice = "/live/dress/first_choice_cfg_3d"
		const val dressTabInfo = "/live/dress/tab_info_3d"
		// dressGetHouseId posts target_mid here and expects a RoomIdJson back, the same type
		// dressRecommend returns.
		const val dressGetHouseId = "/live/dress/get_cabin_room_id"
		const val friendList = "/live/dress/friend_list"
		// The list is requested with room_id and offset. It is answered as a BaseDataJson4 of
		// MessageBoardInfo, like likeHistory's paged shape.
		const val messageBoard = "/live/dress/message_board"
		const val leaveMessage = "/live/dress/leave_message"
		const val deleteMessage = "/live/dress/delete_message"
		const val likeHistory = "/live/dress/like_history"
		// Posted with t_mid only. The response type is EmptyJson, so a successful result carries
		// no data.
		const val invite = "/live/dress/invite"
		const val takePhoto = "/live/dress/take_photo"
		// The body carries only the Int status from setDress3dEnter.
		const val setDress3dEnter = "/live/dress/set_dress_3d_enable"
		// Posted with t_mid, the same key invite uses, and answered with a DressQuickMsgListJson.
		const val quickMsgList = "/live/dress/quick_msg_list"
	}
}
