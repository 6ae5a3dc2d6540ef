/*
 * Fills the cut form from the song path and length passed in the intent. On save, it writes the
 * chosen range to a new file and records that file in the media store. save relies on onCreate
 * having set mFileName and mExtension, and on the spinner order matching TYPE_DIRS and TYPE_FLAGS.
 */
package com.telvinor.ringmaker;

import android.content.ContentValues;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvinor.ringmaker.loadmusiclib.CheapSoundFile;
import com.telvinor.ringmaker.util.MessagePop;

import java.io.File;
import java.io.IOException;

/**
 * Cuts the song chosen in the list between a start and an end time and saves the part as a
 * ringtone, notification, alarm or music file.
 */
public class RingdroidEditActivity extends BaseActivity {
	// Folders and media store flags, in the order of the type choice.
	private static final String[] TYPE_DIRS = { FileStore.AUDIO_RINGTONES,
			FileStore.AUDIO_NOTIFICATIONS, FileStore.AUDIO_ALARMS, FileStore.AUDIO_MUSIC };
	/**
	 * save sets the flag at the spinner position to true and the other three to false, so exactly
	 * one of these flags is true for each clip.
	 */
	private static final String[] TYPE_FLAGS = { MediaStore.Audio.Media.IS_RINGTONE,
			MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM,
			MediaStore.Audio.Media.IS_MUSIC };

	private String mFileName;
	private String mExtension;
	private EditText mStartText;
	private EditText mEndText;
	private EditText mNameText;
	private Spinner mTypeSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor);
		mFileName = getIntent().getStringExtra(MusicSelectActivity.MUSIC_URI);
		// In ms, and 0 when the extra is missing; it is shown in seconds, so 5000 becomes 5.0.
		int duration = getIntent().getIntExtra(MusicSelectActivity.MUSIC_DURATION, 0);
		String name = new File(mFileName).getName();
		// The list shows only files with a supported extension.
		int dot = name.lastIndexOf('.');
		// Keeps the dot, e.g. ".wav", so the clip gets the same extension as its source, and
		// CheapSoundFile.create picks its format by that extension.
		mExtension = name.substring(dot);

		((TextView) findViewById(R.id.info)).setText(name + "  "
				+ getString(R.string.time_seconds, duration / 1000f));
		mStartText = (EditText) findViewById(R.id.starttext);
		mEndText = (EditText) findViewById(R.id.endtext);
		mNameText = (EditText) findViewById(R.id.filename);
		mTypeSpinner = (Spinner) findViewById(R.id.ringtone_type);
		mStartText.setText("0");
		// The default range is the whole song.
		mEndText.setText(String.valueOf(duration / 1000f));
		mNameText.setText(name.substring(0, dot));
		ArrayAdapter<String> types = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new String[] {
						getString(R.string.type_ringtone), getString(R.string.type_notification),
						getString(R.string.type_alarm), getString(R.string.type_music) });
		types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mTypeSpinner.setAdapter(types);
	}

	public void save(View view) {
		// Unparsable text counts as 0, so a blank start means the beginning.
		double start = readSeconds(mStartText);
		double end = readSeconds(mEndText);
		String name = mNameText.getText().toString().trim();
		// Rejects empty and reversed ranges, e.g. start 3 and end 1; two unparsable fields become
		// 0 and 0 and also land here.
		if (end <= start) {
			MessagePop.ToastMessage(this, R.string.too_small_error);
			return;
		}
		if (name.length() == 0) {
			MessagePop.ToastMessage(this, R.string.no_unique_filename);
			return;
		}
		int type = mTypeSpinner.getSelectedItemPosition();
		// writeFile overwrites an existing file with this name in the type's folder.
		File outFile = new File(new FileStore(this).getChildDir(TYPE_DIRS[type]), name + mExtension);
		ContentValues values = new ContentValues();
		try {
			// The stored duration is what writeFile reports, which can differ from end minus
			// start: mp3 cuts keep whole frames and wav cuts stop at the song's end.
			values.put(MediaStore.Audio.Media.DURATION,
					CheapSoundFile.create(mFileName).writeFile(outFile, start, end));
		} catch (IOException e) {
			Log.e("Ringdroid", e.toString());
			MessagePop.ToastMessage(this, R.string.write_error);
			// Nothing is inserted into the media store when writing fails.
			return;
		}
		values.put(MediaStore.Audio.Media.DATA, outFile.getAbsolutePath());
		values.put(MediaStore.Audio.Media.TITLE, name);
		// HasMakedMusicActivity finds clips by this artist.
		values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.clip_artist));
		for (int i = 0; i < TYPE_FLAGS.length; i++) {
			values.put(TYPE_FLAGS[i], i == type);
		}
		getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		MessagePop.ToastMessage(this, R.string.save_success_message);
		finish();
	}

	private double readSeconds(EditText text) {
		try {
			return Double.parseDouble(text.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
