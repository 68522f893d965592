package com.global.live.ui.live.base;

/**
 * The room objects the shared room code works with, set once at application start.
 */
public class RoomInit {

    public static BaseRoomInstance roomInstance;
    public static BaseRoomHeartManager roomHeartManager;

    public static BaseRoomInstance getRoomInstance() {
        return roomInstance;
    }

    public static BaseRoomHeartManager getRoomHeartManager() {
        return roomHeartManager;
    }
}
