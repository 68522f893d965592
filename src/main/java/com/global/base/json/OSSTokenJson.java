/*
 * Gson model for upload credentials. The SerializedName annotations map short JSON keys onto
 * readable fields, with a directory and a bucket for video and another pair for images.
 */
package com.global.base.json;

import com.google.gson.annotations.SerializedName;

public class OSSTokenJson {
    @SerializedName("apptoken")
    public String token;
    @SerializedName("endpoint")
    public String endpoint;
    @SerializedName("videodir")
    public String videoDir;
    @SerializedName("videobuck")
    public String videoBucket;
    @SerializedName("imgdir")
    public String imageDir;
    @SerializedName("imgbuck")
    public String imageBucket;

    public OSSTokenJson() {
    }
}
