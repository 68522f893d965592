/*
 * Lets the user pick the app language from a list of rows, each paired with an indicator view that
 * is redrawn to show the current choice. On entry, initView looks up every view, attaches this
 * activity as the click listener, and marks the row for the locale Language2Util returns. Tapping
 * a row stores its Locale in curLocal and redraws the indicators through setLanguage. Save hands
 * curLocal to LanguageUtil, which either applies it or lets the screen close. setLanguage and
 * onClick rely on the view fields that initView fills.
 */
package com.global.live.ui.me;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.compat.statusbar.StatusBarCompat;
import com.global.base.utils.Language2Util;
import com.global.live.api.ServerHelper;
import com.global.live.app.R;
import com.global.live.base.BaseActivity;
import com.global.live.common.AppController;
import com.global.live.utils.LanguageUtil;
import com.global.live.utils.RtlUtils;

import java.util.Locale;

/**
 * Handles every click itself: the rows, the back arrow and the save button all share the single
 * onClick dispatcher, which tells them apart by view id.
 */
public class LanguageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The ll_ fields are the tappable language rows, and tv_save is the save button.
     */
    View iv_back;
    View ll_en;
    View ll_ar;
    View ll_id;
    View ll_tr;
    View ll_vi;
    View ll_ms;
    View ll_zh_hk;
    View ll_th;
    View ll_hi;
    View ll_ta;
    View ll_te;
    View ll_mn;
    View ll_pa;
    View ll_pt;
    /**
     * The iv_ fields are the per-language indicators; setLanguage swaps their background drawable
     * between the selected and unselected images.
     */
    View iv_en;
    View iv_ar;
    View iv_id;
    View iv_tr;
    View iv_vi;
    View iv_ms;
    View iv_zh_hk;
    View iv_th;
    View iv_hi;
    View iv_ta;
    View iv_te;
    View iv_mn;
    View iv_pa;
    View iv_pt;
    View tv_save;

    /**
     * The Locale last picked by tapping a row on this screen; it is null until a row is tapped,
     * and it is the value save passes to LanguageUtil.
     */
    private Locale curLocal;

    /**
     * Starts this screen from any Context without passing extras; the initial selection comes from
     * Language2Util, not from the intent.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, LanguageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        StatusBarCompat.setLightStatusBar(getWindow(), false);
        ll_en = findViewById(R.id.ll_en);
        ll_ar = findViewById(R.id.ll_ar);
        iv_en = findViewById(R.id.iv_en);
        iv_ar = findViewById(R.id.iv_ar);
        iv_id = findViewById(R.id.iv_id);
        ll_id = findViewById(R.id.ll_id);
        iv_tr = findViewById(R.id.iv_tr);
        ll_tr = findViewById(R.id.ll_tr);
        iv_th = findViewById(R.id.iv_th);
        ll_th = findViewById(R.id.ll_th);
        iv_vi = findViewById(R.id.iv_vi);
        ll_vi = findViewById(R.id.ll_vi);
        iv_ms = findViewById(R.id.iv_ms);
        ll_ms = findViewById(R.id.ll_ms);
        iv_zh_hk = findViewById(R.id.iv_zh_hk);
        ll_zh_hk = findViewById(R.id.ll_zh_hk);
        iv_hi = findViewById(R.id.iv_hi);
        ll_hi = findViewById(R.id.ll_hi);
        iv_ta = findViewById(R.id.iv_ta);
        ll_ta = findViewById(R.id.ll_ta);
        iv_te = findViewById(R.id.iv_te);
        ll_te = findViewById(R.id.ll_te);
        iv_mn = findViewById(R.id.iv_mn);
        ll_mn = findViewById(R.id.ll_mn);
        ll_pa = findViewById(R.id.ll_pa);
        iv_pa = findViewById(R.id.iv_pa);
        ll_pt = findViewById(R.id.ll_pt);
        iv_pt = findViewById(R.id.iv_pt);
        tv_save = findViewById(R.id.tv_save);

        // The Mongolian row is shown only when ServerHelper.isSwitchDebug is set; its click
        // listener is still attached below, so hiding it only makes it unreachable by tap.
        if(ServerHelper.isSwitchDebug)
            ll_mn.setVisibility(View.VISIBLE);
        else
            ll_mn.setVisibility(View.GONE);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        ll_en.setOnClickListener(this);
        ll_ar.setOnClickListener(this);
        ll_id.setOnClickListener(this);
        ll_tr.setOnClickListener(this);
        ll_vi.setOnClickListener(this);
        ll_ms.setOnClickListener(this);
        ll_zh_hk.setOnClickListener(this);
        ll_th.setOnClickListener(this);
        ll_hi.setOnClickListener(this);
        ll_ta.setOnClickListener(this);
        ll_te.setOnClickListener(this);
        ll_mn.setOnClickListener(this);
        ll_pa.setOnClickListener(this);
        ll_pt.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        // When no locale is stored, setLanguage is skipped and only iv_en's visibility is set, so
        // the other indicators keep their layout defaults.
        Locale locale = Language2Util.getLocale(AppController.getAppContext());
        if (locale == null) {
            iv_en.setVisibility(View.VISIBLE);
        } else {
            setLanguage(locale);
        }

        // Mirrors the back arrow horizontally in right-to-left layouts so it still points toward
        // the leading edge.
        if (RtlUtils.isRtl()) {
            iv_back.setRotationY(180);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_language;
    }

    /**
     * Resets all fourteen indicators to the unselected drawable, then gives the selected drawable
     * to the one matching the locale's language code. If the code is not listed, every indicator
     * stays unselected.
     */
    public void setLanguage(Locale locale) {
        iv_en.setBackgroundResource(R.drawable.ic_habi_lauguage_unselect);
        iv_ar.setBackgroundResource(R.drawable.ic_habi_lauguage_unselect);
        iv_id.setBackgroundResource(R.drawable.ic_habi_lauguage_unselect);
        iv_tr.setBackgroundResource(R.drawable.ic_habi_lauguage_unselect);
        iv_vi.setBackgroundResource(R.drawable.ic_habi_lauguage_unselect);
        iv_ms.setBackgroundResource(R.drawable.ic_habi_lauguage_unselect);
        iv_zh_hk.setBackgroundResource(R.drawable.ic_habi_lauguage_unselect);
        iv_th.setBackgroundResource(R.drawable.ic_habi_lauguage_unselect);
        iv_hi.setBackgroundResource(R.drawable.ic_habi_lauguage_unselect);
        iv_ta.setBackgroundResource(R.drawable.ic_habi_lauguage_unselect);
        iv_te.setBackgroundResource(R.drawable.ic_habi_lauguage_unselect);
        iv_mn.setBackgroundResource(R.drawable.ic_habi_lauguage_unselect);
        iv_pa.setBackgroundResource(R.drawable.ic_habi_lauguage_unselect);
        iv_pt.setBackgroundResource(R.drawable.ic_habi_lauguage_unselect);

        // Only the language part is compared and the country is ignored, so zh-HK, or any other zh
        // locale, highlights the zh_hk row.
        switch (locale.getLanguage()) {
            case "en":
                iv_en.setBackgroundResource(R.drawable.ic_habi_lauguage_select);
                break;
            case "ar":
                iv_ar.setBackgroundResource(R.drawable.ic_habi_lauguage_select);
                break;
            case "id":
            // Java's Locale has historically reported Indonesian as the legacy code "in", so both
            // codes map to the same row.
            case "in":
                iv_id.setBackgroundResource(R.drawable.ic_habi_lauguage_select);
                break;
            case "tr":
                iv_tr.setBackgroundResource(R.drawable.ic_habi_lauguage_select);
                break;
            case "vi":
                iv_vi.setBackgroundResource(R.drawable.ic_habi_lauguage_select);
                break;
            case "ms":
                iv_ms.setBackgroundResource(R.drawable.ic_habi_lauguage_select);
                break;
            case "zh":
                iv_zh_hk.setBackgroundResource(R.drawable.ic_habi_lauguage_select);
                break;
            case "th":
                iv_th.setBackgroundResource(R.drawable.ic_habi_lauguage_select);
                break;
            case "hi":
                iv_hi.setBackgroundResource(R.drawable.ic_habi_lauguage_select);
                break;
            case "ta":
                iv_ta.setBackgroundResource(R.drawable.ic_habi_lauguage_select);
                break;
            case "te":
                iv_te.setBackgroundResource(R.drawable.ic_habi_lauguage_select);
                break;
            case "mn":
                iv_mn.setBackgroundResource(R.drawable.ic_habi_lauguage_select);
                break;
            case "pa":
                iv_pa.setBackgroundResource(R.drawable.ic_habi_lauguage_select);
                break;
            case "pt":
                iv_pt.setBackgroundResource(R.drawable.ic_habi_lauguage_select);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Each row branch stores the chosen locale in curLocal and redraws the indicators in one
        // expression; nothing is applied until save is pressed.
        if (view.getId() == R.id.ll_en) {
            setLanguage(curLocal = Language2Util.LOCALE_ENGLISH);
        } else if (view.getId() == R.id.ll_ar) {
            setLanguage(curLocal = Language2Util.LOCALE_AR);
        } else if (view.getId() == R.id.ll_id) {
            setLanguage(curLocal = Language2Util.LOCALE_IN);
        } else if (view.getId() == R.id.ll_tr) {
            setLanguage(curLocal = Language2Util.LOCALE_TR);
        } else if (view.getId() == R.id.ll_vi) {
            setLanguage(curLocal = Language2Util.LOCALE_VI);
        } else if (view.getId() == R.id.ll_ms) {
            setLanguage(curLocal = Language2Util.LOCALE_MS);
        } else if (view.getId() == R.id.ll_zh_hk) {
            setLanguage(curLocal = Language2Util.LOCALE_ZH_HK);
        } else if (view.getId() == R.id.ll_th) {
            setLanguage(curLocal = Language2Util.LOCALE_TH);
        } else if (view.getId() == R.id.ll_hi) {
            setLanguage(curLocal = Language2Util.LOCALE_HI);
        } else if (view.getId() == R.id.ll_ta) {
            setLanguage(curLocal = Language2Util.LOCALE_TA);
        } else if (view.getId() == R.id.ll_te) {
            setLanguage(curLocal = Language2Util.LOCALE_TE);
        } else if (view.getId() == R.id.ll_mn) {
            setLanguage(curLocal = Language2Util.LOCALE_MN);
        } else if (view.getId() == R.id.ll_pa) {
            setLanguage(curLocal = Language2Util.LOCALE_PA);
        } else if (view.getId() == R.id.ll_pt) {
            setLanguage(curLocal = Language2Util.LOCALE_PT);
        } else if (view.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (view.getId() == R.id.tv_save) {
            // If LanguageUtil reports that curLocal differs from what is in effect, the update is
            // delegated to updateLocale, and this screen does not close itself. Otherwise the save
            // simply behaves like back.
            if (LanguageUtil.needUpdateLocale(this, curLocal)) {
                LanguageUtil.updateLocale(this, curLocal);
            } else {
                onBackPressed();
            }
        }
    }
}
