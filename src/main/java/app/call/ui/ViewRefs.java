/*
 * Mutable bundle of view references and an integer state; every field is public, and nothing here
 * sets them.
 */
package app.call.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewRefs {
    public View rootView;
    public ImageView avatarView;
    public TextView statusText;
    public TextView timeText;
    public TextView titleText;
    public TextView subtitleText;
    public TextView countText;
    public int state;
}
