/*
 * Runs the AsyncTasks of app.tasks against the server whose address stub reports, with request
 * bodies built by MusicHelper.buildRequest. Every callback appends what it receives to the shared
 * got list, and run executes a task and waits until got is non-empty. Because of that, each test
 * clears got between runs and reads results by index. Setting AppConfig.baseUrl to a local port
 * with nothing listening makes the connection fail, and the tasks report that as success 0.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import app.AppTestBase;
import app.callbacks.AlbumLoadCallback;
import app.callbacks.ArtistSearchCallback;
import app.callbacks.PlaylistCallback;
import app.callbacks.SearchCallback;
import app.listeners.CategoriesCallback;
import app.listeners.HomeLoadListener;
import app.listeners.SongsCallback;
import app.models.Album;
import app.models.Artist;
import app.models.Banner;
import app.models.Category;
import app.models.ServerPlaylist;
import app.models.Song;
import app.music.interfaces.StatusCallback;

import com.vpapps.utils.AppConfig;
import com.vpapps.utils.MusicHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.RequestBody;

import org.junit.Test;

/**
 * The network tasks against the API stand-in, each with a request built by MusicHelper as the
 * screens build it.
 */
public class TasksTest extends AppTestBase {

    /** What the last callback received, in order. */
    private final List<Object> got = new ArrayList<>();

