// Stand-in for the unpublished com.example.upload library: the callback its uploader reports to.
// Implementors override either the finished/failed pair or the finish/failure/progress trio.
package com.example.upload.listener;

import com.example.matisse.matisse.media.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public interface UploadFinishCallback {
    default void onUploadFinished(List<Long> videoIds, List<Long> imgIds, ArrayList<LocalMedia> medias) {
    }

    default void onUploadFailed(Throwable throwable) {
    }

    default void onFinish(List<LocalMedia> medias) {
    }

    default void onFailure() {
    }

    default void onProgress(List<Integer> progresses) {
    }
}
