/*
 * Exercises the online music page against a local HTTP server that plays the part of the track
 * API. The server is created on the first setUp and kept for later tests because the field is
 * static. Its address reaches the app only through the soundcloud.api.url system property. Every
 * /tracks request has its query string logged to queries, and it gets back whatever answer() last
 * set, or a dropped connection when the status is 0. Each test resets the app singletons, fakes
 * three-minute media, restores the two-track reply, clears the log, then opens the music screen,
 * switches to the online tab and waits for the list to fill.
 */
package vn.mirabex.nightclubstrobelight;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import vn.mirabex.nightclubstrobelight.soundcloud.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The online page against a local server that stands in for the API, pointed at by soundcloud.api.url. */
@RunWith(RobolectricTestRunner.class)
public class MusicOnlineTest {
    /**
     * Two tracks, so a filled list reports 3 adapter rows: titles() skips row 0, and tracks start
     * at row 1.
     */
    private static final String TRACKS = "[{\"id\":1,\"title\":\"Night Drive\",\"user\":{\"username\":\"dj\"},"
            + "\"stream_url\":\"http://127.0.0.1/stream/1\"},{\"id\":2,\"title\":\"Disco Fever\","
            + "\"user\":{\"username\":\"dj\"},\"stream_url\":\"http://127.0.0.1/stream/2\"}]";

    private static HttpServer server;
    /** The queries the server was asked, and its next answer: a status and body, or 0 to drop the connection. */
    private static final List<String> queries = new ArrayList<>();
    /**
     * Volatile because the server's handler reads these on its own thread while the test thread
     * changes them through answer().
     */
    private static volatile int status;
    private static volatile String body;

    @Before
    public void setUp() throws Exception {
        TestHost.resetSingletons();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Set before the server exists so its very first request already gets the default
        // two-track reply.
        answer(200, TRACKS);
        queries.clear();
        if (server == null) {
            int port;
            // Binding port 0 picks a free port; the socket is closed so HttpServer can bind the
            // same port just after.
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/tracks", exchange -> {
                // The handler thread appends while test code reads and clears, so both sides lock
                // on the list.
                synchronized (queries) {
                    queries.add(exchange.getRequestURI().getQuery());
                }
                // Status 0 closes the exchange without headers, so the app sees a network failure
                // rather than an HTTP status.
                if (status == 0) {
                    exchange.close();
                    return;
                }
                // The length is taken from the encoded bytes, not the characters; an empty body
                // passes 0, which HttpServer treats as chunked with nothing written.
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
            // Set only when the server is created, so the app keeps pointing at the one server for
            // every later test.
            System.setProperty("soundcloud.api.url", "http://127.0.0.1:" + port);
        }
    }

    private static void answer(int answerStatus, String answerBody) {
        status = answerStatus;
        body = answerBody;
    }

    private static String lastQuery() {
        synchronized (queries) {
            // Throws if nothing was asked yet, so call it only after a request has been waited
            // for.
            return queries.get(queries.size() - 1);
        }
    }

    private static ListView openOnlinePage(MusicManager music) {
        music.findViewById(R.id.tab_online).performClick();
        // Page 1 is the online page; the tab click has to come first so that its fragment exists.
        return MusicScreenTest.list(music, 1);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            titles.add(((Track) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void recentTracksAreListedAndATappedRowStreams() throws Exception {
        MusicManager music = MusicScreenTest.openMusic().get();
        final ListView list = openOnlinePage(music);
        // The fetch runs in the background, so the test polls until the two tracks appear.
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Night Drive", "Disco Fever"), titles(list));
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        // The default listing asks for tracks created today, formatted yyyy/MM/dd, with limit=100.
        assertTrue(lastQuery(), lastQuery().contains("created_at=" + today) && lastQuery().contains("limit=100"));

        // Row 2 is the second track, Disco Fever, whose stream_url ends in /stream/2.
        list.performItemClick(null, 2, 1);
        TestHost.advance(0);
        assertTrue(music.mMediaPlayer.isPlaying());
        // The player is given the track's stream_url with a client_id query appended.
        assertEquals(DataSource.toDataSource("http://127.0.0.1/stream/2?client_id=YOUR_SOUNDCLOUD_CLIENT_ID"),
                shadowOf(music.mMediaPlayer).getDataSource());
    }

    @Test
    public void theSearchBoxSearchesAndRefreshRepeatsTheSearch() throws Exception {
        MusicManager music = MusicScreenTest.openMusic().get();
        final ListView list = openOnlinePage(music);
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 3);

        // This reply has no user object, so a track without one must still list.
        answer(200, "[{\"id\":2,\"title\":\"Disco Fever\",\"stream_url\":\"http://127.0.0.1/stream/2\"}]");
        ((SearchView) music.findViewById(R.id.search_view)).setQuery("disco", true);
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Disco Fever"), titles(list));
        assertTrue(lastQuery(), lastQuery().contains("q=disco"));

        // Cleared so the check after the refresh can only see the request that the refresh made.
        queries.clear();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) MusicScreenTest.page(music, 1).getView()
                .findViewById(R.id.swipeContainer);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Waits for a request to arrive and for the spinner to stop, so the query is logged before
        // it is checked.
        TestHost.waitUntil(() -> !queries.isEmpty() && !swipe.isRefreshing());
        assertTrue(lastQuery(), lastQuery().contains("q=disco"));
    }

    @Test
    public void serverAndNetworkErrorsShowTheirMessage() throws Exception {
        answer(500, "");
        MusicManager music = MusicScreenTest.openMusic().get();
        openOnlinePage(music);
        TestHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A 500 reply is shown as "Server Error: " followed by the HTTP reason phrase.
        assertEquals("Server Error: Internal Server Error", ShadowToast.getTextOfLatestToast());

        answer(0, null);
        ((SearchView) music.findViewById(R.id.search_view)).setQuery("disco", true);
        // With the connection dropped, the toast text starts with "Network Error: " and the rest
        // is not fixed.
        TestHost.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Network Error: "));
    }

    @Test
    public void theListIsCachedForTheNextOpen() throws Exception {
        ActivityController<MusicManager> controller = MusicScreenTest.openMusic();
        final ListView list = openOnlinePage(controller.get());
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 3);
        // Destroying the screen stores the online list in preferences under LIST_SONG_ONLINE, as
        // JSON holding the titles.
        controller.pause().stop().destroy();
        TestHost.waitUntil(() -> Utils.getString(RuntimeEnvironment.getApplication(),
                Constants.LIST_SONG_ONLINE, "").contains("Disco Fever"));

        // Any request now would fail with 500, so an unchanged request count and the same two
        // titles show that the list came from the cache.
        answer(500, "");
        int asked = queries.size();
        final ListView cached = openOnlinePage(MusicScreenTest.openMusic().get());
        TestHost.waitUntil(() -> cached.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Night Drive", "Disco Fever"), titles(cached));
        assertEquals(asked, queries.size());
    }
}
