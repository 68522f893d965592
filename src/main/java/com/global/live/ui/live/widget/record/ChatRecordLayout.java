package com.global.live.ui.live.widget.record;

import android.content.Context;
import android.util.AttributeSet;

/** The hold-to-talk recording overlay of the private and group chat screens. */
public class ChatRecordLayout extends VoiceRecordLayout {

    public ChatRecordLayout(Context context) {
        super(context);
    }

    public ChatRecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRecordLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
