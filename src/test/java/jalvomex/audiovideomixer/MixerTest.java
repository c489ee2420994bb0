/*
 * Drives the mixer from the start screen. It mixes a trimmed range with an MP3 and an M4A sound
 * and checks the written file's tracks and length. It also checks the toasts when video, audio or
 * a long enough range is missing, the trim bar's clamping, playback stopping at the trim end, and
 * picking audio by file or by content URI.
 */
package jalvomex.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import jalvomex.audiovideomixer.Activities.AddAudioActivity;
import jalvomex.audiovideomixer.Activities.SaveVideoActivity;
import jalvomex.audiovideomixer.utils.MediaHelper;

public class MixerTest extends AppTest {

    @Test
    public void mixWritesTheRangeWithMp3OrM4aSound() throws Exception {
        // Each round expects exactly one mix in the folder, so the file is deleted at the end of
        // the round.
        for (String audio : new String[]{"audio.mp3", "audio.m4a"}) {
            AddAudioActivity mixer = openMixer();
            mixer.findViewById(R.id.btnAddAudio).performClick();
            answer(mixer, Uri.fromFile(new File(MEDIA + audio)));
            if (audio.endsWith(".m4a")) {
                // Closed and opened with a video again: the audio picked before is mixed in.
                mixer.findViewById(R.id.layreplaceVideo).performClick();
                // The audio picked earlier survives the close because it lives in MediaHelper's
                // static fields, not in the activity.
                assertTrue(mixer.isFinishing());
                mixer = openMixer();
            }
            // Sets the right end near 4500 ms, then the left end near 1500 ms.
            drag(mixer, 0, 4500);
            drag(mixer, 0, 1500);
            mixer.findViewById(R.id.btnMute).performClick();
            // Polls up to 200 × 50 ms = 10 s, idling the main looper each round, until the mixer
            // finishes.
            for (int i = 0; i < 200 && !mixer.isFinishing(); i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals(Activity.RESULT_OK, shadowOf(mixer).getResultCode());
            File[] mixes = new File(MediaHelper.outputRoot + MediaHelper.folderName).listFiles();
            assertEquals(1, mixes.length);
            assertTrue(mixes[0].getName().matches("Mix_[0-9_]+\\.mp4"));
            // The mix must also have been handed to the media scanner.
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mixes[0].getPath()));
            List<Track> tracks = MovieCreator.build(mixes[0].getPath()).getTracks();
            assertEquals("vide", tracks.get(0).getHandler());
            assertEquals("soun", tracks.get(1).getHandler());
            // A track's length is the sum of its sample durations over its timescale. For example,
            // 90 samples of 1000 at timescale 30000 give 3 s.
            for (Track track : tracks) {
                double seconds = 0;
                for (long duration : track.getSampleDurations()) {
                    seconds += duration / (double) track.getTrackMetaData().getTimescale();
                }
                // 00:01 to 00:04 of the video.
                assertEquals(audio, 3, seconds, 0.1);
            }
            mixes[0].delete();
            // Answers main's MIX request with OK, which makes main open SaveVideoActivity. open
            // checks that activity and consumes the start before the next round.
            answer(main, null);
            open(SaveVideoActivity.class);
        }
    }

    @Test
    public void mixRefusesWithoutVideoAudioOrASecond() throws Exception {
        // Built directly, with no video selected, since startApp cleared selectedVideoPath.
        AddAudioActivity noVideo = Robolectric.buildActivity(AddAudioActivity.class).setup().get();
        assertEquals("", text(noVideo, R.id.videoname));
        noVideo.findViewById(R.id.btnMute).performClick();
        assertEquals("Select video ..", ShadowToast.getTextOfLatestToast());
        AddAudioActivity mixer = openMixer();
        mixer.findViewById(R.id.btnMute).performClick();
        assertEquals("Select Audio ..", ShadowToast.getTextOfLatestToast());
        mixer.findViewById(R.id.btnAddAudio).performClick();
        answer(mixer, Uri.fromFile(new File(MEDIA + "audio.mp3")));
        // With the trim bar not yet dragged, the range is refused for being under a second.
        mixer.findViewById(R.id.btnMute).performClick();
        assertEquals("Select atleast 1 sec..", ShadowToast.getTextOfLatestToast());
        assertFalse(mixer.isFinishing());
        mixer.findViewById(R.id.back).performClick();
        assertTrue(mixer.isFinishing());
    }

    @Test
    public void trimKeepsTheMinGapInsideTheVideo() throws Exception {
        AddAudioActivity mixer = openMixer();
        // Drag positions are shares of the view width, while the bar maps x inside its thumb
        // insets, so each drag lands near the given time rather than exactly on it. The values
        // 9000 and -1000 clamp to 6000 and 0.
        drag(mixer, 0, 9000);
        assertEquals("00:06", text(mixer, R.id.tvmaxduration1));
        drag(mixer, 0, 9000);
        // The left thumb stops a ninetieth of the length (66 ms) before the right one.
        assertEquals("00:05", text(mixer, R.id.tvminduration1));
        assertEquals("00:00", text(mixer, R.id.setduration));
        // Pressed near 5000 ms, the left thumb at 5934 is nearer than the right one at 6000. So
        // the left thumb moves and clamps to 0, giving a 6 s range.
        drag(mixer, 5000, -1000);
        assertEquals("00:06", text(mixer, R.id.setduration));
        // Pressed at 6000, the right thumb is nearer. Dragged to 0, it stops 66 ms above the left
        // thumb, which shows as 00:00.
        drag(mixer, 6000, 0);
        assertEquals("00:00", text(mixer, R.id.tvmaxduration1));
    }

    @Test
    public void playStopsAtTheTrimEndAndTheSeekBarSeeks() throws Exception {
        AddAudioActivity mixer = openMixer();
        VideoView video = mixer.findViewById(R.id.vvVideoView1);
        drag(mixer, 0, 3500);
        drag(mixer, 0, 1500);
        mixer.findViewById(R.id.btnvideoPlay1).performClick();
        assertEquals("00:01", MediaHelper.formatDuration(video.getCurrentPosition()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(video.isPlaying());
        // 3200 ms formats as 00:03, the same string as the 3500 ms trim end. The ticker's
        // comparison therefore stops playback before 3500 ms is reached.
        video.seekTo(3200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(video.isPlaying());
        assertEquals("00:03", text(mixer, R.id.txtDuration1));

        SeekBar seekBar = mixer.findViewById(R.id.seekVideo1);
        seekBar.setProgress(2000);
        // Releasing the seek bar seeks the video to the bar's progress.
        mixer.onStopTrackingTouch(seekBar);
        assertEquals(2000, video.getCurrentPosition());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(mixer);
        idle();
        // An empty main looper shows that destroying the mixer removed its repeating ticker.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void audioIsPickedByFileOrContentUri() throws Exception {
        AddAudioActivity mixer = openMixer();
        mixer.findViewById(R.id.btnAddAudio).performClick();
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, shadowOf(mixer).peekNextStartedActivityForResult().intent.getData());
        // A file URI gives its path directly, without a content resolver query.
        answer(mixer, Uri.parse("file:///music/first.mp3"));
        assertEquals("/music/first.mp3", MediaHelper.selectedAudioPath);
        TextView name = mixer.findViewById(R.id.audioname);
        assertEquals("first.mp3", name.getText().toString());
        assertEquals(1, ((Spanned) name.getText()).getSpans(0, name.length(), UnderlineSpan.class).length);
        assertEquals(View.VISIBLE, mixer.findViewById(R.id.LinearReplaceAudio).getVisibility());
        assertEquals(View.GONE, mixer.findViewById(R.id.btnAddAudio).getVisibility());

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "second.m4a");
        Uri song = mixer.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        mixer.findViewById(R.id.layreplaceAudio).performClick();
        // A content URI goes through getPathFromUri's DATA query instead.
        answer(mixer, song);
        // The media store's DATA column: where it keeps that name under Music/.
        assertTrue(MediaHelper.selectedAudioPath.matches("/.*/Music/second[^/]*\\.m4a"));
        assertEquals(new File(MediaHelper.selectedAudioPath).getName(), name.getText().toString());
    }
}
