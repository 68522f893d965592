package com.global.live.push.callback;

import com.global.base.json.chat.Chat;

/**
 * Result of sending a private chat message. localId is the id the message had while sending.
 */
public interface OnChatSyncListener {
    void onSuccess(long localId, Chat chat);

    /**
     * @param status     the server's reason (1: not enough coins to send)
     * @param cost_coins the coins sending would cost
     */
    void onFailed(long localId, Chat chat, Throwable e, int status, int cost_coins);
}
