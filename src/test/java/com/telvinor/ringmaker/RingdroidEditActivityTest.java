/*
 * Drives the sound editor the way a user would. openEditor registers one song through addSong,
 * opens the song list, clicks its row and presses edit, then starts RingdroidEditActivity with the
 * intent the list tried to launch. cut fills the start, end and name fields, picks a type in the
 * spinner and presses save. Each test then checks the clip written under the app's external
 * "audio" folder, the toast shown, whether the editor finished, and the media store row that
 * clips() returns.
 */
package com.telvinor.ringmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RingdroidEditActivityTest extends MediaTestBase {

	private static File song(String name) {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
	}

	/** Picks the song in the list and presses the finish button, as a user does. */
	static RingdroidEditActivity openEditor(File song) {
		addSong(song.getPath(), "Song", "Band", MediaStore.Audio.Media.IS_MUSIC);
		MusicSelectActivity list = Robolectric.setupActivity(MusicSelectActivity.class);
		// The song just added is expected as row 0 of the list.
		shadowOf((ListView) list.findViewById(R.id.music_list)).performItemClick(0);
		click(list, R.string.edit_intent);
		// Robolectric only records the started intent, so it is taken here and handed to the
		// editor.
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
	}

	/**
	 * Start and end are seconds as text; type is the spinner position, which these tests use as 0
	 * for ringtone and 1 for notification.
	 */
	static void cut(RingdroidEditActivity editor, String start, String end, String name, int type) {
		((EditText) editor.findViewById(R.id.starttext)).setText(start);
		((EditText) editor.findViewById(R.id.endtext)).setText(end);
		((EditText) editor.findViewById(R.id.filename)).setText(name);
		((Spinner) editor.findViewById(R.id.ringtone_type)).setSelection(type);
		click(editor, R.string.save_button);
	}

	private static File typeDir(String type) {
		return new File(RuntimeEnvironment.getApplication().getExternalFilesDir("audio"), type);
	}

	@Test
	public void savesAWavPartAsANotification() throws IOException {
		RingdroidEditActivity editor = openEditor(wav(song("Song.wav"), 5));
		assertEquals("5.0", ((EditText) editor.findViewById(R.id.endtext)).getText().toString());

		cut(editor, "1", "3", "Bell", 1);

		File clip = new File(typeDir(FileStore.AUDIO_NOTIFICATIONS), "Bell.wav");
		// A 44-byte WAV header plus 2 s of 8000 frames per second at 2 bytes each: 44 + 32000
		// bytes.
		assertEquals(44 + 2 * 8000 * 2, clip.length());
		assertEquals(editor.getString(R.string.save_success_message), ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		Cursor c = clips();
		assertTrue(c.moveToFirst());
		assertEquals(clip.getAbsolutePath(), c.getString(c.getColumnIndexOrThrow("_data")));
		assertEquals("Bell", c.getString(c.getColumnIndexOrThrow("title")));
		assertEquals(2000, c.getInt(c.getColumnIndexOrThrow("duration")));
		// The flags are in the order ringtone, notification, alarm, music, and type 1 sets only
		// the notification flag.
		assertEquals(Arrays.asList(0, 1, 0, 0), Arrays.asList(c.getInt(c.getColumnIndexOrThrow("is_ringtone")),
				c.getInt(c.getColumnIndexOrThrow("is_notification")),
				c.getInt(c.getColumnIndexOrThrow("is_alarm")), c.getInt(c.getColumnIndexOrThrow("is_music"))));
		c.close();
		MusicSelectActivity list = Robolectric.setupActivity(MusicSelectActivity.class);
		// The list still shows only the source song; the saved clip, which is not flagged as
		// music, is left out.
		assertEquals(Arrays.asList("Song/music_type_music_nor"), rows((ListView) list.findViewById(R.id.music_list)));
	}

	@Test
	public void savesAnMp3PartOfWholeFramesAsARingtone() throws IOException {
		RingdroidEditActivity editor = openEditor(mp3(song("Song.mp3"), 100));

		cut(editor, "1", "2", "Ring", 0);

		// Frames 28 to 55 start within the range, every other one padded.
		assertEquals(28 * 576 + 14, new File(typeDir(FileStore.AUDIO_RINGTONES), "Ring.mp3").length());
		Cursor c = clips();
		assertTrue(c.moveToFirst());
		// 28 frames of 36 ms give 1008 ms, a little over the 1 s asked for, because only whole
		// frames are kept.
		assertEquals(1008, c.getInt(c.getColumnIndexOrThrow("duration")));
		assertEquals(1, c.getInt(c.getColumnIndexOrThrow("is_ringtone")));
		c.close();
	}

	@Test
	public void badTimesNameOrWriteGiveTheirToastAndNoClip() throws IOException {
		RingdroidEditActivity editor = openEditor(wav(song("Song.wav"), 5));

		cut(editor, "3", "3", "Bell", 0);
		assertEquals(editor.getString(R.string.too_small_error), ShadowToast.getTextOfLatestToast());
		cut(editor, "1", "3", " ", 0);
		assertEquals(editor.getString(R.string.no_unique_filename), ShadowToast.getTextOfLatestToast());

		cut(editor, "1", "3", "no/such", 0);
		assertEquals(editor.getString(R.string.write_error), ShadowToast.getTextOfLatestToast());

		// None of the three failures closes the editor, writes a file or adds a media store row.
		assertFalse(editor.isFinishing());
		assertEquals(0, typeDir(FileStore.AUDIO_RINGTONES).list().length);
		Cursor c = clips();
		assertEquals(0, c.getCount());
		c.close();
	}
}
