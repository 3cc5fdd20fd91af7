/*
 * Builds one Retrofit client at class load and hands out the single Service proxy made from it.
 * The client uses 30-second connect and read timeouts and Gson conversion. The base URL is read
 * from the system property only once, so the property must be set before the class is first used.
 */
package vn.mirabex.nightclubstrobelight.soundcloud;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SoundCloud {

    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(30,
            TimeUnit.SECONDS).connectTimeout(30, TimeUnit.SECONDS).build();

    // The system property soundcloud.api.url, when set, points the calls at another server, such
    // as stubs/server/SoundCloudServer.java on http://127.0.0.1:PORT.
    private static final Retrofit RETROFIT = new Retrofit.Builder().client(okHttpClient)
            .baseUrl(System.getProperty("soundcloud.api.url", Config.SOUNDCLOUD_API_URL))
            .addConverterFactory(GsonConverterFactory.create()).build();

    private static final Service SERVICE = RETROFIT.create(Service.class);


    /**
     * Every caller gets the same proxy and so shares one OkHttpClient and its connections.
     */
    public static Service getService() {
        return SERVICE;
    }
}
