package jalvomex.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import jalvomex.audiovideomixer.Activities.AddAudioActivity;
import jalvomex.audiovideomixer.Activities.MainActivity;
import jalvomex.audiovideomixer.utils.MediaHelper;

/** Starts the launcher with a fresh output folder and opens the screens the way it does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String MEDIA = "src/test/resources/media/", VIDEO = new File(MEDIA + "video.mp4").getAbsolutePath();
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    MainActivity main;

    @Before
    public void startApp() {
        MediaHelper.outputRoot = storage.getRoot() + "/";
        MediaHelper.selectedVideoPath = MediaHelper.selectedAudioPath = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Builds the activity that was started last, checking its class. */
    <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Answers the last request for a result with RESULT_OK and the data. */
    void answer(Activity from, Uri data) {
        ShadowActivity shadow = shadowOf(from);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(data));
    }

    /** Select Video on the start with the 6 s test video; the mixer opens and its player is prepared. */
    AddAudioActivity openMixer() throws Exception {
        main.findViewById(R.id.btnSelectVideo).performClick();
        answer(main, Uri.fromFile(new File(VIDEO)));
        AddAudioActivity mixer = open(AddAudioActivity.class);
        VideoView video = mixer.findViewById(R.id.vvVideoView1);
        shadowOf(video).setDuration(6000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(6000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(VIDEO);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        return mixer;
    }

    /** Drags on the trim bar between two times of the video, as shares of the bar's width. */
    static void drag(Activity mixer, int fromMs, int toMs) {
        android.view.View trim = mixer.findViewById(R.id.seek_bar_trim1);
        trim.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, trim.getWidth() * fromMs / 6000f, 5, 0));
        trim.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, trim.getWidth() * toMs / 6000f, 5, 0));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
