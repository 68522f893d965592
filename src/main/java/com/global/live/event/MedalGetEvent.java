/*
 * Immutable event carrying one medal, set once in the constructor and only read afterwards.
 */
package com.global.live.event;

import com.global.base.json.account.MedalJson;

/**
 * A medal was received.
 */
public class MedalGetEvent {
    private final MedalJson medalJson;

    public MedalGetEvent(MedalJson medalJson) {
        this.medalJson = medalJson;
    }

    public MedalJson getMedalJson() {
        return medalJson;
    }
}
