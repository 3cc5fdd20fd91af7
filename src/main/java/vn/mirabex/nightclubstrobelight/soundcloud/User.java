package vn.mirabex.nightclubstrobelight.soundcloud;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The uploader of a Track, as the API's user object names it.
 */
public class User implements Serializable {

    @SerializedName("username")
    private String mUsername;

    public String getUsername() {
        return mUsername;
    }
}
