/*
 * Checks the saved-mixes screen that the My Videos button opens. One test puts two mp4 files in
 * the output folder, then checks the list rows, the view intent a tap starts, and the toast shown
 * when no player app exists. The other test checks the empty-state message for a missing folder
 * and then for an empty one.
 */
package jalvomex.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import jalvomex.audiovideomixer.Activities.SaveVideoActivity;
import jalvomex.audiovideomixer.utils.MediaHelper;

public class SavedVideosTest extends AppTest {

    /**
     * Clicks My Videos on the main screen and returns the list activity that the click started, so
     * each call gives a fresh list activity.
     */
    private SaveVideoActivity openList() {
        main.findViewById(R.id.btnMyVideos).performClick();
        return open(SaveVideoActivity.class);
    }

    @Test
    public void listShowsEachMixAndATapOpensIt() throws Exception {
        File folder = new File(MediaHelper.outputRoot + MediaHelper.folderName);
        folder.mkdirs();
        File second = new File(folder, "Mix_2.mp4");
        second.createNewFile();
        new File(folder, "Mix_1.mp4").createNewFile();
        SaveVideoActivity list = openList();
        assertEquals(View.GONE, list.findViewById(R.id.novideotext).getVisibility());
        ListView videos = list.findViewById(R.id.lstfavouriteVideo);
        assertEquals(2, videos.getAdapter().getCount());
        // Mix_2.mp4 is expected at position 1, after Mix_1.mp4, even though it was created first.
        assertEquals("Mix_2.mp4", ((TextView) videos.getAdapter().getView(1, null, videos)).getText().toString());

        shadowOf(videos).performItemClick(1);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(second.getPath()), view.getData());
        assertEquals("video/*", view.getType());
        // With activity checking on, starting an intent that no activity handles throws
        // ActivityNotFoundException, so the next tap is expected to end in the toast.
        shadowOf(list.getApplication()).checkActivities(true);
        shadowOf(videos).performItemClick(0);
        assertEquals("No app to play the video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingOrEmptyFolderShowsTheMessage() {
        SaveVideoActivity list = openList();
        assertEquals(View.VISIBLE, list.findViewById(R.id.novideotext).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.lstfavouriteVideo).getVisibility());
        // The second open sees a folder that exists but is empty, and it must show the same
        // message.
        new File(MediaHelper.outputRoot + MediaHelper.folderName).mkdirs();
        assertEquals(View.VISIBLE, openList().findViewById(R.id.novideotext).getVisibility());
    }
}
