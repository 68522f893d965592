package com.global.live.push.data;

/**
 * Outcome of one message sync request: how many messages came, whether they were saved and
 * whether the server has more.
 */
public class ChatResult {
    public int _size;
    public boolean _result;
    public boolean _continue;
}
