package com.global.live.utils;

import com.global.base.json.live.KindJson;
import com.global.base.json.live.TabJson;

import java.util.ArrayList;

/**
 * Home tab state shared by the home screens for the life of the process: the tabs from the
 * config, the tab and kind to open, and the countries picked for the room lists.
 */
public class TabData {
    public static final TabData INSTANCE = new TabData();

    /**
     * Countries picked in the home country filter; never null.
     */
    public static ArrayList<KindJson> select_country = new ArrayList<>();
    public static ArrayList<TabJson> square_tabs = new ArrayList<>();
    public static ArrayList<TabJson> square_tabs_v2;
    public static TabJson country_tab;
    public static int main_tab_id_v2;
    /**
     * Tab and kind to open on the home page, from a link or a push; 0 for none.
     */
    public static int main_tab_id;
    public static int main_kind_id;
    public static int curTabId;
    public static int curTabType;
    /**
     * 1 for the light home style, 0 for the dark one.
     */
    public static int dark_mode_ab;
    public static boolean isShowRefresh;

    public static ArrayList<KindJson> getSelect_country() {
        return select_country;
    }

    public static ArrayList<TabJson> getSquare_tabs() {
        return square_tabs;
    }

    public static ArrayList<TabJson> getSquare_tabs_v2() {
        return square_tabs_v2;
    }

    public static void setSquare_tabs_v2(ArrayList<TabJson> tabs) {
        square_tabs_v2 = tabs;
    }

    public static TabJson getCountry_tab() {
        return country_tab;
    }

    public static void setCountry_tab(TabJson tab) {
        country_tab = tab;
    }

    public static int getMain_tab_id_v2() {
        return main_tab_id_v2;
    }

    public static void setMain_tab_id_v2(Integer id) {
        main_tab_id_v2 = id != null ? id : 0;
    }

    public static int getCurTabId() {
        return curTabId;
    }

    public static void setCurTabId(int id) {
        curTabId = id;
    }

    public static void setCurTabType(int type) {
        curTabType = type;
    }

    /**
     * The dress tab switch from the live config (1 when the dress tab is on).
     */
    public static Integer getBottom_tab_dress_switch() {
        return LiveConfig.INSTANCE.getLiveConfig().getBottom_tab_dress_switch();
    }
}
