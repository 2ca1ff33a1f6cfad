package common.customview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView holder that carries the row's own view holder in vh.
 */
public class MyViewHolder extends RecyclerView.ViewHolder {
    public Object vh;

    public MyViewHolder(final View itemView) {
        super(itemView);
    }
}
