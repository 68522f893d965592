/*
 * Integer message codes for both directions of the game-process link. sendGameMsg passes them to
 * callGame, and handleGameMsg branches on those the game process sends back. Both processes read
 * these same values, so changing one changes how the other side interprets messages.
 */
package com.global.live.process

object IPCType {

    /**
     *同步房间
     */
    val SYNC_ROOM_INSTANCE = 1
    /**
     *退出进程
     */
    val EXIT_PROCESS = 4
    /**
     *更新成员
     */
    val EVENT_UPDATE_MEMBER = 10001
    /**
     * 主房间页面打开游戏
     */
    val EVENT_OPEN_MAIN_ROOM = 10002

    /**
     * 游戏内打开房间
     */
    val EVENT_OPEN_GAME_ROOM = 10003
    /**
     * Sent by the game process; handleGameMsg answers it by dropping the binder and the queued
     * messages.
     */
    val GAME_EXIT = 10004

    /**
     * 关闭语音游戏
     */
    var CLOSE_GAME_PROCESS = 10005

    /**
     * 同步当前房间
     */
    val SYNC_GAME_ROOM_ID = 10006

    /**
     * 打开语音房间
     */
    val OPEN_VOICE_ROOM = 10007

    /**
     * 刷新主配置文件
     */
    val REFRESH_MAIN_CONFIG = 10008

    /**
     * 充值成功
     */
    val CHARGE_SUCCESS = 10009

    /**
     * 打开Ludo游戏tab
     */
    val OPEN_LUDO_TAB = 10010

    /**
     * 同步客服消息
     */
    val EVENT_SESSION_UPDATE = 10011

    /**
     * 同步客服新消息
     */
    val EVENT_CHAT_INSERT = 10012

    /**
     * 同步Group聊天消息
     */
    val EVENT_CHAT_GROUP = 10013


    /**
     * 获取共享存储
     */
    val GAME_GET_SHARED_DATA = 10015

    /**
     * 设置共享存储
     */
    val GAME_SET_SHARED_DATA = 10016

    /**
     * 游戏进程打开视频
     */
    var GAME_VIDEO_PROCESS = 10017
    /**
     * 打开视频进程
     */
    var OPEN_VIDEO_PROCESS = 10018
}
