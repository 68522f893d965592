// Stand-in for the unpublished com.example.matisse media picker: one picked (or remote) picture
// or video. type 1 = video, 2 = image.
package com.example.matisse.matisse.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.matisse.matisse.MimeType;

public class LocalMedia implements Parcelable {
    public String path;
    public String thumbnailPath;
    public String mimeType;
    public int type;
    public int width;
    public int height;
    public long duration;
    public long id;
    public long imgId;
    public String md5;
    public int socializeStatus;

    public LocalMedia() {
    }

    /** The server's id of the uploaded file. */
    public long getFileId() {
        return id;
    }

    /** Size of the local file in bytes; 0 when there is none. */
    public long getSize() {
        return path == null ? 0 : new java.io.File(path).length();
    }

    public boolean isGif() {
        return MimeType.GIF.mMimeTypeName.equals(mimeType);
    }

    protected LocalMedia(Parcel in) {
        path = in.readString();
        thumbnailPath = in.readString();
        mimeType = in.readString();
        type = in.readInt();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
        id = in.readLong();
        imgId = in.readLong();
        md5 = in.readString();
        socializeStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(thumbnailPath);
        dest.writeString(mimeType);
        dest.writeInt(type);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
        dest.writeLong(id);
        dest.writeLong(imgId);
        dest.writeString(md5);
        dest.writeInt(socializeStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
