/*
 * Stand-in for the platform's toasts as an app that targets SDK 22 gets them: Robolectric's toasts carry
 * only their text, while on such a phone Toast.makeText also gives the toast its view, a LinearLayout
 * holding the message, which the app restyles (Show.toast with a PTZ arrow).
 */
package standin;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class ToastStandIn extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		LinearLayout layout = new LinearLayout(context);
		TextView message = new TextView(context);
		message.setText(text);
		layout.addView(message);
		toast.setView(layout);
		return toast;
	}
}
