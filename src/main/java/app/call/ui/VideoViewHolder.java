/*
 * RecyclerView row holder whose view fields all start null; the constructor only passes the view
 * to the superclass, so the adapter must look up and assign each field.
 */
package app.call.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class VideoViewHolder extends RecyclerView.ViewHolder {
	public ImageView primaryImage;
	public ImageView muteIcon;
	public TextView nameLabel;
	public View overlay;
	public TextView statusLabel;
	public TextView timeLabel;
	public View border;
	public TextView footerLabel;

	public VideoViewHolder(View view) {
		super(view);
	}
}
