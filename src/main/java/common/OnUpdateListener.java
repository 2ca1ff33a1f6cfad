package common;

import app.call.ui.UpdateListener;

/**
 * The app's update callback, onUpdate(int, Object), under the name the smiley and GIF helpers use.
 */
public interface OnUpdateListener extends UpdateListener {
}
