/*
 * Media sources with stable integer ids; fromId returns OFFLINE for any unknown id.
 */
package vn.mirabex.nightclubstrobelight.media;

public enum STATE {
    OFFLINE(0),
    SOUNDCLOUD(1);

    private int mValue;
    STATE(int value) {
        mValue = value;
    }


    public int id() {
        return mValue;
    }
    public static STATE fromId(int id) {
        for(STATE type : values()) {
            if(type.mValue == id) {
                return type;
            }
        }
        return OFFLINE;
    }
}
