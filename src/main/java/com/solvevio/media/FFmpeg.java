/*
 * Lets callers run media conversions, merges and metadata reads without knowing which native
 * backend is built in. Most conversion methods read the same flag on each call and pass their
 * arguments unchanged to the selected backend's static method of the same name, so the choice is
 * fixed by the build and not by the caller. The two metadata helpers instead use
 * FFmpegMetaRetriever, which makes the same backend choice itself. Each helper creates, uses and
 * releases its own retriever.
 */
package com.solvevio.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.solvevio.media.tools.FFmpegLogger;
import com.solvevio.media.tools.FFmpegTools;
import com.zuiyou.media.bridge.BuildConfig;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.FFmpegMainCaller;

/**
 * Static facade whose operations go to one of two FFmpegMainCaller backends, picked by
 * BuildConfig.useIJK: the ijk one when true, the com.solvevio.media.tools one otherwise.
 */
public class FFmpeg {

    private static String[] ijkLibs = {
            "avmedia",
            "ijkffmpeg",
            "ffmain",
            "ffexo",
            "ffmpeg_mediametadataretriever"
    };

    public static void load(Context context) {
        BuildConfig.useIJK.booleanValue();
    }

    public static boolean isIjK(){
        return BuildConfig.useIJK;
    }

    /**
     * Only the tools backend receives a logger; when useIJK is true this call has no effect.
     */
    public static void setLogger(FFmpegLogger logger) {
        if(!BuildConfig.useIJK){
            FFmpegTools.setLogger(logger);
        }
    }

    /**
     * The methods from here down share one pattern: paths and options go straight through, and the
     * method returns nothing, so output exists only at the destination path passed in.
     */
    public static void wavToAac(String src, String dst) {
        if(BuildConfig.useIJK){
            FFmpegMainCaller.wavToAac(src, dst);
        }else{
            com.solvevio.media.tools.FFmpegMainCaller.wavToAac(src, dst);
        }
    }

    public static void gifToMp4(String src, String dst, String filter) {
        if(BuildConfig.useIJK){
          FFmpegMainCaller.gifToMp4(src, dst, filter);
        }else{
            com.solvevio.media.tools.FFmpegMainCaller.gifToMp4(src, dst, filter);
        }
    }

    public static void jpgToMp4(String src, String dst, int duration,
                                String filter) {
        if(BuildConfig.useIJK){
            FFmpegMainCaller.jpgToMp4(src, dst, duration, filter);
        }else{
            com.solvevio.media.tools.FFmpegMainCaller.jpgToMp4(src, dst, duration, filter);
        }
    }
    public static void mergeAudio(String vSrc, String aSrc,
                                  String dst) {
        if(BuildConfig.useIJK){
            FFmpegMainCaller.mergeAudio(vSrc, aSrc, dst);
        }else{
            com.solvevio.media.tools.FFmpegMainCaller.mergeAudio(vSrc, aSrc, dst);
        }
    }
    public static void mergeAVSource(String vSrc, String aSrc, String dst,
                                     float volume, boolean extendVideo) {
        if(BuildConfig.useIJK){
            FFmpegMainCaller.mergeAVSource(vSrc, aSrc, dst, volume, extendVideo);
        }else{
            com.solvevio.media.tools.FFmpegMainCaller.mergeAVSource(vSrc, aSrc, dst, volume, extendVideo);
        }
    }

    public static void concatMedia(ArrayList<String> files, String dst,
                                   String filter) {
        if(BuildConfig.useIJK){
            FFmpegMainCaller.concatMedia(files, dst, filter);
        }else{
            com.solvevio.media.tools.FFmpegMainCaller.concatMedia(files, dst, filter);
        }
    }

    public static void extractVideo(String src, String video) {
        if(BuildConfig.useIJK){
            FFmpegMainCaller.extractVideo(src, video);
        }else{
            com.solvevio.media.tools.FFmpegMainCaller.extractVideo(src, video);
        }
    }

