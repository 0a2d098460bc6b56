/*
 * Stand-in for the window system's surfaces, which the host does not make: a Robolectric shadow of
 * android.view.SurfaceView that, when the view is attached to its window, tells the holder's callbacks
 * that its surface was created, sized as the view.
 */
package standin;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class SurfaceStandIn extends ShadowSurfaceView {
	@RealObject
	private SurfaceView view;

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		FakeSurfaceHolder holder = getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
		}
	}
}
