/*
 * Checks the name details screen against a local registry server started on a free port before
 * each test, with PmlpFetcher.site pointed at it so fetches and the fab link go there. open starts
 * the screen with a NAME extra and polls until the progress bar hides; the tests then read the
 * details text, the fab's outcome and the level labels.
 */
package org.zalronex.asuma.namedays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import namesite.NameRegistryServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    private HttpServer server;

    @Before
    public void startRegistry() throws Exception {
        // Port 0 lets the system pick a free port, and the chosen one is read back to build the
        // site URL.
        server = NameRegistryServer.start(0);
        PmlpFetcher.site = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopRegistry() {
        server.stop(0);
    }

    /** Opens DetailsActivity as a search result click does and waits for the fetch. */
    private DetailsActivity open(String name) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("NAME", name);
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        // Up to 100 rounds of 50 ms, about 5 s: the sleep lets the background fetch finish, and
        // idle delivers its result to the main thread.
        for (int i = 0; i < 100 && activity.progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(name, activity.getSupportActionBar().getTitle());
        return activity;
    }

    @Test
    public void registeredNameShowsCountLevelAndDetailsAndFabOpensTheLink() throws Exception {
        DetailsActivity activity = open("Anna");
        String content = activity.detailsView.getText().toString();
        assertTrue(content, content.contains("21874"));
        assertTrue(content, content.contains(activity.getString(R.string.Level1)));
        assertTrue(content, content.contains("A name of Hebrew origin meaning grace"));

        activity.findViewById(R.id.fab).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The opened link is built on the same site base.
        assertEquals(PmlpFetcher.site + "/details.php?id=0", view.getDataString());
    }

    @Test
    public void unknownNameShowsDataErrorAndFabOnlyASnackbar() throws Exception {
        DetailsActivity activity = open("Qwerty");
        assertEquals(activity.getString(R.string.details_data_error), activity.detailsView.getText().toString());

        activity.findViewById(R.id.fab).performClick();
        // Idle lets the snackbar appear before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.details_no_data_available), snackbar.getText().toString());
    }

    @Test
    public void levelLabelsRiseAtStrictThresholds() {
        // Created but not set up; getLevelLabel is called directly on it.
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class).get();
        // Boundaries are strict: 100 stays Level6 while 101 is Level5, and 1000 stays Level5 while
        // 1001 is Level4; each of the other counts gives the next label up.
        int[] counts = {100, 101, 1001, 2501, 9001, 19001};
        int[] labels = {R.string.Level6, R.string.Level5, R.string.Level4, R.string.Level3, R.string.Level2, R.string.Level1};
        for (int i = 0; i < counts.length; i++)
            assertEquals(activity.getString(labels[i]), activity.getLevelLabel(counts[i]));
        assertEquals(activity.getString(R.string.Level5), activity.getLevelLabel(1000));
    }
}
