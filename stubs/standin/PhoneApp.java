/*
 * The app's Application, com.lorriro.AppMain, started on the Phone stand-in: the phone is set up
 * before AppMain.onCreate runs, as a real phone is before it starts the app. Named in
 * src/test/resources/robolectric.properties.
 */
package standin;

import com.lorriro.AppMain;

public class PhoneApp extends AppMain {
	@Override
	public void onCreate() {
		Phone.freshInstall(this);
		super.onCreate();
	}
}
