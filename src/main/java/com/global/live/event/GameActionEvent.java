package com.global.live.event;

/**
 * A game action to hand to the game page; data is its JSON.
 */
public class GameActionEvent {
    private final String data;

    public GameActionEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
