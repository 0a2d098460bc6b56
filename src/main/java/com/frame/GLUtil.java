package com.frame;

import android.opengl.EGL14;
import android.util.Log;

/**
 * Some OpenGL utility functions.
 */
public class GLUtil {
    /**
     * Checks for EGL errors. Throws an exception if an error has been raised.
     */
    public static void checkEglError(String msg) {
        boolean failed = false;
        int error;
        // Each call returns and clears the thread's last EGL error, so every pending error is
        // logged before the loop ends on EGL_SUCCESS.
        while ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
        	Log.e("TAG", msg + ": EGL error: 0x" + Integer.toHexString(error));
            failed = true;
        }
        if (failed) {
            // Unchecked, so callers are not forced to catch it.
            throw new RuntimeException("EGL error encountered (see log)");
        }
    }
}
