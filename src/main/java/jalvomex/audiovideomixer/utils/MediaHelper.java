package jalvomex.audiovideomixer.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultFragmenterImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;
import com.googlecode.mp4parser.util.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import jalvomex.audiovideomixer.Activities.AddAudioActivity;

/**
 * The selections shared between the screens, and the media work behind them.
 */
public class MediaHelper {

    public static String selectedVideoPath, selectedVideoName;
    public static String selectedAudioPath, selectedAudioName;
    public static boolean audioSelected;
    public static String outputRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    public static String folderName = "AudioVideoMixer";
    public static ArrayList<String> appIcons = new ArrayList<String>();
    public static ArrayList<String> appNames = new ArrayList<String>();
    public static ArrayList<String> appLinks = new ArrayList<String>();

    /**
     * The same "mm:ss" as the mixer's trim labels, so the playback ticker can compare the two.
     */
    public static String formatDuration(int millis) {
        return AddAudioActivity.formatTime(millis, true);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The MP4 files in folderName under outputRoot, sorted by name, so that every call gives the
     * same order.
     */
    public static ArrayList<String> listVideos(String folderName) {
        ArrayList<String> videos = new ArrayList<String>();
        File[] files = new File(outputRoot + folderName).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(".mp4")) {
                    videos.add(file.getAbsolutePath());
                }
            }
        }
        return videos;
    }

    /**
     * Writes outputPath with the video track from startSeconds for durationSeconds, and the audio
     * from its beginning for the same length as its only sound. Failures are only printed.
     */
    public static void mixVideoAudio(String videoPath, String audioPath, String outputPath, String startSeconds, String durationSeconds) {
        try {
            long start = Long.parseLong(startSeconds);
            long duration = Long.parseLong(durationSeconds);
            Movie mix = new Movie();
            for (Track track : MovieCreator.build(videoPath).getTracks()) {
                if ("vide".equals(track.getHandler())) {
                    mix.addTrack(crop(track, start, duration));
                }
            }
            mix.addTrack(crop(audioTrack(audioPath), 0, duration));
            new File(outputPath).getParentFile().mkdirs();
            DefaultMp4Builder builder = new DefaultMp4Builder();
            // Two-second fragments, so that a clip of one key frame still gets all its boxes.
            builder.setFragmenter(new DefaultFragmenterImpl(2));
            Container container = builder.build(mix);
            FileOutputStream out = new FileOutputStream(outputPath);
            try {
                container.writeContainer(out.getChannel());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static Track audioTrack(String audioPath) throws IOException {
        if (audioPath.toLowerCase().endsWith(".mp3")) {
            FileDataSourceImpl source = new FileDataSourceImpl(audioPath);
            source.position(id3Length(audioPath));
            Track track = new MP3TrackImpl(source);
            // The track leaves its decoder config at the end of its buffer, which writes it empty.
            ((ESDescriptorBox) Path.getPath(track.getSampleDescriptionBox(), "mp4a/esds")).getData().rewind();
            return track;
        }
        for (Track track : MovieCreator.build(audioPath).getTracks()) {
            if ("soun".equals(track.getHandler())) {
                return track;
            }
        }
        throw new IOException("No audio track in " + audioPath);
    }

    /**
     * The length of a leading ID3v2 tag, which the MP3 reader cannot skip by itself.
     */
    private static long id3Length(String path) throws IOException {
        byte[] header = new byte[10];
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            if (file.read(header) < 10 || header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
                return 0;
            }
        } finally {
            file.close();
        }
        long size = 10 + ((header[5] & 0x10) != 0 ? 10 : 0);
        for (int i = 6; i < 10; i++) {
            size += (long) (header[i] & 0x7f) << (7 * (9 - i));
        }
        return size;
    }

    /**
     * The samples from startSeconds for seconds, by the track's own timescale. A start between key
     * frames steps back to the key frame before it.
     */
    private static Track crop(Track track, long startSeconds, long seconds) {
        long timescale = track.getTrackMetaData().getTimescale();
        long[] durations = track.getSampleDurations();
        long[] syncSamples = track.getSyncSamples();
        int from = 0;
        long time = 0;
        while (from < durations.length && time < startSeconds * timescale) {
            time += durations[from++];
        }
        while (syncSamples != null && from > 0 && Arrays.binarySearch(syncSamples, from + 1) < 0) {
            time -= durations[--from];
        }
        int to = from;
        long end = time + seconds * timescale;
        while (to < durations.length && time < end) {
            time += durations[to++];
        }
        return new CroppedTrack(track, from, to);
    }
}
