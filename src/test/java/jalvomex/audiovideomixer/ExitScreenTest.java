/*
 * Runs the exit screen against a local HTTP server. The server answers every path with the file at
 * that path under stubs/feed, using a status the test chooses, and ApiClient is pointed at it
 * through the api.base.url property. The tests cover three cases: a grid filled from a 200 answer
 * along with its item click, an empty grid after a 500, and a hidden card with no request sent
 * when there is no network.
 */
package jalvomex.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import jalvomex.audiovideomixer.Activities.Last_activity;

/** The exit screen against the feed stand-in, stubs/feed, served on a free loopback port. */
public class ExitScreenTest extends AppTest {

    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Volatile because the server's own thread reads it while the test thread sets it.
     */
    private volatile int status = 200;

    @Before
    public void serveFeed() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(Paths.get("stubs/feed" + exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counted only after the response is sent and closed, so a nonzero count means the
            // answer has already gone out.
            requests.incrementAndGet();
        });
        server.start();
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopFeed() {
        server.stop(0);
        // Cleared so that later tests get ApiClient's default address again.
        System.clearProperty("api.base.url");
    }

    /** Back on the start opens the exit screen; its fetch gets up to 5 s to be answered and shown. */
    private Last_activity openExit() throws Exception {
        main.onBackPressed();
        Last_activity exit = open(Last_activity.class);
        GridView grid = exit.findViewById(R.id.grid_More_Apps);
        // Polls up to 250 × 20 ms = 5 s until the grid has an adapter. Once a request has been
        // answered, it stops after round 10 (about 200 ms), so an error answer does not cost the
        // full wait.
        for (int i = 0; i < 250 && grid.getAdapter() == null && (requests.get() == 0 || i < 10); i++) {
            Thread.sleep(20);
            idle();
        }
        return exit;
    }

    @Test
    public void gridShowsTheFeedsAppsAndATapOpensTheLink() throws Exception {
        Last_activity exit = openExit();
        GridView grid = exit.findViewById(R.id.grid_More_Apps);
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Photo Frames", ((TextView) cell.findViewById(R.id.txtAppName)).getText().toString());
        grid.performItemClick(cell, 1, 1);
        Intent view = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://details?id=jalvomex.photoframes"), view.getData());

        // From here on, Robolectric only starts intents that some installed activity can resolve,
        // so the same click now fails and shows the toast.
        shadowOf(exit.getApplication()).checkActivities(true);
        grid.performItemClick(cell, 1, 1);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorAnswerLeavesTheGridEmpty() throws Exception {
        status = 500;
        Last_activity exit = openExit();
        assertEquals(1, requests.get());
        assertNull(((GridView) exit.findViewById(R.id.grid_More_Apps)).getAdapter());
    }

    @Test
    public void withoutNetworkTheCardHidesAndOnlyTheButtonsClose() throws Exception {
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.onBackPressed();
        Last_activity exit = open(Last_activity.class);
        assertEquals(View.GONE, exit.findViewById(R.id.cardviewGrid).getVisibility());
        exit.onBackPressed();
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.btnNo).performClick();
        assertTrue(exit.isFinishing());
        // A cancelled result, which MainActivity ignores, so the start screen stays open.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
        assertEquals(0, requests.get());
    }
}
