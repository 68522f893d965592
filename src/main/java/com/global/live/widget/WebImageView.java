package com.global.live.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * Fresco image view for server images. URLs load through the image pipeline with the view's
 * hierarchy (placeholder, scale type, rounding); animated images (webp, gif) play on their own.
 */
public class WebImageView extends SimpleDraweeView {
    /** The uri last asked for (null before any load). */
    public String mImageUri;

    /** Result of {@link #setWebImage(String, OnLoadListener)}. */
    public interface OnLoadListener {
        void onSuccess(ImageInfo info, WebImageView view);

        void onFailure(WebImageView view, Throwable throwable);
    }

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        load(uri, true, null);
    }

    /** Loads url; animated images play only when autoPlay is true. */
    public void setWebImage(String url, boolean autoPlay) {
        load(url == null ? null : Uri.parse(url), autoPlay, null);
    }

    /** Loads url and reports the outcome to listener (null for none). */
    public void setWebImage(String url, OnLoadListener listener) {
        load(url == null ? null : Uri.parse(url), true, listener);
    }

    /** Shows a drawable resource through Fresco, playing it when it is animated. */
    public void setWebImage(int resId) {
        load(UriUtil.getUriForResourceId(resId), true, null);
    }

    /** Banner image: loads url like setImageURI and plays it when animated. */
    public void setImageURIEvent(String url) {
        setWebImage(url, true);
    }

    /** Shows a local image file. */
    public void setImagePath(String path) {
        load(path == null ? null : Uri.fromFile(new File(path)), true, null);
    }

    /** Loads url without playing it: an animated image stays on its first frame. */
    public void setImageURIStatic(String url, Object callerContext, OnLoadListener listener) {
        load(url == null ? null : Uri.parse(url), false, listener);
    }

    /** Shows url blurred (a box blur run iterations times with blurRadius), e.g. as a header background. */
    public void showUrlBlur(String url, int iterations, int blurRadius) {
        mImageUri = url;
        if (url == null) {
            setController(null);
            return;
        }
        setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blurRadius))
                        .build())
                .setOldController(getController())
                .build());
    }

    /** Loads a drawable resource through Fresco, so the hierarchy (rounding, scale type) applies. */
    public void loadResPic(int resId) {
        setWebImage(resId);
    }

    /** Sets a drawable resource directly, as a plain ImageView would, bypassing Fresco. */
    public void setImageResourceSuper(int resId) {
        setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    private void load(Uri uri, boolean autoPlay, final OnLoadListener listener) {
        mImageUri = uri == null ? null : uri.toString();
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(getController())
                .setAutoPlayAnimations(autoPlay)
                .setControllerListener(listener == null ? null : new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        listener.onSuccess(imageInfo, WebImageView.this);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        listener.onFailure(WebImageView.this, throwable);
                    }
                })
                .build());
    }
}
