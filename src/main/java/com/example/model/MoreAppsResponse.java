/*
 * Gson maps the JSON reply into this shape: one image path and a list of app entries, each with an
 * image URL and a link.
 */
package com.example.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MoreAppsResponse {

    @SerializedName("getmore_image_path")
    @Expose
    public String moreImagePath;

    @SerializedName("data")
    @Expose
    public ArrayList<AppLink> items = null;

    public final class AppLink {

        @SerializedName("Img_url")
        @Expose
        public String imageUrl;

        @SerializedName("Link")
        @Expose
        public String link;
    }
}