    /** A request with the method, page and the leading fields given (cat_id, artist_id, search_text, search_type). */
    static RequestBody request(String method, int page, String... fields) {
        // copyOf pads the given fields with nulls up to the fifteen that buildRequest takes, and
        // each null then becomes an empty string. For example, request("song_search", 1, "", "",
        // "lo%20fi") puts the search text in f[2] and leaves f[3] to f[14] empty.
        String[] f = Arrays.copyOf(fields, 15);
        for (int i = 0; i < f.length; i++) {
            f[i] = f[i] == null ? "" : f[i];
        }
        // The helper is built with two nulls because only its request building is used here, and
        // the last argument is passed as null.
        return new MusicHelper(null, null).buildRequest(method, page, f[0], f[1], f[2], f[3], f[4],
                f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13], f[14], null);
    }

    /** Runs the task and idles the main looper until its callback has answered. */
    private void run(AsyncTask<String, String, String> task) {
        task.execute();
        // The callback is the only thing that fills got, so the wait ends once the task has
        // answered and the asserts never read an empty list.
        waitUntil(() -> !got.isEmpty());
    }

    private SongsCallback songs() {
        return new SongsCallback() {
            public void onStart() {
            }

            public void onEnd(String success, String status, String message, ArrayList<Song> songs) {
                // Stores success, status, message and songs as got indices 0 to 3.
                got.addAll(Arrays.asList(success, status, message, songs));
            }
        };
    }

    private StatusCallback status() {
        return new StatusCallback() {
            public void onLoadStart() {
            }

            public void onLoadResult(String result, String status, String message) {
                // Stores result, status and message as got indices 0 to 2.
                got.addAll(Arrays.asList(result, status, message));
            }
        };
    }

    @Test
    public void songsTaskPagesLatestAndEndsWithAnEmptyPage() throws Exception {
        run(new SongsTask(songs(), request("latest", 1)));
        assertEquals("1", got.get(0));
        ArrayList<Song> first = (ArrayList<Song>) got.get(3);
        assertEquals(10, first.size());
        // Each song URL must begin with the server address followed by media/.
        assertTrue(first.get(0).getUrl().startsWith(stub.url() + "media/"));

        got.clear();
        run(new SongsTask(songs(), request("latest", 2)));
        ArrayList<Song> second = (ArrayList<Song>) got.get(3);
        assertEquals(10, second.size());
        // Page 2 has to start with a different song than page 1, so the page number really changes
        // the reply.
        assertTrue(!second.get(0).getId().equals(first.get(0).getId()));

        got.clear();
        // Page 9 lies past the data. It gives success 1, status 0, an empty message and no songs,
        // which is the empty page that ends paging.
        run(new SongsTask(songs(), request("latest", 9)));
        assertEquals(Arrays.asList("1", "0", ""), got.subList(0, 3));
        assertEquals(0, ((ArrayList<Song>) got.get(3)).size());
    }

    @Test
    public void songsTaskReadsAStatusEntryInsteadOfSongs() throws Exception {
        // An unknown method still yields success 1, but with status 0, the method named in the
        // message, and an empty list.
        run(new SongsTask(songs(), request("no_such_method", 1)));
        assertEquals("1", got.get(0));
        assertEquals("0", got.get(1));
        assertTrue(((String) got.get(2)).contains("no_such_method"));
        assertEquals(0, ((ArrayList<Song>) got.get(3)).size());
    }

    @Test
    public void songsTaskWithoutAServerAnswersZero() throws Exception {
        // With nothing listening, success reads 0.
        AppConfig.baseUrl = "http://localhost:1/";
        run(new SongsTask(songs(), request("latest", 1)));
        assertEquals("0", got.get(0));
    }

    @Test
    public void playlistTaskListsServerPlaylists() throws Exception {
        run(new PlaylistTask(new PlaylistCallback() {
            public void onStart() {
            }

            public void onEnd(String success, String status, String message, ArrayList<ServerPlaylist> list) {
                // Only success and the list are kept, so they sit at got indices 0 and 1.
                got.addAll(Arrays.asList(success, list));
            }
        }, request("playlist", 1)));
        assertEquals("1", got.get(0));
        assertEquals(10, ((ArrayList<?>) got.get(1)).size());
    }

    @Test
    public void searchTaskSplitsTheReplyAndEncodesThumbnailSpaces() throws Exception {
        SearchCallback callback = new SearchCallback() {
            public void onStart() {
            }

            public void onEnd(String success, ArrayList<Song> s, ArrayList<Artist> ar, ArrayList<Album> al) {
                got.addAll(Arrays.asList(success, s, ar, al));
            }
        };
        // The search text travels in the third field, already URL-encoded, and a search with hits
        // must fill the artist list at index 2.
        run(new SearchTask(callback, request("song_search", 1, "", "", "lo%20fi")));
        assertEquals("1", got.get(0));
        assertTrue(((ArrayList<?>) got.get(2)).size() > 0);

        got.clear();
        run(new SearchTask(callback, request("song_search", 1, "", "", "")));
        boolean encoded = false;
        for (Song song : (ArrayList<Song>) got.get(1)) {
            // An empty search returns songs, and at least one big image URL must carry %20 with no
            // literal space.
            encoded |= song.getImageBig().contains("%20") && !song.getImageBig().contains(" ");
        }
        assertTrue(encoded);

        got.clear();
        // Sending latest to SearchTask yields success 0.
        run(new SearchTask(callback, request("latest", 1)));
        assertEquals("0", got.get(0));
    }

    @Test
    public void statusTasksHandBackSuccessAndMessage() throws Exception {
        // The seventh field holds the song id. With id 1 the download is counted; with 999
        // UpdateStatusTask gets status 0 and Song not found.
        run(new StatusTask(status(), request("song_download", 1, "", "", "", "", "", "", "1")));
        assertEquals(Arrays.asList("1", "1", "Download counted"), got);

        got.clear();
        run(new UpdateStatusTask(status(), request("song_download", 1, "", "", "", "", "", "", "999")));
        assertEquals(Arrays.asList("1", "0", "Song not found"), got);

        got.clear();
        AppConfig.baseUrl = "http://localhost:1/";
        run(new StatusTask(status(), request("song_download", 1)));
        // With no server, result and status are both 0 and the message is empty.
        assertEquals(Arrays.asList("0", "0", ""), got);
    }

    @Test
    public void homeLoadTaskFillsEverySection() throws Exception {
        run(new HomeLoadTask(new HomeLoadListener() {
            public void onStart() {
            }

            public void onEnd(String status, ArrayList<Banner> bn, ArrayList<Album> al,
                              ArrayList<Artist> ar, ArrayList<Song> tr) {
                got.addAll(Arrays.asList(status, bn, al, ar, tr));
            }
        }, request("home", 0)));
        assertEquals("1", got.get(0));
        ArrayList<Banner> banners = (ArrayList<Banner>) got.get(1);
        // Three banners are expected, the first with songs. Indices 2 to 4 hold albums, artists
        // and songs, and each must be non-empty.
        assertEquals(3, banners.size());
        assertTrue(banners.get(0).getSongs().size() > 0);
        for (int i = 2; i < 5; i++) {
            assertTrue(((ArrayList<?>) got.get(i)).size() > 0);
        }
    }

    @Test
    public void albumListTaskServesAllAlbumsAnArtistsAndASearch() throws Exception {
        AlbumLoadCallback callback = new AlbumLoadCallback() {
            public void onStart() {
            }

            public void onEnd(String success, String status, String message, ArrayList<Album> albums) {
                got.addAll(Arrays.asList(success, albums));
            }
        };
        // Page 2 of album_list holds two albums.
        run(new AlbumListTask(callback, request("album_list", 2)));
        assertEquals("1", got.get(0));
        assertEquals(2, ((ArrayList<?>) got.get(1)).size());

        got.clear();
        // The second field carries the artist id.
        run(new AlbumListTask(callback, request("artist_album_list", 1, "", "1")));
        assertTrue(((ArrayList<?>) got.get(1)).size() > 0);

        got.clear();
        // The fourth field names the search type album. zzzz matches nothing, yet success stays 1
        // with an empty list.
        run(new AlbumListTask(callback, request("song_search", 1, "", "", "zzzz", "album")));
        assertEquals("1", got.get(0));
        assertEquals(0, ((ArrayList<?>) got.get(1)).size());
    }

    @Test
    public void artistSearchTaskListsArtists() throws Exception {
        run(new ArtistSearchTask(new ArtistSearchCallback() {
            public void onStart() {
            }

            public void onResult(String success, String status, String message, ArrayList<Artist> artists) {
                got.addAll(Arrays.asList(success, artists));
            }
        }, request("artist_list", 1)));
        assertEquals("1", got.get(0));
        assertEquals(10, ((ArrayList<?>) got.get(1)).size());
    }

    @Test
    public void categoriesTaskListsCategories() throws Exception {
        run(new CategoriesTask(new CategoriesCallback() {
            public void onStart() {
            }

            public void onEnd(String success, String status, String message, ArrayList<Category> categories) {
                got.addAll(Arrays.asList(success, categories));
            }
        }, request("cat_list", 1)));
        assertEquals("1", got.get(0));
        // The first category listed must be Ambient.
        assertEquals("Ambient", ((ArrayList<Category>) got.get(1)).get(0).getName());
    }
}
