/*
 * Lists saved video paths, and each row shows only the file name.
 */
package jalvomex.audiovideomixer.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jalvomex.audiovideomixer.R;

/**
 * One row per saved video, showing its file name.
 */
public class VideoListAdapter extends ArrayAdapter<String> {

    public VideoListAdapter(Context context, ArrayList<String> videoPaths) {
        super(context, R.layout.item_video, videoPaths);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates item_video or reuses the row, so that layout's root must be a
        // TextView for this cast to hold.
        TextView row = (TextView) super.getView(position, convertView, parent);
        // Replaces the full path shown by default, so /x/Mix_1.mp4 becomes Mix_1.mp4.
        row.setText(new File(getItem(position)).getName());
        return row;
    }
}
