package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import apistub.ApiStub;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.onlinemp3.MainActivity;
import com.vpapps.onlinemp3.PlayerService;
import com.vpapps.utils.ApiClient;
import com.vpapps.utils.AppConfig;
import com.vpapps.utils.BusProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the screen tests share: the API stand-in, a fresh app state, MainActivity, and a finger
 * that waits for the background tasks, finds what is shown, taps rows and types searches.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiStub stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = ApiStub.start(0, Paths.get("stubs/api/catalogue.tsv"));
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void freshState() {
        AppConfig.baseUrl = stub.url();
        AppConfig.playQueue.clear();
        AppConfig.playPosition = 0;
        AppConfig.addedFrom = "";
        AppConfig.searchQuery = "";
        AppConfig.albums.clear();
        PlayerService.playing = null;
        BusProvider.getInstance().removeAllStickyEvents();
    }

    /** MainActivity with the dashboard's Home loaded. */
    protected MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> shown(activity, R.id.ll_home) != null);
        return activity;
    }

    /** Idles the main looper while background tasks answer, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            LockSupport.parkNanos(10_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The shown view with this id, in the topmost screen that has one, or null. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T shown(Activity activity, int id) {
        return (T) find(activity.getWindow().getDecorView(), id);
    }

    private static View find(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.getId() == id ? view : null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) shown(activity, id)).getText().toString();
    }

    /** Taps the row at this adapter position, as a finger does. */
    protected static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The search field of the shown screen's options menu. */
    protected static SearchView searchView(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setIconified(false);
        return searchView;
    }

    /** Cuts the network: MusicHelper then sees no connection. */
    protected static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** How a server of the test's own answers a request body. */
    protected interface Reply {
        byte[] to(byte[] body) throws IOException;
    }

    /** Points the app at a server of the test's own that answers every request so; stop it when done. */
    protected static HttpServer serve(Reply reply) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] answer = reply.to(exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        AppConfig.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        return server;
    }

    /** A server that refuses every request with the unauthorised status "-1" and this message. */
    protected static HttpServer refusingServer(String message) throws IOException {
        return serve(body -> ("{\"ONLINE_MP3\":[{\"success\":\"-1\",\"msg\":\"" + message + "\"}]}")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** A server in front of the API stand-in that notes the page of each request it passes on. */
    protected static HttpServer relay(List<String> pages) throws IOException {
        return serve(body -> {
            pages.add(pageOf(body));
            return forward(body);
        });
    }

    private static String pageOf(byte[] body) {
        return new String(body, StandardCharsets.UTF_8).replaceAll(".*page=(\\d+).*", "$1");
    }

    private static byte[] forward(byte[] body) throws IOException {
        return ApiClient.post(stub.url(), RequestBody.create(body,
                MediaType.parse("application/x-www-form-urlencoded"))).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Opens a paged list through a relay that cuts the network as page 1 is asked for, so the next
     * page's load finds none; then, back online, scrolls up and to the end again until page 2 is
     * asked for: a load-more that found no network does not end the paging.
     */
    protected static void asksPageTwoAfterAnOfflineLoadMore(Activity a, Runnable open, int id) throws IOException {
        ConnectivityManager manager = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = manager.getActiveNetworkInfo();
        List<String> pages = new CopyOnWriteArrayList<>();
        HttpServer relay = serve(body -> {
            pages.add(pageOf(body));
            if (pageOf(body).equals("1")) {
                offline();
            }
            return forward(body);
        });
        open.run();
        waitUntil(() -> shown(a, id) != null && ((RecyclerView) shown(a, id)).getAdapter() != null);
        RecyclerView list = shown(a, id);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> true);
        shadowOf(manager).setActiveNetworkInfo(on);
        list.scrollBy(0, -5000);
        waitUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return pages.contains("2");
        });
        relay.stop(0);
    }

    /** The next service start the app asked for, or null. */
    protected static Intent startedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }
}
