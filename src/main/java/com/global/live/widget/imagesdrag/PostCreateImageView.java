/*
 * Shows a list of LocalMedia images in a three-column vertical staggered grid that can be
 * reordered by long-press drag. While fewer than _maxPictureCount images are held, a trailing add
 * tile follows them. The inner adapter owns the list. setData and addData tag GIF files and then
 * report the new list to the OnPicturesListener, while setDataURLStruct and setDataStr load the
 * adapter without calling it here. Tapping the add tile runs selectPictures, which after a
 * permission grant opens a multi-image picker seeded with the local images already held.
 */
package com.global.live.widget.imagesdrag;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.matisse.matisse.MatisseHelper;
import com.example.matisse.matisse.MimeType;
import com.example.matisse.matisse.internal.entity.Item;
import com.example.matisse.matisse.media.LocalMedia;
import com.global.base.json.ImgUrlJson;
import com.global.base.matisse.ui.MatisseActivity;
import com.global.base.utils.FileUtil;
import com.global.base.utils.ToastUtil;
import com.global.live.app.R;
import com.global.live.base.adapter.BaseViewHolder;
import com.global.live.common.AppController;
import com.global.live.widget.WebImageView;
import com.solvevio.permission.PermissionProxy;
import com.solvevio.permission.PermissionProxyListener;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class PostCreateImageView extends RecyclerView {

    /**
     * Request code passed to the picker; it stays 0 unless the caller sets it.
     */
    public int requestCodeChoose;
    /**
     * Limits the grid size, decides whether the add tile shows, and is the base of the picker's
     * limit. At 0 no add tile appears.
     */
    public int _maxPictureCount;
    private ImagesDragAdapter adapter;
    private OnPicturesListener onPicturesListener;
    /**
     * Stored so the long-press handler can start a drag on it.
     */
    private ItemTouchHelper itemTouchHelper;

    public PostCreateImageView(@NonNull Context context) {
        this(context, null);
    }

    public PostCreateImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostCreateImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        adapter = new ImagesDragAdapter(getContext());
        setAdapter(adapter);
        // Needs the adapter set first; the callback gets the adapter and its data list.
        MyCallBack callback = new MyCallBack(getAdapter(), getAdapter().getData());
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(this);
        // Plain taps are left to the holders' click listeners.
        addOnItemTouchListener(new OnRecyclerItemClickListener(this) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {

            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // The add tile sits at the data size, so this check keeps it from being dragged;
                // with 3 images, position 3 is the add tile.
                if (vh.getLayoutPosition() < getAdapter().getData().size()) {
                    itemTouchHelper.startDrag(vh);
                }
            }
        });

        // The drag listener's callbacks are all empty.
        callback.setDragListener(new MyCallBack.DragListener() {
            @Override
            public void deleteState(boolean delete) {
            }

            @Override
            public void dragState(boolean start) {
            }

            @Override
            public void clearView() {
            }
        });

    }


    /**
     * Out-of-range positions such as the add tile's are ignored, and no update is sent for them.
     */
    public void removePicture(int position) {
        if (position < adapter.getData().size()) {
            adapter.remove(position);
            if (onPicturesListener != null) {
                onPicturesListener.onUpdate(getData());
            }
        }
    }

    public ImagesDragAdapter getAdapter() {
        return adapter;
    }

    /**
     * Local files that FileUtil detects as GIF, but whose mimeType isn't GIF, are retyped as GIF.
     * The list then goes to adapter.setData, and the listener is told right away.
     */
    public void setData(List<LocalMedia> pics) {
        if (pics != null) {
            for (LocalMedia localMedia : pics) {
                if (!TextUtils.isEmpty(localMedia.path) && !localMedia.path.startsWith("http") && !localMedia.isGif() && FileUtil.isGifFile(new File(localMedia.path))) {
                    localMedia.mimeType = MimeType.GIF.toString();
                }
            }
        }
        adapter.setData(pics);
        if (onPicturesListener != null) {
            onPicturesListener.onUpdate(getData());
        }
    }

    public List<LocalMedia> getData() {
        return adapter.getData();
    }

    /**
     * pics and every path in it must be non-null, because neither is checked before startsWith and
     * new File.
     */
    public void addData(List<LocalMedia> pics) {
        for (LocalMedia localMedia : pics) {
            if (!localMedia.path.startsWith("http") && !localMedia.isGif() && FileUtil.isGifFile(new File(localMedia.path))) {
                localMedia.mimeType = MimeType.GIF.toString();
            }
        }
        adapter.addData(pics);
        if (onPicturesListener != null) {
            onPicturesListener.onUpdate(getData());
        }
    }

    /**
     * True for a null media or path, or when a held entry has an equal path; a new path gives
     * false.
     */
    public boolean isDefault(LocalMedia localMedia) {
        if (localMedia == null || localMedia.path == null) {
            return true;
        }

        List<LocalMedia> list = adapter.getData();
        for (LocalMedia mediaPath : list) {
            if (localMedia.path.equals(mediaPath.path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies url, id, height and width from each record into a new LocalMedia. Unlike setData,
     * this does no GIF tagging and sends no onUpdate.
     */
    public void setDataURLStruct(List<ImgUrlJson> urls) {
        List<LocalMedia> pics = new ArrayList<>();
        if (urls != null) {
            for (ImgUrlJson url : urls) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.path = url.getUrl();
                localMedia.imgId = url.getId();
                localMedia.height = url.getH();
                localMedia.width = url.getW();
                pics.add(localMedia);
            }
        }
        adapter.setData(pics);
    }

    /**
     * Wraps each string as a path-only LocalMedia; null yields an empty list, and no onUpdate is
     * sent.
     */
    public void setDataStr(List<String> bgs) {
        List<LocalMedia> pics = new ArrayList<>();
        if (bgs != null) {
            for (String bg : bgs) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.path = bg;
                pics.add(localMedia);
            }
        }
        adapter.setData(pics);
    }

    public void setOnPicturesListener(OnPicturesListener onPicturesListener) {
        this.onPicturesListener = onPicturesListener;
    }

    /**
     * The context must be an Activity, since it is cast for the permission request and for the
     * picker.
     */
    public void selectPictures() {
        // The request asks for WRITE_EXTERNAL_STORAGE and CAMERA; the picker is opened only from
        // onGranted.
        PermissionProxy.with((Activity) getContext(), new PermissionProxyListener() {
            @Override
            public void onGranted() {
                // Local images become picker items passed as the already-selected list; every held
                // path must be non-null for the startsWith test.
                List<Item> infos = new ArrayList<>();
                // Counts held entries whose path starts with http; they are left out of infos and
                // reduce the picker's limit.
                int remoteCount = 0;
                if (getData() != null) {
                    for (LocalMedia localMedia : getData()) {
                        if (!localMedia.path.startsWith("http")) {
                            infos.add(MatisseHelper.convertToItem(localMedia));
                        } else {
                            remoteCount++;
                        }
                    }
                }

                int size = adapter.getData().size();

                // The picker is capped at _maxPictureCount less the "http" entries held and limited to JPEG, PNG and
                // BMP, so GIFs cannot be picked. At the cap, a grant does nothing.
                if (size < _maxPictureCount) {
                    EnumSet<MimeType> _mimeTypeSet = EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.BMP);
                    // With a max of 9, 2 http images and 3 local ones, size 5 < 9, so the picker
                    // opens with a limit of 7 and the 3 local items preselected.
                    MatisseHelper.openForSelectStaticWithSelectedImages((Activity) getContext(), _maxPictureCount - remoteCount, requestCodeChoose, infos, _mimeTypeSet, MatisseActivity.class);
                }
            }

            @Override
            public void onDenied(List<String> list, boolean b) {
                // A denial only shows a toast.
                ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images);
            }

            @Override
            public void onSettingBack() {

            }
        }).title(AppController.instance.getString(R.string.turn_on_storage_to_preview_images)).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).needGoSetting(true).start();
    }

    private boolean isGif(LocalMedia data) {
        if (!TextUtils.isEmpty(data.path) && data.path.length() > 3) {
            String str = data.path.substring(data.path.length()-3);
            if (str.equals("gif") || str.equals("GIF")) {
                return true;
            }else if (!data.path.startsWith("http")){
                   return(data.isGif());
            }
        }

        return false;
    }

    /**
     * Positions below the data size are images; the one extra position after them, present only
     * below _maxPictureCount, is the add tile.
     */
    public class ImagesDragAdapter extends BaseImagesDragAdapter {

        private static final int TYPE_SELECTED_IMG = 0;
        private static final int TYPE_ADD_IMG = 1;

        public ImagesDragAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_SELECTED_IMG) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_post_images_drag, parent, false);
                return new ImagesDragHolder(view);
            } else {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_active_images_add, parent, false);
                return new ADdImagesHolder(view);
            }

        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            // The add tile's position is past mDataList, so it is skipped here.
            if (position < mDataList.size()) {
                holder.bind(mDataList.get(position), position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position < getData().size()) {
                return TYPE_SELECTED_IMG;
            } else {
                return TYPE_ADD_IMG;
            }
        }

        @Override
        public int getItemCount() {
            // With a max of 6, 5 images give 6 items including the add tile, while 6 images give
            // super.getItemCount() and no add tile.
            if (getData().size() < _maxPictureCount) {
                return getData().size() + 1;
            } else {
                return super.getItemCount();
            }
        }

        @Override
        public void onUpdate() {
            if (onPicturesListener != null) {
                onPicturesListener.onUpdate(getData());
            }
        }
    }

    /**
     * Image cell with a picture and a delete button.
     */
    public class ImagesDragHolder extends BaseImagesDragHolder {

        WebImageView viewPicture;
        ImageView iv_delete;
        private int position;

        public ImagesDragHolder(View itemView) {
            super(itemView);
            viewPicture = itemView.findViewById(R.id.viewPicture);
            iv_delete = itemView.findViewById(R.id.iv_delete);
        }


        @Override
        public void bind(LocalMedia localMedia, int position) {
            this.position = position;
            String path = localMedia.path;
            // A non-empty thumbnailPath is shown in place of path, but the listener still receives
            // the full LocalMedia.
            if (!TextUtils.isEmpty(localMedia.thumbnailPath)) {
                path = localMedia.thumbnailPath;
            }

            // With no usable path, this bind loads nothing and attaches no click listeners.
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // http paths load as URL strings; other paths are read as local files through a file
            // Uri.
            if (path.startsWith("http"))
                viewPicture.setImageURI(path);
            else {
                viewPicture.setImageURI(Uri.fromFile(new File(path)));
            }
            // Reports the item and its bind-time position; the host decides whether to call
            // removePicture.
            iv_delete.setOnClickListener((view) -> {
                if (onPicturesListener != null) {
                    onPicturesListener.onItemDelete(localMedia, position);
                }
            });
            itemView.setOnClickListener((view) -> {
                if (onPicturesListener != null) {
                    onPicturesListener.onItemClick(localMedia, position);
                }
            });
        }
    }

    public class ADdImagesHolder extends BaseViewHolder<LocalMedia> implements OnClickListener {

        WebImageView iv_img_add;

        public ADdImagesHolder(View itemView) {
            super(itemView);
            iv_img_add = itemView.findViewById(R.id.iv_img_add);

            // The add icon is set once here, because bind is empty for this tile.
            iv_img_add.loadResPic(R.drawable.ic_appeal_bg_prove);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(LocalMedia localMedia, int position) {

        }

        @Override
        public void onClick(View v) {
            selectPictures();
        }
    }


    /**
     * Host callbacks for list updates and for item and delete taps, each tap carrying the position
     * from bind time.
     */
    public interface OnPicturesListener {

        void onUpdate(List<LocalMedia> pics);

        void onItemClick(LocalMedia localMedia, int position);

        void onItemDelete(LocalMedia localMedia, int position);
    }

}
