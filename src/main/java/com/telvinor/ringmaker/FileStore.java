/*
 * Picks one app-specific audio root when constructed and makes named subdirectories under it on
 * demand. When external storage is mounted, the root is the app's external files directory
 * "audio"; otherwise it is a private internal directory. getChildDir then resolves a name such as
 * AUDIO_RINGTONES beneath that root.
 */
package com.telvinor.ringmaker;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileStore {

	public static final String AUDIO_NOTIFICATIONS = "notifications";
	public static final String AUDIO_RINGTONES = "ringtones";
	public static final String AUDIO_ALARMS = "alarms";
	public static final String AUDIO_MUSIC = "music";

	private static final String Audio = "audio";

	private File mDir;

	public FileStore(Context c) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mDir = c.getExternalFilesDir(Audio);
			if (!mDir.exists() || !mDir.isDirectory()) {
				mDir.mkdir();
			}

		} else {
			// Context.getDir creates the directory if needed, so this branch needs no mkdir.
			mDir = c.getDir(Audio, Context.MODE_PRIVATE);
		}
	}

	public File getChildDir(String name) {
		File dir = new File(mDir, name);

		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdir();
		}
		return dir;
	}
}
