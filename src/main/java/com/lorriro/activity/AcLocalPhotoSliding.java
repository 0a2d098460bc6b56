/*
 * Declares an activity subclass with no members of its own.
 */
package com.lorriro.activity;

import android.app.Activity;

public class AcLocalPhotoSliding extends Activity {
}
