/*
 * Shared string keys: a licence key, the remove-ads purchase item id, and names for first use,
 * sound, flash, disco, music folder, song lists, ad display time, background, highlight bar,
 * purchase status and version values.
 */
package vn.mirabex.nightclubstrobelight;

public interface Constants {
    String LICENSE_KEY = "YOUR_LICENSE_KEY";
    String REMOVEADS_ITEM_ID = "vn.mirabex.nightclubstrobelight.removeads";
    String FIRST_USE = "firstuse";
    String STATE_SOUND = "stateSound";
    String STATE_SOUND_GUIDE = "stateSoundGuide";
    String FOLDER_MUSIC = "folderMusic";
    String LIST_SONG_OFFLINE = "LIST_SONG_OFFLINE";
    String LIST_SONG_ONLINE = "LIST_SONG_ONLINE";
    String STATE_FLASH = "stateFlash";
    String TIME_DISPLAY_ADS = "timeDislpayAds";
    String VALUE_BACKGROUND = "valueBackgroundType";
    String VALUE_HIGHLIGHT_BAR = "valueHighLightBar";
    String STATE_DISCO = "stateDisco";
    String GOT_MUSIC_GUIDE = "GOT_MUSIC_GUIDE";
    String HAS_PURCHASE = "HAS_PURCHASE";
    String VERSION = "UPGRADE_VERSION";

}
