/*
 * Lets the user trim a span of the chosen video, preview it, pick an audio file and mix that audio
 * into the span, finishing with RESULT_OK once the mix is written. The video and audio paths come
 * from static fields on MediaHelper, so state is shared with other screens rather than passed in
 * the Intent. onCreate binds views and loads the video. The prepared listener then sets up the
 * trim bar, whose callback keeps trimLeft, trimRight and three time labels in step. The mix button
 * reads those labels back as "mm:ss" text, turns them into seconds and hands them to MixAudioTask,
 * which runs the mix off the main thread.
 */
package jalvomex.audiovideomixer.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import jalvomex.audiovideomixer.R;
import jalvomex.audiovideomixer.utils.MediaHelper;
import jalvomex.audiovideomixer.d_view.TrimVideoSeek;

public class AddAudioActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Created during construction on the main thread, so every post runs on the UI thread and may
     * touch views.
     */
    private final Handler uiHandler = new Handler();
    LinearLayout replaceAudioLayout;
    TextView audioNameText, replaceAudioText;
    private String startTime, endTime;
    private long startSeconds, endSeconds, mixDuration;
    private ImageView backButton;
    private Button addAudioButton;
    private VideoView videoView;
    private SeekBar seekBar;
    private ImageView playButton;
    ImageView mixButton;
    private TextView videoNameText;
    private TextView durationText;
    private String audioPath;
    private TrimVideoSeek trimSeekBar;
    private TextView minDurationText, maxDurationText, setDurationText, replaceVideoText;
    /**
     * Trim handle positions in milliseconds, written only by the trim listener. They start at 0,
     * which is what the first onPrepared pushes back into the bar.
     */
    private int trimLeft, trimRight;
    /**
     * Re-posts itself every 1000 ms whether or not the video is playing, so once it starts it
     * keeps running until onDestroy removes it.
     */
    private Runnable trimRunnable = new Runnable() {
        @Override
        public void run() {
            if (trimSeekBar != null) {
            }
            if (videoView.isPlaying()) {
                trimSeekBar.postDelayed(trimRunnable, 1000);
            } else {
                trimSeekBar.postDelayed(trimRunnable, 1000);
            }
        }
    };
    /**
     * Once started, this ticks every 100 ms and keeps re-posting itself even while paused, until
     * removeCallbacks is called, at the latest in onDestroy.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            uiHandler.postDelayed(this, 100);
            // The label shows MediaHelper's formatting of the position, while the trim-end label
            // is built with formatTime, and the comparison below is plain text equality.
            durationText.setText(MediaHelper.formatDuration(videoView.getCurrentPosition()));
            String trim_end = maxDurationText.getText().toString();
            Log.e("Log same trim_end", trim_end);
            String current_pos = MediaHelper.formatDuration(videoView.getCurrentPosition());
            Log.e("Log same current_pos", current_pos);
            // Stop playback once the trim end is reached
            if (current_pos.equalsIgnoreCase(trim_end)) {
                videoView.pause();
                playButton.setBackgroundResource(R.drawable.ic_movie_play);
                Log.e("Log same value", current_pos + trim_end);
            } else {
                Log.e("Log same else value", current_pos + trim_end);
            }

        }

    };

    /**
     * Splits milliseconds into whole minutes and leftover seconds, dropping the rest. For example
     * 75500 gives minutes 1 and seconds 15, so the result is "01:15" when the flag is true and
     * "1:15" when false. Seconds are always two digits, and minutes above 99 are printed in full.
     */
    public static String formatTime(int millis, boolean includeMillis) {
        int minutes = millis / (60 * 1000);
        int seconds = (millis - minutes * 60 * 1000) / 1000;
        String time = "";
        if (includeMillis)
            time += minutes < 10 ? "0" + minutes : minutes;
        else time += minutes;
        time += ":";
        if (seconds < 10)
            time += "0" + seconds;
        else time += seconds;
        return time;
    }

    /**
     * With no selected video path it only logs, leaving the name label and the player empty.
     */
    private void loadSelectedVideo() {

        if(MediaHelper.selectedVideoPath!=null){

        SpannableString videoName = new SpannableString(MediaHelper.selectedVideoName);
        videoName.setSpan(new UnderlineSpan(), 0, videoName.length(), 0);
        videoNameText.setText(videoName);

            Uri videoUri = Uri.parse(MediaHelper.selectedVideoPath);
            videoView.setVideoURI(videoUri);
            prepareVideo();

        }else{

            Log.i("vv","video does not selected...");

        }

    }

    /**
     * The listener is attached before the path is set, so it is in place when preparation
     * completes. Every prepare re-applies the trim range, so a re-prepared video keeps the user's
     * handles.
     */
    private void prepareVideo() {

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                trimSeekBar.postDelayed(trimRunnable, 1000);

                trimSeekBar.setSeekBarChangeListener(new TrimVideoSeek.OnTrimChangeListener() {
                    @Override
                    public void onTrimChanged(int left, int right) {

                        trimLeft = left;
                        trimRight = right;
                        minDurationText.setText(formatTime(left, true));
                        maxDurationText.setText(formatTime(right, true));
                        setDurationText.setText(formatTime((right - left), true));


                    }
                });

                // Sets the bar's scale to the clip length in milliseconds before the handles, so
                // the stored positions are read on that scale.
                trimSeekBar.setMaxValue(mp.getDuration());
                trimSeekBar.setLeftProgress(trimLeft);
                trimSeekBar.setRightProgress(trimRight);
                // Keeps the handles at least 1/90 of the clip apart; a 90000 ms clip gives a 1000
                // ms minimum span.
                trimSeekBar.setProgressMinDiff(mp.getDuration() / 90);
            }
        });

        videoView.setVideoPath(MediaHelper.selectedVideoPath);
    }

    /**
     * Only schedules the first tick; progressRunnable re-posts itself from then on.
     */
    private void startProgressUpdates() {
        uiHandler.postDelayed(progressRunnable, 100);
    }

    /**
     * Must run after setContentView, because every lookup reads the inflated layout. One activity
     * instance handles all the clicks and the seek bar through onClick and the SeekBar callbacks.
     */
    public void bindViews() {
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        replaceVideoText = findViewById(R.id.layreplaceVideo);
        videoView = findViewById(R.id.vvVideoView1);
        playButton = findViewById(R.id.btnvideoPlay1);
        durationText = findViewById(R.id.txtDuration1);
        seekBar = findViewById(R.id.seekVideo1);
        trimSeekBar = findViewById(R.id.seek_bar_trim1);
        minDurationText = findViewById(R.id.tvminduration1);
        maxDurationText = findViewById(R.id.tvmaxduration1);
        setDurationText = findViewById(R.id.setduration);
        videoNameText = findViewById(R.id.videoname);
        replaceAudioLayout = findViewById(R.id.LinearReplaceAudio);
        audioNameText = findViewById(R.id.audioname);
        replaceAudioText = findViewById(R.id.layreplaceAudio);
        mixButton = findViewById(R.id.btnMute);
        addAudioButton = findViewById(R.id.btnAddAudio);

        seekBar.setOnSeekBarChangeListener(this);
        mixButton.setOnClickListener(this);
        addAudioButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        replaceVideoText.setOnClickListener(this);
        replaceAudioText.setOnClickListener(this);

    }

    public void togglePlayback() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();

                // Shows the raw position in milliseconds, not the formatted time used while
                // playing.
                durationText.setText("" + videoView.getCurrentPosition());
                playButton.setBackgroundResource(R.drawable.ic_movie_play);
                trimSeekBar.postDelayed(trimRunnable, 1000);
                trimSeekBar.setSliceBlocked(false);
                trimSeekBar.updateSlice();
            } else {
                playButton.setBackgroundResource(R.drawable.ic_movie_pause);
                // Playback always restarts at the left trim handle. The seek comes right after
                // start, so each resume begins the preview at the trimmed start rather than where
                // it paused.
                videoView.start();
                startProgressUpdates();
                videoView.seekTo(trimSeekBar.getLeftProgress());
                trimSeekBar.postDelayed(trimRunnable, 1000);
                trimSeekBar.setSliceBlocked(false);
                trimSeekBar.updateSlice(trimSeekBar.getLeftProgress());
            }
        }
    }

    public void pickAudio() {
        // Request code 1 is the value onActivityResult checks to recognise this pick.
        Intent audioPickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(audioPickIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Any exception here is only printed. A Uri that gives no file path keeps the earlier
            // pick and asks for the audio again.
            try {
                Uri selectedAudio = data.getData();
                audioPath = MediaHelper.getPathFromUri(getApplicationContext(), selectedAudio);
                if (audioPath == null) {
                    Toast.makeText(AddAudioActivity.this, "Select Audio ..", Toast.LENGTH_SHORT).show();
                    return;
                }
                MediaHelper.audioSelected = true;
                replaceAudioLayout.setVisibility(View.VISIBLE);
                addAudioButton.setVisibility(View.GONE);
                // Keeps the text after the last slash as the shown name, so
                // "/sdcard/Music/song.mp3" gives "song.mp3".
                MediaHelper.selectedAudioName = audioPath.substring(audioPath.lastIndexOf("/") + 1);
                MediaHelper.selectedAudioPath = audioPath;
                SpannableString audioName = new SpannableString(MediaHelper.selectedAudioName);
                audioName.setSpan(new UnderlineSpan(), 0, audioName.length(), 0);
                audioNameText.setText(audioName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View aView) {
        switch (aView.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.btnvideoPlay1:
                togglePlayback();
                break;

            case R.id.layreplaceAudio:
                pickAudio();
                break;

            case R.id.btnAddAudio:
                pickAudio();
                break;

            case R.id.layreplaceVideo:
                AddAudioActivity.this.finish();
                break;

            case R.id.btnMute:
                // These labels hold formatTime output such as "00:05", which the "mm:ss" parser
                // below expects.
                startTime = minDurationText.getText().toString();
                endTime = maxDurationText.getText().toString();

                if(MediaHelper.selectedVideoPath!=null) {
                    if (MediaHelper.selectedAudioPath != null) {

                        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                        // Parsing in UTC makes getTime() the offset from the epoch itself. So
                        // "01:15" gives 75000 ms, which is 75 seconds.
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date start_date = null, end_date = null;
                        try {
                            start_date = sdf.parse(startTime);
                            end_date = sdf.parse(endTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        startSeconds = start_date.getTime() / 1000;
                        endSeconds = end_date.getTime() / 1000;

                        Log.i("vv", "" + startSeconds);
                        Log.i("vv", "" + endSeconds);

                        // Whole seconds between the handles. A start of "00:05" and an end of
                        // "00:20" gives 5 and 20, so 15 s are passed to the mix.
                        mixDuration = endSeconds - startSeconds;
                        // This go/no-go check reads the duration label, not the mixDuration just
                        // computed.
                        if (setDurationText.getText().equals("00:00")) {

                            Toast.makeText(AddAudioActivity.this, "Select atleast 1 sec..", Toast.LENGTH_SHORT).show();
                        } else {
                            new MixAudioTask().execute();
                        }
                    } else {

                        Toast.makeText(AddAudioActivity.this, "Select Audio ..", Toast.LENGTH_SHORT).show();
                    }

                }else {
                    Toast.makeText(AddAudioActivity.this,"Select video ..", Toast.LENGTH_SHORT).show();
                }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_mp3);
        Log.i("vv", "onCreate: ");
        bindViews();

        loadSelectedVideo();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("vv", "onResume: ");


    }

    @Override
    protected void onDestroy() {
        // Both runnables re-post themselves forever, so they are removed here to stop them
        // touching views after destroy.
        uiHandler.removeCallbacks(progressRunnable);
        trimSeekBar.removeCallbacks(trimRunnable);
        super.onDestroy();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses the progress ticks while the user drags, so the runnable does not pull the thumb
        // back to the playing position.
        switch (seekBar.getId()) {
            case R.id.seekVideo1:
                uiHandler.removeCallbacks(progressRunnable);
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekVideo1:
                uiHandler.removeCallbacks(progressRunnable);
                // Reads the dragged value from the field, which is the same bar that was touched.
                // It seeks before restarting the ticks, so the first tick shows the new position.
                videoView.seekTo(this.seekBar.getProgress());
                startProgressUpdates();
                break;
        }
    }

    /**
     * Runs the mix on a background thread behind a blocking dialog. On completion it returns
     * RESULT_OK and closes the screen.
     */
    private class MixAudioTask extends AsyncTask<Void, Void, Void> {

        private String outputPath;
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {

            // A time-stamped name makes each run write a new file instead of reusing a fixed name.
            String timeStamp = DateFormat.format("hh_mm_ss_dd_MM_yyyy", new Date()).toString();

            outputPath = MediaHelper.outputRoot + MediaHelper.folderName + "/Mix_" + timeStamp + ".mp4";

            // The start and length are passed as decimal strings of whole seconds, for example "5"
            // and "15".
            MediaHelper.mixVideoAudio(MediaHelper.selectedVideoPath, MediaHelper.selectedAudioPath, outputPath, "" + startSeconds, "" + mixDuration);

            // Asks the media scanner to index the new file as video/mp4, so it shows up in media
            // queries.
            MediaScannerConnection.scanFile(AddAudioActivity.this, new String[]{outputPath}, new String[]{"video/mp4"}, null);

            System.out.println("output = " + outputPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            AddAudioActivity.this.setResult(RESULT_OK);
            AddAudioActivity.this.finish();
        }

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(AddAudioActivity.this);
            progressDialog.setIndeterminate(true);
            // A non-cancelable dialog stops the user from leaving or re-triggering the mix while
            // doInBackground runs.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }
}
