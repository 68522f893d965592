/*
 * Immutable event carrying the published post, fixed at construction and exposed by one getter.
 */
package com.global.live.event;

import com.global.base.json.post.FeedJson;

/**
 * A post was published.
 */
public class SendPostEvent {
    private final FeedJson feed;

    public SendPostEvent(FeedJson feed) {
        this.feed = feed;
    }

    public FeedJson getFeed() {
        return feed;
    }
}