    public static void extractAudio(String src, String audio) {
        if(BuildConfig.useIJK){
            FFmpegMainCaller.extractAudio(src, audio);
        }else{
            com.solvevio.media.tools.FFmpegMainCaller.extractAudio(src, audio);
        }
    }

    public static void changeVolume(String src, String volume, float value) {
        if(BuildConfig.useIJK){
          FFmpegMainCaller.changeVolume(src, volume, value);
        }else{
            com.solvevio.media.tools.FFmpegMainCaller.changeVolume(src, volume, value);
        }
    }

    public static void extractDualAudio(String src, String a1,
                                        String a2, String video) {
        if(BuildConfig.useIJK){
            FFmpegMainCaller.extractDualAudio(src, a1, a2, video);
        }else{
            com.solvevio.media.tools.FFmpegMainCaller.extractDualAudio(src, a1, a2, video);
        }
    }

    public static void padAudio(String src, String dst, int duration) {
        if(BuildConfig.useIJK){
            FFmpegMainCaller.padAudio(src, dst, duration);
        }else{
            com.solvevio.media.tools.FFmpegMainCaller.padAudio(src, dst, duration);
        }
    }

    /**
     * add silence audio track
     */
    public static void addEmptyAudioTrack(String src, String dst) {
        // Only the tools backend offers this operation, so when useIJK is true nothing is written
        // to dst.
        if (!BuildConfig.useIJK) {
            com.solvevio.media.tools.FFmpegMainCaller.addEmptyAudioTrack(src, dst);
        }
    }

    public static void addAudioTrack(String video, String music, String dst) {
        if(BuildConfig.useIJK){
            FFmpegMainCaller.addAudioTrack(video,music, dst);
        }else{
            com.solvevio.media.tools.FFmpegMainCaller.addAudioTrack(video,music, dst);
        }
    }

    public static void aacToWav(String aac, String wav, float volume) {
        if(BuildConfig.useIJK){
            FFmpegMainCaller.aacToWav(aac, wav, volume);
        }else{
            com.solvevio.media.tools.FFmpegMainCaller.aacToWav(aac, wav, volume);
        }
    }

    /**
     * Unlike createVideoThumbnail, nothing is caught here, so an exception from opening the source
     * propagates to the caller after the finally block releases the retriever.
     */
    public static long getVideoDuration(String path) {
        FFmpegMetaRetriever retriever = new FFmpegMetaRetriever();
        try {
            retriever.setDataSource(path);
            // The duration comes back as a string, so a null or non-numeric value makes
            // Long.parseLong throw NumberFormatException.
            return Long.parseLong(retriever.extractMetadata(FFmpegMetaRetriever.METADATA_KEY_DURATION));
        } finally {
            retriever.release();
        }
    }

    /**
     * Returns null instead of throwing when any exception occurs. IllegalArgumentException and
     * other RuntimeExceptions are dropped silently; only the remaining exceptions are printed.
     */
    public static Bitmap createVideoThumbnail(String url, int kind) {
        Bitmap bitmap = null;
        FFmpegMetaRetriever retriever = null;
        try {
            retriever = new FFmpegMetaRetriever();
            retriever.setDataSource(url);
            // kind is multiplied by 1000 to form the timeUs argument, so kind 1500 requests the
            // frame nearest 1,500,000 µs. The 1000L literal makes the product a long, so large
            // kind values do not overflow int.
            bitmap = retriever.getFrameAtTime(kind * 1000L,
                    FFmpegMetaRetriever.OPTION_CLOSEST);
        } catch (IllegalArgumentException ex) {

        } catch (RuntimeException ex) {
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Errors from release are swallowed so they cannot discard a bitmap that was already
            // decoded.
            try {
                if (retriever != null)
                    retriever.release();
            } catch (Exception e) {
            }
        }
        return bitmap;
    }
}
