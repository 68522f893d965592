package com.global.base.downloadData

//优先下载的游戏通用资源 --- 常驻界面
class PreResource {
    companion object{
        //强制更新图片资源 ---只对比MD5
        var noLoad:  Array<Long> = arrayOf(10001,10032,10035,10045,10046,10066,10069,10070,10003,
            10007,10009,10018,10041,10040,10063,10068,10083)
        //优先图片资源 ---对比MD5
        var noLoadPro:  Array<Long> = arrayOf(10001,10032,10035,10045,10046,10066,10069,10070,10003,10007,10009,10018,10041,10040,10063,10068,10083,10008)
        //对比MD5和大小的文件
        var lowBigLoad:  Array<Long> = arrayOf(10048,10049,10006,10008,10010,10043,10020,10021,10019,10029,10030,10050)
        // 单人进房 --- 10002（声效）
        val priorityDwonBig: Array<Long> = arrayOf(10002, 10004, 10005, 10022, 10023, 10082)
        val priorityDwonSmall: Array<Long> = arrayOf(
            10012, 10013, 10014, 10015, 10024, 10025, 10026, 10027, 10028, 10072,
            10074, 10075, 10076, 10200, 10201, 10202, 10203, 10204, 10084, 10085,
            10073, 10086, 10087, 10088, 10089, 10090
        )

        /**
         * 10086 is listed in priorityDwonSmall along with 10087 to 10090 for the other CP levels.
         */
        const val CP_LV_7_BACK = 10086L  // CP等级7背景
        // 背景替换不用预加载
        const val LUCK_MIC_ANI = 10085L  // 抽成礼物上麦
        const val GIFT_ENTER_ANI = 10084L  // 礼物点燃进场
        /**
         * 10033 to 10039 appear in none of the arrays above.
         */
        const val WEDDING_STAGE = 10034L  // 婚礼对台
        const val WEDDING_BACKGROUND = 10033L  // 婚礼背景
        const val BIRTHDAY_BACKGROUND = 10037L  // 生日背景
        const val DATING_BACKGOUND = 10036L  // 约见背景
        const val DOUBLE_TASK = 10041L       // 任务入口
        const val DOUBLE_BACKGROUND = 10040L       // 双人玩法背景
        const val FAMILY_UP_BIG = 10038L    // 部落升级 --- 大图
        const val FAMILY_UP_SMALL = 10039L    // 部落升级 --- 小图
        const val TURNTABLE_WIN_BG = 10031L     // 转盘中奖显示的背景
        const val BOSS_SEAT_SG = 10044L  // Blind任务开始-特殊gif
        const val BOSS_SEAT_SC = 10043L  // Blind任务开始-分镜头
        const val BOSS_SEAT_DC = 10042L  // Blind任务开始-动画


        const val LIVE_DATING_AVA = 10047L
        const val LIVE_DATING_LINE1 = 10048L
        const val LIVE_DATING_LINE2 = 10049L
        const val LIVE_KTV_VATE = 10050L   // 歌曲pK投票
        const val LIVE_SONG_PK_VOTE_TITLE = 10051L   // 投票弹框标题
        const val LIVE_SONG_PK_VOTE_NUM = 10052L         // 投票数量
        const val LIVE_SONG_PK_RESULT_RED = 10053L        //  红色阵营 胜利动画
        const val LIVE_SONG_PK_RESULT_BLUE = 10054L       //  蓝色阵营 胜利动画
        const val LIVE_SONG_PK_RESULT_DRAW = 10055L       //  战平

        const val LIVE_SONG_PK_RESULT_TITLE = 10056L   // pk title
        const val LIVE_SONG_PK_START_TITLE = 10057L   // pk title 开始
        const val LIVE_SONG_PK_SINGING = 10058L   // 演唱中

        const val LIVE_SONG_GOOD = 10059L   // 演唱成绩好
        const val LIVE_SONG_GREAT = 10060L    // 演唱成绩优秀
        const val LIVE_SONG_MISS = 10061L
        const val LIVE_SONG_PERFECT = 10062L
        const val LIVE_SONG_SCORING = 10063L   //好听  唱歌动画


        const val RUSH_SONG_SUCCESS = 10064L   // 榜单抽取成功
        const val RUSH_SONG_FAIL = 10065L   // 榜单抽取失败


        const val LUCKY_WIN_FLY_COIN_ANI = 10072L   // 飞金币
        const val LUCKY_DAY_ANI = 10073L   // 飞金币
        const val USER_CP = 10022L       // cp入口图标
        const val ROCKET_2 = 10026L   // 火箭动画
        const val ROCKET_3 = 10027L
        const val ROCKET_1 = 10025L
        const val ROCKET_HENGFU_BG = 10024L  // 火箭横向动画背景
        const val LUCKYBAG_TRACK = 10023L  //幸运包动画
        const val VOICEMATCH_SUCCESS = 10003L   //语音匹配成功
        const val NEW_USER_GAME_GIFT = 10002L   // 新用户免费试玩 ---代表动画
        const val NEW_USER_GAME_LIGHT = 10014L   // 新用户免费试玩 ---遮罩
        const val BLIND_1 = 10004L       // BLIND动效
        const val BLIND_2 = 10005L
        const val PK_RANDOM = 10006L       // 语音pk随机闪
        const val MATCH_STAR = 10007L   //语音匹配闪电图片
        /**
         * 10008 appears in both noLoadPro and lowBigLoad, and in no other array.
         */
        const val WEATHERGLASS = 10008L   //语音匹配沙漏
        const val RELATED_LOADING = 10009L   //语音匹配loading
        const val PKSTART = 10019L   //PK倒计时
        const val RELATED_PLAY = 10018L  //语音匹配 --- 广告图
        const val TURNTABLE_PREPARE_TIME = 10017L  //转盘准备时间
        const val LEVELUP = 10016L   // 用户升级
        const val GETLUCKBAG = 10015L
        const val TURNTABLE_WIN_BG_ANI = 10011L   // 转盘中奖显示的动画
        const val TURNTABLE_BG = 10010L   // 唯一的转盘背景
        const val ANNOUNCE_BG_1 = 10012L    //转盘中奖背景
        const val ANNOUNCE_BG_2 = 10013L  //转盘中奖背景
        const val PK_DRINKS = 10030L     // 原地打酒相应要求的动画图片前缀，头像变化动画前缀,入场动画
        const val PK_BOMB = 10029L      //  原地打酒爆炸图片前缀
        const val CHAT_DICE = 10028L      // 骰子
        const val RED_MEDIAL_BG = 10021L  // 红色阵营滚动条
        const val BLUE_MEDIAL_BG = 10020L  // 蓝色阵营滚动条
        const val GAME_SHOP = 10071L  // 电商入口更换


        const val PAY_WEEKLY_CARD_ENTRANCE = 10068L   // 无线会员入场
        const val PAY_WEEKLY_CARD_ENTRANCE1 = 10083L   // 会员 入房表情 和 爱心舞台图片

        const val LUCKY_MOST_REWORD_ANI = 10082L   //超级抽奖 最高奖项图片
        const val CP_LV_9_BACK = 10090L   //CP 等级9 背景
        const val CP_LV_9_FORE = 10089L   //CP 等级9 前景
        const val CP_LV_8_BACK = 10088L   //CP 等级8 背景
        const val CP_LV_8_FORE = 10087L   //CP 等级8 前景


        const val LUCKY_TURNTABLE_TWO_BG = 10074L   //超级大转盘--- 背景1--下载
        const val LUCKY_TURNTABLE_THREE_BG = 10075L   //超级大转盘--- 背景2--下载
        const val LUCKY_TURNTABLE_FOUR_BG = 10076L   //超级大转盘--- 背景3--预下载

        /**
         * COMBO0 is 10203, after COMBO1 to COMBO3 at 10200 to 10202, so the combo index cannot be
         * got by subtracting 10200.
         */
        const val COMBO0 = 10203L  //combo 0
        const val COMBO1 = 10200L  //combo 1
        const val COMBO2 = 10201L  //combo 2
        const val COMBO3 = 10202L  //combo 3
        const val COMBO_UP = 10204L  //连击升级

    }

}
