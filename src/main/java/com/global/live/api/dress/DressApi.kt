/*
 * Wraps every dress-feature server call: each public method packs its arguments into a new
 * JSONObject under fixed snake_case keys and passes it to the matching DressService method. It
 * returns that method's Observable unchanged. The service is created lazily through HttpEngine2 on
 * first use, then shared by every method of this instance. No method keeps state between calls, so
 * they can run in any order. Only dressRecommend reads outside state: the current room id from
 * RoomInstance.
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
import com.global.live.ui.live.RoomInstance
import com.solvevio.network.HttpEngine2
import org.json.JSONArray
import org.json.JSONObject
import rx.Observable

class DressApi {

	/**
	 * Kotlin's default lazy is synchronized, so concurrent first calls still create one service.
	 * The lambda's result is stored and reused for all later calls.
	 */
	private val dressService: DressService by lazy {
		HttpEngine2.createAPI(DressService::class.java);
	}


	/**
	 * 3d首页接口
	 */
	fun dressHomepage(tab: Int, bag_category: Int, mall_category: Int, from: Int): Observable<DressDataJson> {
		// The parameters are non-null Ints, so all four keys are always present in the body.
		val args = JSONObject();
		args.put("tab", tab);
		args.put("bag_category", bag_category);
		args.put("mall_category", mall_category);
		args.put("from", from);
		return dressService.dressHomepage(args);
	}

	/**
	 * 购买套装
	 */
	fun dressBuy(array: JSONArray): Observable<StatusJson> {
		val args = JSONObject();
		// The array is nested as a JSON array under dress_ids, giving a body shaped like
		// {"dress_ids":[1,2]}. An empty array is still sent.
		args.put("dress_ids", array);
		return dressService.dressBuy(args);
	}

	/**
	 * 穿着套装
	 */
	fun dressWear(array: JSONArray): Observable<EmptyJson> {
		val args = JSONObject();
		// Same body shape as dressBuy; only the endpoint differs.
		args.put("dress_ids", array);
		return dressService.dressWear(args);
	}

	/**
	 * 3d配置
	 */
	fun dressConfig(): Observable<SuitConfigJson> {
		// An empty JSONObject is still passed, because every service method takes a body argument.
		val args = JSONObject();
		return dressService.dressConfig(args);
	}

	/**
	 * 推荐房间
	 */
	fun dressRecommend(type: Int): Observable<RoomIdJson> {
		val args = JSONObject();
		args.put("type", type);
		// The room id is read from the RoomInstance singleton when this method runs, not when the
		// returned Observable is subscribed.
		args.put("room_id", RoomInstance.getInstance().roomId);
		return dressService.dressRecommend(args);
	}

	/**
	 * 点赞
	 */
	fun dressLike(target_mid: Long): Observable<EmptyJson> {
		val args = JSONObject();
		args.put("target_mid", target_mid);
		return dressService.dressLike(args);
	}

	/**
	 * 切换装扮版本
	 */
	fun dressSwitch(operation: Int): Observable<EmptyJson> {
		val args = JSONObject();
		args.put("operation", operation);
		return dressService.dressSwitch(args);
	}

	/**
	 * 提交首选套装
	 */
	fun dressSubmitFirst(suit_id: Long = 0L, default_suit: Boolean = false): Observable<EmptyJson> {
		val args = JSONObject();
		// With the defaults, a call with no arguments sends suit_id 0 and default_suit false.
		args.put("suit_id", suit_id);
		args.put("default_suit", default_suit);
		return dressService.dressSubmitFirst(args);
	}

	/**
	 * 获取首选套装配置
	 */
	fun dressFirstChoice(): Observable<SuitConfigJson> {
		val args = JSONObject();
		return dressService.dressFirstChoice(args);
	}

	/**
	 * 3d各个tab数据
	 */
	fun dressTabInfo(): Observable<DressTabJson> {
		val args = JSONObject();
		return dressService.dressTabInfo(args);
	}

	/**
	 * 获取房间id
	 */
	fun dressGetHouseId(target_mid: Long): Observable<RoomIdJson> {
		val args = JSONObject();
		args.put("target_mid", target_mid);
		return dressService.dressGetHouseId(args);
	}

	/**
	 * 3d好友列表
	 */
	fun friendList(tab: Int?, offset: Int?): Observable<DressFriendListJson> {
		val args = JSONObject();
		// These are nullable, so Kotlin uses JSONObject.put(String, Object). That call removes the
		// key when the value is null, so a null tab or offset is left out of the body rather than
		// sent as JSON null.
		args.put("tab", tab);
		args.put("offset", offset);
		return dressService.friendList(args);
	}
	/**
	 * 邀请进房间
	 */
	fun invite(t_mid: Long?): Observable<EmptyJson> {
		val args = JSONObject();
		// A null t_mid leaves the body empty, as in friendList.
		args.put("t_mid", t_mid);
		return dressService.invite(args);
	}

	/**
	 * 3d留言簿列表
	 */
	fun messageBoard(room_id: Long?, offset: Long?): Observable<BaseDataJson4<MessageBoardInfo>> {
		val args = JSONObject();
		// A null room_id or offset drops that key from the body.
		args.put("room_id", room_id);
		args.put("offset", offset);
		return dressService.messageBoard(args);
	}
	/**
	 * 3d留言簿留言
	 */
	fun leaveMessage(room_id: Long?, content: String?): Observable<MessageBoardDataInfo> {
		val args = JSONObject();
		args.put("room_id", room_id);
		// A null content is left out of the body; non-null text is put as given.
		args.put("content", content);
		return dressService.leaveMessage(args);
	}
	/**
	 * 3d留言簿删除留言
	 */
	fun deleteMessage(id: Long?): Observable<EmptyJson> {
		val args = JSONObject();
		args.put("id", id);
		return dressService.deleteMessage(args);
	}

	/**
	 * 点赞历史列表
	 */
	fun likeHistory(target_mid: Long?, type: Int?, offset: Long?): Observable<BaseDataJson4<MemberHistoryJson>> {
		// Any of the three may be null and is then omitted, so the server sees only the values
		// supplied.
		val args = JSONObject();
		args.put("target_mid", target_mid);
		args.put("type", type);
		args.put("offset", offset);
		return dressService.likeHistory(args);
	}

	/**
	 * 快捷消息列表
	 */
	fun quickMsgList(t_mid: Long?): Observable<DressQuickMsgListJson> {
		val args = JSONObject();
		args.put("t_mid", t_mid);
		return dressService.quickMsgList(args);
	}
	/**
	 * 拍照
	 */
	fun takePhoto(): Observable<EmptyJson> {
		val args = JSONObject();
		return dressService.takePhoto(args);
	}

	/**
	 * 设置是否可以进入房间3d入口
	 */
	fun setDress3dEnter(status: Int): Observable<EmptyJson> {
		val args = JSONObject();
		// status is a plain Int, so it is always present in the body.
		args.put("status", status);
		return dressService.setDress3dEnter(args);
	}
}
