package vn.mirabex.nightclubstrobelight.soundcloud;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The uploader of a Track; Gson fills it from the API's user object.
 */
public class User implements Serializable {

    @SerializedName("username")
    private String mUsername;
}
