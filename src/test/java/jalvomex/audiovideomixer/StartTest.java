/*
 * Walks the main screen from start to exit. The select button must request a pick from external
 * video media, and the mixer then shows the chosen video's name and path. My Videos opens the
 * list. With no active network, the back button leads to the exit screen, and its Yes closes both
 * that screen and the main screen.
 */
package jalvomex.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.widget.VideoView;

import org.junit.Test;

import jalvomex.audiovideomixer.Activities.AddAudioActivity;
import jalvomex.audiovideomixer.Activities.Last_activity;
import jalvomex.audiovideomixer.Activities.SaveVideoActivity;

public class StartTest extends AppTest {

    @Test
    public void startPicksAVideoListsTheMixesAndExitsOnYes() throws Exception {
        main.findViewById(R.id.btnSelectVideo).performClick();
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, request.getData());
        AddAudioActivity mixer = openMixer();
        assertEquals("video.mp4", text(mixer, R.id.videoname));
        assertEquals(VIDEO, shadowOf((VideoView) mixer.findViewById(R.id.vvVideoView1)).getVideoPath());

        main.findViewById(R.id.btnMyVideos).performClick();
        open(SaveVideoActivity.class);

        // The network is cleared before the back press, and the exit screen is expected to open
        // next.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.onBackPressed();
        Last_activity exit = open(Last_activity.class);
        exit.findViewById(R.id.btnYes).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        // Main must stay open until the exit screen's result comes back; answer delivers that
        // result with null data, and only then does main finish.
        assertFalse(main.isFinishing());
        answer(main, null);
        assertTrue(main.isFinishing());
    }
}
