/*
 * Lists audio files from the external media store whose paths end in a supported extension, lets
 * the user preview one, and passes the chosen path and duration to RingdroidEditActivity. The
 * first tap on a row selects it and records its _data and duration. A second tap on the same row
 * toggles playback through playOnClick. play, stop and onPause keep mPlayer, the row's play icon
 * and the adapter's playing flag in step.
 */
package com.telvinor.ringmaker;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.telvinor.ringmaker.adapter.MusicAdapter;
import com.telvinor.ringmaker.loadmusiclib.CheapSoundFile;
import com.telvinor.ringmaker.util.MessagePop;

import java.io.IOException;
import java.util.ArrayList;

public class MusicSelectActivity extends BaseActivity {
	private ListView mMusicList;
	private MusicAdapter mMusicAdapter;
	private MediaPlayer mPlayer;
	private ImageView mPlayImageView;
	
	/**
	 * Intent extra keys under which finish sends the chosen path and duration.
	 */
	public static final String MUSIC_URI="musci_uri";
	public static final String MUSIC_DURATION="musci_duration";
	/**
	 * Path from the _data column of the selected row; it stays null until a row is selected, and
	 * finish refuses to continue while it is null.
	 */
	private String mFileName;
	private int mDuration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_select);
		mPlayer = null;
		mFileName = null;

		// check if sdcard is available
		String status = Environment.getExternalStorageState();
		// Read-only and shared states each get their own message before the catch-all no-sdcard
		// case.
		if (status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			MessagePop.ToastMessage(this, R.string.sdcard_readonly);
		} else if (status.equals(Environment.MEDIA_SHARED)) {
			MessagePop.ToastMessage(this, R.string.sdcard_shared);
		} else if (!status.equals(Environment.MEDIA_MOUNTED)) {
			MessagePop.ToastMessage(this, R.string.no_sdcard);
		} else {
			
			// The list is built only when external storage is mounted and the media store answers
			// the query, so the adapter stays null in every other case.
			initView();
			// Ties the cursor's lifetime to the activity; onDestroy undoes this.
			if (mMusicAdapter != null && mMusicAdapter.getCursor() != null) {
				startManagingCursor(mMusicAdapter.getCursor());
			}
			
			
			
			
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops any preview when the screen leaves the foreground and resets the flag and icon.
		// mPlayImageView is set on every click, so it is non-null once a player exists.
		if(mPlayer!=null&&mPlayer.isPlaying()){
			mPlayer.stop();
			mMusicAdapter.setPlaying(false);
			mPlayImageView.setImageResource(R.drawable.play);
		}
	}
	private void initView(){
		
		mMusicList=(ListView) findViewById(R.id.music_list);
		try {
			// The _ID column is mapped to row_icon only so the view binder below gets called for
			// that view; the binder replaces it with a type icon.
			mMusicAdapter = new MusicAdapter(this, R.layout.music_select_row,
					createCursor(getResources().getString(R.string.clip_artist)),
					new String[] { "artist", "album", "title", MediaStore.Audio.Media._ID }, new int[] {
							R.id.row_artist, R.id.row_album, R.id.row_title, R.id.row_icon });
			mMusicList.setAdapter(mMusicAdapter);
			mMusicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					int oldSelection=mMusicAdapter.getSelectedPosition();
					mPlayImageView= (ImageView) view.findViewById(R.id.play_music);
					// A new row only becomes selected; playback is toggled only when the
					// already-selected row is tapped again.
					if(oldSelection!=position){
						Cursor c=mMusicAdapter.getCursor();
						int ndx=c.getColumnIndexOrThrow("_data");
						mDuration=c.getInt(c.getColumnIndexOrThrow("duration"));
						mFileName=c.getString(ndx);
						// Switching rows stops the previous preview so that two clips never play
						// at once.
						if(mPlayer!=null&&mPlayer.isPlaying()){
							mPlayer.stop();
							mMusicAdapter.setPlaying(false);
							mPlayImageView.setImageResource(R.drawable.play);
						}
						mMusicAdapter.setSelectedPosition(position);
					}else{
						playOnClick();
					}
					
				}
				});
		} catch (SecurityException ex) {
			// If the query or adapter setup throws, the adapter stays null and the method returns
			// before a view binder is set; onCreate and onDestroy check for that null.
			Log.e("Ringdroid", ex.toString());
			return;
		} catch (IllegalArgumentException ex) {
			Log.e("Ringdroid", ex.toString());
			return;
		}
		mMusicAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// Returning false for the other views lets SimpleCursorAdapter bind the artist,
				// album and title text as usual.
				if (view.getId() == R.id.row_icon) {
					setSoundIconFromCursor((ImageView) view, cursor);
					return true;
				} else {
					return false;
				}
			}

		});
	
	}

	/**
	 * The flags are tested in order ringtone, alarm, notification, music, so the first one set
	 * decides the icon. A row with none set gets no image call here.
	 */
	private void setSoundIconFromCursor(ImageView view, Cursor cursor) {
		if (cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)) != 0) {
			view.setImageResource(R.drawable.music_type_ringtone_nor);
		} else if (cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM)) != 0) {
			view.setImageResource(R.drawable.music_type_alarm_nor);
		} else if (cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0) {
			view.setImageResource(R.drawable.music_type_notification_nor);
		} else if (cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC)) != 0) {
			view.setImageResource(R.drawable.music_type_music_nor);
		}
	}

	/**
	 * Builds a LIKE selection from the supported extensions. For example, with extensions mp3 and
	 * wav it gives "(((_DATA LIKE ?) OR (_DATA LIKE ?))) AND (_DATA NOT LIKE ?)" with args
	 * "%.mp3", "%.wav", "%espeak-data/scratch%".
	 */
	Cursor createCursor(String filter) {
		ArrayList<String> extraArgs = new ArrayList<String>();
		String filterText="(";
		
		for (String ext : CheapSoundFile.getSupportedExtensions()) {
			extraArgs.add("%." + ext);
			// The text holds only "(" before the first term, so " OR " goes between terms only.
			if (filterText.length() > 1) {
				filterText+=" OR ";
			}
			filterText+="(_DATA LIKE ?)";
		}
		
		filterText+=")";
		filterText="("+filterText+") AND (_DATA NOT LIKE ?)";
		// Arguments must be added in the same order as their placeholders: extensions first, then
		// this exclusion, then the artist filter.
		extraArgs.add("%espeak-data/scratch%");
		if (filter != null && filter.length() > 0) {
			// Wrapping in % makes it a substring match, so NOT LIKE drops every row whose artist
			// contains the filter text.
			filter = "%" + filter + "%";
			filterText= "("+filterText+" AND ( (" + MediaStore.Audio.Media.ARTIST + " NOT LIKE ?) ))";
			extraArgs.add(filter);
			
		}
		String[] args = extraArgs.toArray(new String[extraArgs.size()]);
		Cursor c = new MergeCursor(new Cursor[]{getExternalAudioCursor(filterText, args)});
		// Below API 14 the cursor is managed here as soon as it is made; onCreate also registers
		// the adapter's cursor afterwards.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && c != null) {
			startManagingCursor(c);
		}

		return c;
	}

	/**
	 * The last entry is a quoted SQL string literal, so each row carries the content URI as a
	 * constant column.
	 */
	private static final String[] EXTERNAL_COLUMNS = new String[] {
		MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.DATA,
		MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.IS_RINGTONE,
		MediaStore.Audio.Media.IS_ALARM,
		MediaStore.Audio.Media.IS_NOTIFICATION,
		MediaStore.Audio.Media.IS_MUSIC,
		MediaStore.Audio.Media.DURATION,
		"\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""
	};
	Cursor getExternalAudioCursor(String selection, String[] selectionArgs) {
		ContentResolver resolver=getContentResolver();
		// Rows are sorted by TITLE_KEY.
		return resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, EXTERNAL_COLUMNS, selection, selectionArgs, MediaStore.Audio.Media.TITLE_KEY);
	}
	public void   playOnClick(){
		if(mPlayer!=null&&mPlayer.isPlaying()){
			stop();
		}else{
			play();
		}
	}
	/**
	 * If playMusic fails, mPlayer is not playing and the flag and icon are left unchanged.
	 */
	private void play(){
		playMusic();
		if(mPlayer==null||!mPlayer.isPlaying()){
			return;
		}
		mMusicAdapter.setPlaying(true);
		mPlayImageView.setImageResource(R.drawable.stop);
		
	}
	/**
	 * Only called when mPlayer exists: from playOnClick while it is playing, or from the
	 * completion listener.
	 */
	private void stop(){
		mPlayer.stop();
		mMusicAdapter.setPlaying(false);
		mPlayImageView.setImageResource(R.drawable.play);
	}
	
	private void playMusic(){
		// The new player is fully prepared before the old one is released, so a failed setup
		// leaves mPlayer unchanged.
		MediaPlayer tmpPlayer=new MediaPlayer();
		
		try {
			// On a setup failure the error is only printed, and the new player is released
			// without starting.
			tmpPlayer.setDataSource(Uri.parse(mFileName).toString());
			tmpPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			tmpPlayer.prepare();
			tmpPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// When the clip ends, it resets the flag and icon the same way as a manual
					// stop.
					stop();
				}
			});
			if(mPlayer!=null){
				mPlayer.release();
			}
			mPlayer=tmpPlayer;
			mPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releases the new player unless it was handed over to mPlayer, which happens only
			// after a successful setup.
			if(mPlayer!=tmpPlayer){
				tmpPlayer.release();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMusicAdapter != null && mMusicAdapter.getCursor() != null) {
			stopManagingCursor(mMusicAdapter.getCursor());
		}
		if(mPlayer!=null){
			// Frees the native player; onPause only stops it.
			mPlayer.release();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.music_select_options, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=true;

		// Only the "my clips" item is handled; any other id returns false so the framework can
		// process it.
		switch (item.getItemId()) {
		case R.id.action_show_my_clipers:
			toMyClipers();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
	/**
	 * Its View parameter matches the signature that layout onClick handlers use.
	 */
	public void finish(View view){
		if(mFileName==null){
			MessagePop.ToastMessage(this, R.string.music_select_nothing_select);
		}else{
			Intent intent =new Intent(this,RingdroidEditActivity.class);
			intent.putExtra(MUSIC_URI, mFileName);
			intent.putExtra(MUSIC_DURATION, mDuration);
			startActivity(intent);
		}
		
	}
	public void myClip(View view){
		toMyClipers();
	}

	private void toMyClipers() {
		// Opens the list of clips that have already been made, also reachable through myClip and
		// the options menu.
		Intent intent =new Intent(this,HasMakedMusicActivity.class);
		startActivity(intent);
	}
}
