/*
 * Declares two Retrofit GET calls on the tracks endpoint; each puts the Config client id in the
 * path, adds its arguments as query parameters and returns the converted Track list.
 */
package vn.mirabex.nightclubstrobelight.soundcloud;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface Service {

    @GET("/tracks?client_id=" + Config.CLIENT_ID)
    Call<List<Track>> getRecentTracks(@Query("created_at") String createdAt, @Query("limit") int limit);

    @GET("/tracks?client_id=" + Config.CLIENT_ID)
    Call<List<Track>> getTracksByQuery(@Query("q") String query, @Query("limit") int limit);
}
