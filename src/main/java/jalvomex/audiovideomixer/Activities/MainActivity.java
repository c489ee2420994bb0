/*
 * Starts the app's flow. Select Video opens the system video picker, turns the picked URI into a
 * file path, and stores the path and file name in MediaHelper's shared fields. It then opens
 * AddAudioActivity for a result. My Videos opens SaveVideoActivity, and so does a successful mix
 * result. Back never closes this screen directly: it opens Last_activity, and only an OK result
 * from there finishes this screen.
 */
package jalvomex.audiovideomixer.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import jalvomex.audiovideomixer.R;
import jalvomex.audiovideomixer.utils.MediaHelper;

/**
 * The start: picks a video for the mixer, or opens the saved videos. Back asks on the exit screen.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult tells apart. Each startActivityForResult call here uses
     * one of them.
     */
    private static final int PICK_VIDEO = 1, MIX = 2, EXIT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnSelectVideo).setOnClickListener(this);
        findViewById(R.id.btnMyVideos).setOnClickListener(this);
    }

    @Override
    public void onClick(View aView) {
        switch (aView.getId()) {
            case R.id.btnSelectVideo:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), PICK_VIDEO);
                break;

            case R.id.btnMyVideos:
                startActivity(new Intent(this, SaveVideoActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results stop here, so backing out of the picker, the mixer or the exit screen
        // leaves this screen as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PICK_VIDEO) {
            String videoPath = MediaHelper.getPathFromUri(getApplicationContext(), data.getData());
            if (videoPath == null) {
                Toast.makeText(this, "Select video ..", Toast.LENGTH_SHORT).show();
                return;
            }
            MediaHelper.selectedVideoPath = videoPath;
            // Keeps the part after the last slash, so /sdcard/DCIM/clip.mp4 gives clip.mp4. A path
            // without a slash is kept whole, because lastIndexOf gives -1 and the substring starts
            // at 0.
            MediaHelper.selectedVideoName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
            startActivityForResult(new Intent(this, AddAudioActivity.class), MIX);
        } else if (requestCode == MIX) {
            // A mix was saved: show it among the others.
            startActivity(new Intent(this, SaveVideoActivity.class));
        } else if (requestCode == EXIT) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        startActivityForResult(new Intent(this, Last_activity.class), EXIT);
    }
}
