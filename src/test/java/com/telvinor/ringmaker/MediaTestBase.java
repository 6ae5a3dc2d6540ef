/*
 * Gives each test mounted storage and a fresh media store provider. Its helpers insert song rows,
 * write small wav and mp3 files that CheapSoundFile accepts, query the saved clips, and read back
 * what a list shows.
 */
package com.telvinor.ringmaker;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/** The device for the tests: storage mounted, the media store stand-in, audio made in code. */
public abstract class MediaTestBase {

    private MediaProvider mMediaStore;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered for the media authority, so resolver calls from tests and from activities
        // reach it.
        mMediaStore = Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    @After
    public void closeMediaStore() {
        // Shut down after each test, pairing with the provider made in mountStorage.
        mMediaStore.shutdown();
    }

    /** A media store row as the device's scanner gives it, playable by the preview. */
    static void addSong(String path, String title, String artist, String... flags) {
        // Every row gets album "album" and a 5000 ms duration; each listed flag is set to 1, and
        // the other flags are left out of the insert.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, "album");
        values.put(MediaStore.Audio.Media.DURATION, 5000);
        for (String flag : flags) {
            values.put(flag, 1);
        }
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Registers the path so the preview can play this row.
        playable(path);
    }

    static void playable(String path) {
        // 5000 ms, the same length addSong stores, so playback completes after five seconds of
        // looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    static Cursor clips() {
        // Rows whose artist equals the clip artist, ordered by _id.
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "artist = ?",
                new String[] { RuntimeEnvironment.getApplication().getString(R.string.clip_artist) },
                "_id");
    }

    /** 16-bit mono PCM, 8000 frames a second. */
    static File wav(File file, int seconds) throws IOException {
        // 8000 frames of 2 bytes make 16000 bytes a second, so 5 seconds give 80000 data bytes and
        // an 80044-byte file; all samples are zero.
        ByteBuffer b = ByteBuffer.allocate(44 + 16000 * seconds).order(ByteOrder.LITTLE_ENDIAN);
        // The fmt fields in order: format 1, 1 channel, 8000 Hz, 16000 bytes a second, block align
        // 2, and 16 bits.
        b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes())
                .putInt(16000 * seconds);
        return write(file, b.array());
    }

    /**
     * An ID3v2 tag, then MPEG 1 layer III frames of 128 kbit/s at 32000 Hz: 36 ms each, 576
     * bytes, every other one padded to 577.
     */
    static File mp3(File file, int frames) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The tag's size bytes are zero, so CheapMP3 starts scanning at byte 10.
        out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0 });
        for (int i = 0; i < frames; i++) {
            // Odd frames are one byte longer, matching the padding bit set on them.
            byte[] frame = new byte[576 + i % 2];
            // Traced through CheapMP3, this header gives version 3, layer 1, bitrate index 9 and
            // rate index 2; for odd frames, bit 9 adds the padding.
            ByteBuffer.wrap(frame).putInt(0xFFFB9800 | (i % 2) << 9);
            out.write(frame);
        }
        return write(file, out.toByteArray());
    }

    /**
     * Replaces any existing file and returns it, so calls can be chained.
     */
    static File write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /**
     * Clicks the first view that shows the string; throws when no view does.
     */
    static void click(Activity activity, int textId) {
        ArrayList<View> views = new ArrayList<View>();
        activity.findViewById(android.R.id.content).findViewsWithText(views,
                activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    /** Each row that the list shows, as "title/type". */
    static ArrayList<String> rows(ListView list) {
        // The type part is the icon's resource entry name, e.g. music_type_alarm_nor.
        ArrayList<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ImageView icon = (ImageView) row.findViewById(R.id.row_icon);
            rows.add(((TextView) row.findViewById(R.id.row_title)).getText() + "/"
                    + list.getResources().getResourceEntryName(
                            Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId()));
        }
        return rows;
    }
}
