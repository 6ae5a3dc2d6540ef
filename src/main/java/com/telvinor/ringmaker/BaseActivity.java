/*
 * Empty Activity subclass that MusicSelectActivity extends; it adds no members.
 */
package com.telvinor.ringmaker;

import android.app.Activity;

public class BaseActivity extends Activity{

}
