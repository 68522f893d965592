/*
 * Wraps one of two native metadata retrievers behind one API. The constructor asks FFmpeg.isIjK()
 * once and creates only the matching backend. Each later call dispatches on whether
 * ijkMetaRetriever is set, so an instance keeps its backend. Use it by setting a data source, then
 * reading metadata or frames, then releasing; readMetadata packages that order.
 */
package com.solvevio.media;

import android.graphics.Bitmap;

import com.solvevio.media.tools.FFmpegMetadataRetriever;

import java.io.File;

import tv.danmaku.ijk.media.player.FFmpegMediaMetadataRetriever;

public class FFmpegMetaRetriever {

    public static final String METADATA_KEY_VIDEO_ROTATION = "rotate";
    public static final String METADATA_KEY_AUDIO_CODEC = "audio_codec";
    public static final String METADATA_KEY_DURATION = "duration";
    public static final String METADATA_KEY_VIDEO_HEIGHT = "video_height";
    public static final String METADATA_KEY_VIDEO_WIDTH = "video_width";

    /**
     * These numbers reach the backend's getFrameAtTime unchanged.
     */
    public static final int OPTION_PREVIOUS_SYNC    = 0x00;
    public static final int OPTION_NEXT_SYNC        = 0x01;
    public static final int OPTION_CLOSEST_SYNC     = 0x02;
    public static final int OPTION_CLOSEST          = 0x03;

    /**
     * Exactly one of these two fields is non-null after construction.
     */
    FFmpegMediaMetadataRetriever ijkMetaRetriever;
    FFmpegMetadataRetriever ffmpegMetaRetriever;

    public FFmpegMetaRetriever(){
        if(FFmpeg.isIjK()){
            ijkMetaRetriever = new FFmpegMediaMetadataRetriever();
        }else{
            ffmpegMetaRetriever = new FFmpegMetadataRetriever();
        }
    }

    public void setDataSource(String url){
        if(ijkMetaRetriever != null){
            ijkMetaRetriever.setDataSource(url);
        }else{
            ffmpegMetaRetriever.setDataSource(url);
        }
    }

    public String extractMetadata(String key) {
        if(ijkMetaRetriever != null){
            return ijkMetaRetriever.extractMetadata(key);
        }else{
            return ffmpegMetaRetriever.extractMetadata(key);
        }
    }

    public Bitmap getFrameAtTime(long timeUs,int option) {
        if(ijkMetaRetriever != null){
            return ijkMetaRetriever.getFrameAtTime(timeUs,option);
        }else{
            return ffmpegMetaRetriever.getFrameAtTime(timeUs,option);
        }
    }

    /**
     * Each field is checked separately, so release works whichever backend exists; the references
     * are left set.
     */
    public void release(){
        if(ijkMetaRetriever != null){
            ijkMetaRetriever.release();
        }
        if(ffmpegMetaRetriever != null){
            ffmpegMetaRetriever.release();
        }
    }

    public static String readMetadata(String pathname, String key){
        FFmpegMetaRetriever retriever = null;
        String value = null;
        // A path that is not an existing local file returns null before any retriever is created,
        // so URLs cannot be read through this helper.
        if(!new File(pathname).exists()){
            return null;
        }
        // Failures while opening or reading are printed and also yield null, so a null result does
        // not always come from the backend.
        try{
           retriever = new FFmpegMetaRetriever();
           retriever.setDataSource(pathname);
           value = retriever.extractMetadata(key);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(retriever != null){
                retriever.release();
            }
        }
        return value;
    }


}
