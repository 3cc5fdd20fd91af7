package vn.mirabex.nightclubstrobelight.soundcloud;

public interface Config {

    String APP_NAME = "MP3 Music Downloader";
    String APP_NAME_SHORT = "MusicDownloader";

    // Sound Cloud Client ID
    String CLIENT_ID = "YOUR_SOUNDCLOUD_CLIENT_ID";

    // URL for Sound Cloud API
    String SOUNDCLOUD_API_URL = "https://api.soundcloud.com";

    // URL for CC Mixter API
    String CCMIXTER_API_URL = "http://ccmixter.org/api/";
}
