/*
 * Lists the video files that MediaHelper finds in its output folder, or shows a "no video" text
 * when there are none. Tapping a row opens that file in an external player. A static flag records
 * that a row was opened and is reset on each create.
 */
package jalvomex.audiovideomixer.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jalvomex.audiovideomixer.R;
import jalvomex.audiovideomixer.adapters.VideoListAdapter;
import jalvomex.audiovideomixer.utils.MediaHelper;

public class SaveVideoActivity extends BaseActivity {
    VideoListAdapter adapter;
    private ListView videoList;
    private TextView emptyText;
    public static boolean itemOpened;
    ArrayList<String> videoPaths = new ArrayList<String>();

    public void setupList() {
        emptyText = findViewById(R.id.novideotext);
        videoList = findViewById(R.id.lstfavouriteVideo);

        // An empty folder hides the list and shows the message instead, and no adapter is set.
        if (MediaHelper.listVideos(MediaHelper.folderName).size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.INVISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            adapter = new VideoListAdapter(this, MediaHelper.listVideos(MediaHelper.folderName));
            videoList.setAdapter(adapter);
        }

        System.out.println("DD--" + MediaHelper.listVideos(MediaHelper.folderName));
        System.out.println("DD--" + MediaHelper.listVideos(MediaHelper.folderName).size());
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks the tap up in a fresh folder listing, so this requires the listing to keep
                // the same order and contents as the one the adapter was built from.
                String videoPath = MediaHelper.listVideos(MediaHelper.folderName).get(position);
                itemOpened = true;

                Intent openFile = new Intent(Intent.ACTION_VIEW, Uri.parse(videoPath));
                openFile.setDataAndType(Uri.parse(videoPath), "video/*");
                try {
                    startActivity(openFile);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SaveVideoActivity.this, "No app to play the video", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_video);
        setupList();
        // Cleared after setupList, so the flag is false until a row is tapped.
        itemOpened = false;
    }
}
