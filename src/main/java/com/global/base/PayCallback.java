package com.global.base;

import com.global.base.json.live.FirstChargeGiftJson;

import java.util.ArrayList;

/**
 * Result of a purchase: code 0 paid, -1 failed, -2 cancelled by the user. gift_list and coin are
 * what the purchase granted, when known.
 */
public interface PayCallback {
    void onPayResult(int code, ArrayList<FirstChargeGiftJson> gift_list, String order_id, Long coin);
}
