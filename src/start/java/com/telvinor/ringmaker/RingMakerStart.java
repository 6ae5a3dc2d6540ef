/*
 * Fills the media store from a folder of real files and prints what the song list shows for them,
 * so the list can be checked without a device. Each file's duration comes from CheapSoundFile, the
 * same parser the editor uses.
 */
package com.telvinor.ringmaker;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.telvinor.ringmaker.loadmusiclib.CheapSoundFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * The README's start: the song list under Robolectric, with storage mounted and the media store
 * stand-in holding one row per .mp3 or .wav file of the folder given as -Dmusic.dir, as the
 * device's scanner records an untagged file. Prints each row that the list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RingMakerStart {

	@Test
	public void start() throws IOException {
		// Without a mounted state, the song list shows a toast and sets no adapter, as
		// MusicSelectActivityTest checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the provider for the media authority, so the inserts below and the activity's
		// query reach the same store; it is shut down at the end.
		MediaProvider mediaStore = Robolectric.setupContentProvider(MediaProvider.class, "media");
		File[] files = new File(System.getProperty("music.dir", ".")).listFiles();
		for (File file : files) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			// A name without a dot gives dot -1 and an ext equal to the whole name; the dot < 0
			// check then skips it.
			String ext = name.substring(dot + 1).toLowerCase();
			if (dot < 0 || !Arrays.asList(CheapSoundFile.getSupportedExtensions()).contains(ext)) {
				continue;
			}
			// Reads and parses the whole file; a wav that CheapWAV rejects throws and ends the
			// run.
			int duration = CheapSoundFile.create(file.getPath()).getDuration();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DATA, file.getPath());
			values.put(MediaStore.Audio.Media.TITLE, name.substring(0, dot));
			// An artist other than the clip artist keeps the row in the song list rather than
			// among the clips.
			values.put(MediaStore.Audio.Media.ARTIST, "<unknown>");
			values.put(MediaStore.Audio.Media.ALBUM, "<unknown>");
			values.put(MediaStore.Audio.Media.DURATION, duration);
			values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
			RuntimeEnvironment.getApplication().getContentResolver()
					.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			// The preview plays through Robolectric's media player.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
					new ShadowMediaPlayer.MediaInfo(duration, 0));
		}

		// setupActivity runs the activity up to resumed, so the list already has its adapter here.
		MusicSelectActivity activity = Robolectric.setupActivity(MusicSelectActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.music_list);
		ListAdapter adapter = list.getAdapter();
		System.out.println("Song list (title | artist | album | type):");
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			ImageView icon = (ImageView) row.findViewById(R.id.row_icon);
			// The type is the icon's resource name trimmed, e.g. music_type_alarm_nor becomes
			// alarm; a row with no icon prints -.
			String type = icon.getDrawable() == null ? "-" : activity.getResources()
					.getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())
					.replace("music_type_", "").replace("_nor", "");
			System.out.println("  " + text(row, R.id.row_title) + " | " + text(row, R.id.row_artist)
					+ " | " + text(row, R.id.row_album) + " | " + type);
		}
		mediaStore.shutdown();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
