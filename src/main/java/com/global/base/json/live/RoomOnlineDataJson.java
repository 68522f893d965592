/*
 * Gson model for one page of a room's online members, holding counts, levels, the general, VIP and
 * aristocracy member lists, and paging data.
 */
package com.global.base.json.live;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RoomOnlineDataJson {
    @SerializedName("member_cnt")
    public int member_cnt;
    @SerializedName("ari_level")
    public int ari_level;
    @SerializedName("aristocracy_cnt")
    public int aristocracy_cnt;
    @SerializedName("vip_level")
    public int vip_level;//用户VIP等级
    @SerializedName("more")
    public int more;//1表示有更多数据，0表示没有（分页加载用
    /**
     * Paging uses this string cursor together with more. A list missing from the JSON stays null
     * rather than becoming empty.
     */
    @SerializedName("offset")
    public String offset;
    @SerializedName("list")
    public ArrayList<MemberDataJson> list;//在线用户列表
    @SerializedName("vip_list")
    public ArrayList<MemberDataJson> vip_list;//vip列表
    @SerializedName("aristocracy_list")
    public ArrayList<MemberDataJson> aristocracy_list;//贵族列表
    @SerializedName("isRefresh")
    public boolean isRefresh;//bool,true表示需要刷新用户当前management
}
