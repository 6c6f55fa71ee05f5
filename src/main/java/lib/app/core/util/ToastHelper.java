/*
 * Only a static Toast field, null until first assigned.
 */
package lib.app.core.util;

import android.widget.Toast;

/**
 * One toast for the whole app, so a new message replaces the one on screen.
 */
public class ToastHelper {
    public static Toast toast;
}
