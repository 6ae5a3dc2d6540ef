/*
 * Shows a string resource as a short toast on the given context.
 */
package com.telvinor.ringmaker.util;

import android.content.Context;
import android.widget.Toast;

public class MessagePop {

	public static void ToastMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
