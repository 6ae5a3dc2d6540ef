/*
 * Saves two clips through the editor, opens the clips screen from the song list's menu, and checks
 * its title, its rows and the preview of a clip.
 */
package com.telvinor.ringmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HasMakedMusicActivityTest extends MediaTestBase {

	@Test
	public void listsTheSavedClipsAndPlaysOne() throws IOException {
		File song = wav(new File(RuntimeEnvironment.getApplication().getCacheDir(), "Song.wav"), 5);
		// Per the expected rows below, Bell is saved as a notification and Alarm as an alarm.
		RingdroidEditActivityTest.cut(RingdroidEditActivityTest.openEditor(song), "1", "3", "Bell", 1);
		RingdroidEditActivityTest.cut(RingdroidEditActivityTest.openEditor(song), "0", "2", "Alarm", 2);
		MusicSelectActivity songs = Robolectric.setupActivity(MusicSelectActivity.class);
		shadowOf(songs).clickMenuItem(R.id.action_show_my_clipers);

		// The clips screen is built from the intent that the menu click started.
		HasMakedMusicActivity clips = Robolectric.buildActivity(HasMakedMusicActivity.class,
				shadowOf(songs).getNextStartedActivity()).setup().get();

		assertEquals(clips.getString(R.string.my_clip_music_title), clips.getTitle());
		ListView list = (ListView) clips.findViewById(R.id.music_list);
		// Alarm comes before Bell because rows are in title order.
		assertEquals(Arrays.asList("Alarm/music_type_alarm_nor", "Bell/music_type_notification_nor"),
				rows(list));
		ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The preview can only play a path registered with the shadow player, here the place where
		// the Alarm clip was saved.
		playable(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("audio"),
				"alarms/Alarm.wav").getAbsolutePath());
		// The first tap selects the row and the second starts the preview.
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(0);
		assertTrue(players.get(0).isPlaying());
	}
}
