/*
 * Drives the song list against rows from MediaTestBase. It checks which rows and icons are shown,
 * the behaviour when storage or the query is unavailable, the select-then-play tap rules, when
 * playback stops, and the editor and clips intents. mPlayers collects every player the activity
 * creates, so indexes into it follow creation order.
 */
package com.telvinor.ringmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.providers.media.MediaProvider;
import com.telvinor.ringmaker.adapter.MusicAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MusicSelectActivityTest extends MediaTestBase {

	private final ArrayList<MediaPlayer> mPlayers = new ArrayList<MediaPlayer>();

	@Before
	public void listenToPlayers() {
		// Set before each test, so players made by any tap are recorded; each tap that starts
		// playback adds a new player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// As on a device, a call in the wrong state throws.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			mPlayers.add(player);
		});
	}

	/**
	 * Bravo is added first, but the list is sorted by title, so row 0 is Alpha (a.mp3) and row 1
	 * is Bravo (b.wav).
	 */
	private ActivityController<MusicSelectActivity> twoSongs() {
		addSong("/music/b.wav", "Bravo", "Band", MediaStore.Audio.Media.IS_MUSIC);
		addSong("/music/a.mp3", "Alpha", "Band", MediaStore.Audio.Media.IS_MUSIC);
		return Robolectric.buildActivity(MusicSelectActivity.class).setup();
	}

	private static ListView list(MusicSelectActivity activity) {
		return (ListView) activity.findViewById(R.id.music_list);
	}

	private static int playIcon(ListView list, int row) {
		// Idling the main looper lets pending view updates run before the row's icon is read.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView play = (ImageView) list.getChildAt(row).findViewById(R.id.play_music);
		return shadowOf(play.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Expected: title order ignoring case, so bravo sits between Alpha and Charlie. With several
	 * flags, the icon follows ringtone, then alarm, then notification, then music. The ogg row,
	 * the flagless row under espeak-data and the row by the clip artist are left out.
	 */
	@Test
	public void listsSupportedSongsByTitleWithTypeIcons() {
		// An activity is set up here only to read the string; this artist contains the clip artist
		// text without being equal to it.
		String clipArtist = "x " + Robolectric.setupActivity(MusicSelectActivity.class)
				.getString(R.string.clip_artist);
		addSong("/m/d.wav", "Delta", "B", MediaStore.Audio.Media.IS_MUSIC);
		addSong("/m/c.mp3", "Charlie", "B", MediaStore.Audio.Media.IS_NOTIFICATION,
				MediaStore.Audio.Media.IS_MUSIC);
		addSong("/m/b.wav", "bravo", "B", MediaStore.Audio.Media.IS_ALARM,
				MediaStore.Audio.Media.IS_NOTIFICATION);
		addSong("/m/a.mp3", "Alpha", "B", MediaStore.Audio.Media.IS_RINGTONE,
				MediaStore.Audio.Media.IS_ALARM);
		addSong("/m/e.ogg", "Echo", "B", MediaStore.Audio.Media.IS_MUSIC);
		addSong("/sd/espeak-data/scratch/f.wav", "Foxtrot", "B");
		addSong("/m/g.mp3", "Golf", clipArtist, MediaStore.Audio.Media.IS_RINGTONE);

		MusicSelectActivity activity = Robolectric.setupActivity(MusicSelectActivity.class);

		assertEquals(Arrays.asList("Alpha/music_type_ringtone_nor", "bravo/music_type_alarm_nor",
				"Charlie/music_type_notification_nor", "Delta/music_type_music_nor"),
				rows(list(activity)));
	}

	@Test
	public void noListWhenStorageIsNotMountedOrTheQueryIsRefused() {
		// states and messages pair up by index.
		String[] states = { Environment.MEDIA_MOUNTED_READ_ONLY, Environment.MEDIA_SHARED,
				Environment.MEDIA_REMOVED };
		int[] messages = { R.string.sdcard_readonly, R.string.sdcard_shared, R.string.no_sdcard };
		for (int i = 0; i < states.length; i++) {
			ShadowEnvironment.setExternalStorageState(states[i]);
			MusicSelectActivity activity = Robolectric.setupActivity(MusicSelectActivity.class);
			assertEquals(activity.getString(messages[i]), ShadowToast.getTextOfLatestToast());
			assertNull(list(activity).getAdapter());
		}

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A provider whose query throws SecurityException; the list must end up with no adapter
		// rather than fail.
		Robolectric.setupContentProvider(RefusingMediaStore.class, "media");
		assertNull(list(Robolectric.setupActivity(MusicSelectActivity.class)).getAdapter());
	}

	public static class RefusingMediaStore extends MediaProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			throw new SecurityException("no permission");
		}
	}

	@Test
	public void firstTapSelectsThenTapsPlayAndStop() {
		ListView list = list(twoSongs().get());
		MusicAdapter adapter = (MusicAdapter) list.getAdapter();

		shadowOf(list).performItemClick(1);
		assertEquals(1, adapter.getSelectedPosition());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.play_music).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.play_music).getVisibility());
		// Selecting a row alone creates no player.
		assertTrue(mPlayers.isEmpty());

		// A second tap on the selected row plays it.
		shadowOf(list).performItemClick(1);
		assertTrue(mPlayers.get(0).isPlaying());
		assertEquals(DataSource.toDataSource("/music/b.wav"),
				shadowOf(mPlayers.get(0)).getDataSource());
		assertEquals(R.drawable.stop, playIcon(list, 1));
		// A row view made while playing, reused below as convertView to check that a recycled view
		// drops the stop icon.
		View shownPlaying = adapter.getView(1, null, list);

		// A third tap on the playing row stops it.
		shadowOf(list).performItemClick(1);
		assertFalse(mPlayers.get(0).isPlaying());
		assertEquals(R.drawable.play, playIcon(list, 1));
		ImageView recycled = (ImageView) adapter.getView(1, shownPlaying, list)
				.findViewById(R.id.play_music);
		assertEquals(R.drawable.play, shadowOf(recycled.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aSongThatCannotPlayKeepsThePlayIcon() {
		addSong("/music/a.mp3", "Alpha", "Band", MediaStore.Audio.Media.IS_MUSIC);
		// The player fails on this path, so the second tap cannot start playback. The player is
		// expected to be released (END), and the adapter is expected not to count as playing.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/music/a.mp3"), new IOException());
		ListView list = list(Robolectric.setupActivity(MusicSelectActivity.class));

		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(0);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mPlayers.get(0)).getState());
		assertFalse(((MusicAdapter) list.getAdapter()).isPlaying());
		assertEquals(R.drawable.play, playIcon(list, 0));
	}

	@Test
	public void playbackStopsAtItsEndOnAnotherRowAndOnPause() {
		ActivityController<MusicSelectActivity> controller = twoSongs();
		ListView list = list(controller.get());
		MusicAdapter adapter = (MusicAdapter) list.getAdapter();

		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(0);
		// Six seconds of looper time pass the 5000 ms length that playable gives, so the player
		// completes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(mPlayers.get(0).isPlaying());
		assertFalse(adapter.isPlaying());
		assertEquals(R.drawable.play, playIcon(list, 0));

		// Player 1 starts on row 0; a tap on row 1 only selects that row but still stops player 1.
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(1);
		assertFalse(mPlayers.get(1).isPlaying());
		assertFalse(adapter.isPlaying());

		// Player 2 plays row 1; pausing the activity stops it, and players 0 and 1 must have been
		// released by then.
		shadowOf(list).performItemClick(1);
		controller.pause();
		assertFalse(mPlayers.get(2).isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mPlayers.get(0)).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mPlayers.get(1)).getState());
		assertEquals(R.drawable.play, playIcon(list, 1));
	}

	@Test
	public void finishOpensTheEditorWithTheSelectedSong() {
		MusicSelectActivity activity = twoSongs().get();
		// With nothing selected, the button only shows a toast.
		click(activity, R.string.edit_intent);
		assertEquals(activity.getString(R.string.music_select_nothing_select),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(list(activity)).performItemClick(1);
		click(activity, R.string.edit_intent);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(RingdroidEditActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("/music/b.wav", intent.getStringExtra(MusicSelectActivity.MUSIC_URI));
		// The duration is the 5000 ms that addSong stored in the row.
		assertEquals(5000, intent.getIntExtra(MusicSelectActivity.MUSIC_DURATION, 0));
	}

	/**
	 * Both the menu item and the button labelled menu_my_clipers must start HasMakedMusicActivity.
	 */
	@Test
	public void menuItemAndButtonOpenMyClips() {
		MusicSelectActivity activity = twoSongs().get();
		shadowOf(activity).clickMenuItem(R.id.action_show_my_clipers);
		assertEquals(HasMakedMusicActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity, R.string.menu_my_clipers);
		assertEquals(HasMakedMusicActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
