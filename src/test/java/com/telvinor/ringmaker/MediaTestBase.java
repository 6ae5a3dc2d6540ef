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
        mMediaStore = Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    @After
    public void closeMediaStore() {
        mMediaStore.shutdown();
    }

    /** A media store row as the device's scanner gives it, playable by the preview. */
    static void addSong(String path, String title, String artist, String... flags) {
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
        playable(path);
    }

    static void playable(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    static Cursor clips() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "artist = ?",
                new String[] { RuntimeEnvironment.getApplication().getString(R.string.clip_artist) },
                "_id");
    }

    /** 16-bit PCM, 8000 frames a second; each frame holds its own index. */
    static File wav(File file, int channels, int seconds, byte[] extraChunk) throws IOException {
        int frames = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + extraChunk.length + frames * channels * 2)
                .order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(8000)
                .putInt(8000 * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put(extraChunk).put("data".getBytes()).putInt(frames * channels * 2);
        for (int i = 0; i < frames * channels; i++) {
            b.putShort((short) (i / channels));
        }
        return write(file, b.array());
    }

    /**
     * One MPEG 1 layer III frame, 128 kbit/s at 32000 Hz: 576 bytes, 577 padded, 36 ms; or
     * an MPEG 2 one, 64 kbit/s at 16000 Hz: 288 bytes, 36 ms.
     */
    static byte[] mp3Frame(boolean mpeg1, boolean padded) {
        byte[] frame = new byte[mpeg1 ? 576 + (padded ? 1 : 0) : 288];
        ByteBuffer.wrap(frame).putInt(mpeg1 ? 0xFFFB9800 | (padded ? 0x200 : 0) : 0xFFF38800);
        return frame;
    }

    /** An ID3v2 tag of 20 bytes whose body looks like a frame header, then the frames. */
    static File mp3(File file, int frames) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 10 });
        out.write(mp3Frame(true, false), 0, 10);
        for (int i = 0; i < frames; i++) {
            out.write(mp3Frame(true, i % 2 == 1));
        }
        return write(file, out.toByteArray());
    }

    static File write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    static void click(Activity activity, int textId) {
        ArrayList<View> views = new ArrayList<View>();
        activity.findViewById(android.R.id.content).findViewsWithText(views,
                activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    /** Each row that the list shows, as "title/type". */
    static ArrayList<String> rows(ListView list) {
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
