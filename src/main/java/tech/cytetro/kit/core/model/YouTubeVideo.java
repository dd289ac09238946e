/*
 * Holds a video id, which toString returns, and an etag that Gson fills from the JSON field etag.
 */
package tech.cytetro.kit.core.model;

import com.google.gson.annotations.SerializedName;

public class YouTubeVideo {
    String mVideoId;
    @SerializedName("etag")
    String mEtag;

    public YouTubeVideo(String videoId) {
        mVideoId = videoId;
    }

    @Override
    public String toString() {
        return mVideoId;
    }
}
