/*
 * Lists the clips the editor saved by reusing the song list screen, with its own title and its own
 * artist query.
 */
package com.telvinor.ringmaker;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Lists the clips that the editor saved: the rows that the song list leaves out, with the same
 * selection and preview.
 */
public class HasMakedMusicActivity extends MusicSelectActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.my_clip_music_title);
	}

	@Override
	Cursor createCursor(String filter) {
		// Wrapping the filter in % on both sides matches any artist that contains it.
		return getExternalAudioCursor("(" + MediaStore.Audio.Media.ARTIST + " LIKE ?)",
				new String[] { "%" + filter + "%" });
	}
}
