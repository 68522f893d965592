// Stand-in for the unpublished com.zuiyou.media.bridge module's BuildConfig: selects the
// tv.danmaku.ijk FFmpeg backend (the stand-in under stubs/tv/danmaku/ijk) in com.solvevio.media.FFmpeg.
package com.zuiyou.media.bridge;

public final class BuildConfig {
    public static final Boolean useIJK = Boolean.TRUE;
}
