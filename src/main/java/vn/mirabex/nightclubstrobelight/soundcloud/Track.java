/*
 * Holds one track as Gson maps it from the JSON response. Each field is bound by its
 * @SerializedName key, so a missing key leaves the field null, or 0 for the int id. Being
 * Serializable, a Track with a non-null user serializes only if User is Serializable too.
 */
package vn.mirabex.nightclubstrobelight.soundcloud;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Track implements Serializable {

    @SerializedName("title")
    private String mTitle;

    @SerializedName("id")
    private int mID;

    @SerializedName("user")
    private User user;

    @SerializedName("stream_url")
    private String mStreamURL;

    @SerializedName("artwork_url")
    private String mArtworkURL;

    @SerializedName("permalink_url")
    private String pageURL;

    public String getTitle() {
        return mTitle;
    }

    public int getID() {
        return mID;
    }

    public String getStreamURL() {
        return mStreamURL;
    }

    public String getArtworkURL() {
        return mArtworkURL;
    }

    public String getPageURL() {
        return pageURL;
    }

    public User getUser() {
        return user;
    }

    /**
     * The only setter; every other field is filled by Gson alone.
     */
    public void setUser(User user) {
        this.user = user;
    }
}
