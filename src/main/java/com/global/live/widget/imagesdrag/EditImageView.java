/*
 * Shows a list of LocalMedia images in a three-column vertical staggered grid that can be
 * reordered by long-press drag. While fewer than _maxPictureCount images are held, a trailing add
 * tile follows them. The inner adapter owns the list, and every setter, getData and removePicture
 * go through it; the drag callback is built from that adapter and its data list. Tapping the add
 * tile runs selectPictures, which asks for storage and camera permission and then opens the image
 * picker under requestCodeChoose. Holder taps, delete taps and list changes are reported to the
 * single OnPicturesListener, when one is set.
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
import android.widget.TextView;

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
import java.util.List;

public class EditImageView extends RecyclerView {

    /**
     * Request code passed to the picker in selectPictures; it stays 0 unless the caller assigns
     * it.
     */
    public int requestCodeChoose;
    /**
     * Decides both whether the add tile is shown and whether selectPictures opens the picker. At
     * its default of 0, size < 0 is never true, so no add tile appears and a grant opens nothing.
     */
    public int _maxPictureCount;
    private ImagesDragAdapter adapter;
    private OnPicturesListener onPicturesListener;
    /**
     * Kept in a field so the long-press handler can call startDrag on it.
     */
    private ItemTouchHelper itemTouchHelper;

    public EditImageView(@NonNull Context context) {
        this(context, null);
    }

    public EditImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        adapter = new ImagesDragAdapter(getContext());
        setAdapter(adapter);
        // Built after setAdapter so that getAdapter() is non-null; the callback receives the
        // adapter and its current data list.
        MyCallBack callback = new MyCallBack(getAdapter(), getAdapter().getData());
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(this);
        // Taps are handled by the holders' own click listeners, so onItemClick does nothing here.
        addOnItemTouchListener(new OnRecyclerItemClickListener(this) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {

            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // Positions at or past the data size belong to the add tile, so only real images
                // start a drag; with 4 images, position 4 is the add tile and is ignored.
                if (vh.getLayoutPosition() < getAdapter().getData().size()) {
                    itemTouchHelper.startDrag(vh);
                }
            }
        });

        // Every drag callback is empty, so drag and delete states trigger no extra work here.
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
     * Positions at or past the data size, which include the add tile, are ignored; the listener
     * hears of the change only when an item was actually removed.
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
     * Local files that FileUtil detects as GIF, but whose mimeType isn't GIF yet, are given the
     * GIF mime type before the list goes to adapter.setDataPost. Entries with an empty path or an
     * http path are not examined.
     */
    public void setData(List<LocalMedia> pics) {
        if (pics != null) {
            for (LocalMedia localMedia : pics) {
                if (!TextUtils.isEmpty(localMedia.path) && !localMedia.path.startsWith("http") && !localMedia.isGif() && FileUtil.isGifFile(new File(localMedia.path))) {
                    localMedia.mimeType = MimeType.GIF.toString();
                }
            }
        }
        adapter.setDataPost(pics);
    }

    /**
     * Applies the same GIF tagging as setData, but hands the list to adapter.setData instead of
     * setDataPost.
     */
    public void setDataNotUpdate(List<LocalMedia> pics) {
        if (pics != null) {
            for (LocalMedia localMedia : pics) {
                if (!TextUtils.isEmpty(localMedia.path) && !localMedia.path.startsWith("http") && !localMedia.isGif() && FileUtil.isGifFile(new File(localMedia.path))) {
                    localMedia.mimeType = MimeType.GIF.toString();
                }
            }
        }
        adapter.setData(pics);
    }

    public List<LocalMedia> getData() {
        return adapter.getData();
    }

    /**
     * Applies the same GIF tagging without the null-list and empty-path guards, so pics and every
     * path in it must be non-null; the items are then appended through adapter.addData.
     */
    public void addData(List<LocalMedia> pics) {
        for (LocalMedia localMedia : pics) {
            if (!localMedia.path.startsWith("http") && !localMedia.isGif() && FileUtil.isGifFile(new File(localMedia.path))) {
                localMedia.mimeType = MimeType.GIF.toString();
            }
        }
        adapter.addData(pics);
    }

    /**
     * Returns true for a null media or null path, and for a path equal to one already held. A path
     * already at position 2 gives true; a path not in the list gives false.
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
     * Builds new LocalMedia entries from server records, copying url, id, height and width. No GIF
     * tagging is done, and a null list hands the adapter an empty list.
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
     * Each string becomes a LocalMedia with only its path set; a null list gives an empty one.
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
     * The view's context must be an Activity, because it is cast both for the permission request
     * and for opening the picker.
     */
    public void selectPictures() {
        // The request covers WRITE_EXTERNAL_STORAGE and CAMERA and uses the same string as its
        // title and as the denial toast. The picker is opened only from onGranted.
        PermissionProxy.with((Activity) getContext(), new PermissionProxyListener() {
            @Override
            public void onGranted() {
                List<Item> infos = new ArrayList<>();
                if (getData() != null) {
                    for (LocalMedia localMedia : getData()) {
                        if (!localMedia.path.startsWith("http")) {
                            infos.add(MatisseHelper.convertToItem(localMedia));
                        }
                    }
                }

                int size = adapter.getData().size();

                // The picker opens only while the grid is below _maxPictureCount, so at the cap a
                // grant has no effect.
                if (size < _maxPictureCount) {
                    MatisseHelper.openForSingleStaticImageSelect((Activity) getContext(), requestCodeChoose, MatisseActivity.class);
                }
            }

            @Override
            public void onDenied(List<String> list, boolean b) {
                // A denial shows a short toast and opens nothing.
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
     * Adds an add tile to the base adapter's list: positions below the data size are images, and
     * the one position after them is the add tile.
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
            // The add tile's position is past mDataList, so it is never bound; its holder's bind
            // is empty anyway.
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
            // With a max of 9, 4 images give 5 items, the last being the add tile. With 9 images,
            // the count falls back to super.getItemCount() and no add tile is shown.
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
     * Image cell showing an item's picture, a delete/review badge and, for items under review, a
     * review label.
     */
    public class ImagesDragHolder extends BaseImagesDragHolder {

        WebImageView viewPicture;
        ImageView iv_delete;
        TextView tv_in_review;
        private int position;

        public ImagesDragHolder(View itemView) {
            super(itemView);
            viewPicture = itemView.findViewById(R.id.viewPicture);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            tv_in_review = itemView.findViewById(R.id.tv_in_review);
        }


        @Override
        public void bind(LocalMedia localMedia, int position) {
            this.position = position;
            // A socializeStatus of 0 shows the review label and swaps the delete icon for a review
            // icon. A tap on that icon still reports onItemDelete.
            if (localMedia.socializeStatus == 0){
                tv_in_review.setVisibility(VISIBLE);
                iv_delete.setImageResource(R.drawable.ic_habi_user_img_review);
            }else {
                tv_in_review.setVisibility(GONE);
                iv_delete.setImageResource(R.drawable.ic_habi_user_img_delete);
            }
            String path = localMedia.path;
            // A non-empty thumbnailPath is used only for display; the listener still receives the
            // whole LocalMedia.
            if (!TextUtils.isEmpty(localMedia.thumbnailPath)) {
                path = localMedia.thumbnailPath;
            }

            // When neither path is set, nothing is loaded and no click listeners are attached in
            // this bind.
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // Paths starting with http go to the image view as strings; any other path is treated
            // as a local file and loaded through a file Uri.
            if (path.startsWith("http"))
                viewPicture.setImageURI(path);
            else {
                viewPicture.setImageURI(Uri.fromFile(new File(path)));
            }
            // The position handed to the listener is the one captured when this holder was bound.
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

            // The add icon is loaded once at construction, because bind does nothing for this
            // tile.
            iv_img_add.loadResPic(R.drawable.iv_habi_img_add);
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
     * Host callbacks: onUpdate receives the adapter's current list after a change, while item taps
     * and delete taps receive the item and its bind-time position.
     */
    public interface OnPicturesListener {

        void onUpdate(List<LocalMedia> pics);

        void onItemClick(LocalMedia localMedia, int position);

        void onItemDelete(LocalMedia localMedia, int position);
    }

}
