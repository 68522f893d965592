package com.global.live.message.fans.model;

/**
 * A member who followed the user, as kept in the fans table.
 */
public class Fans {
    /**
     * The follower's member id.
     */
    public long id;
    /**
     * 1 once the user has seen it.
     */
    public int isRead;
    /**
     * When it was followed, in seconds.
     */
    public long time;
}
