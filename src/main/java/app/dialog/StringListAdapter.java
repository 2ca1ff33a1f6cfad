/*
 * List adapter that shows a fixed array of strings as black-text rows. It reuses inflated rows
 * through a ViewHolder stored in each view's tag.
 */
package app.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import live.brainbattle.R;

final class StringListAdapter extends BaseAdapter {

    private final String[] items;

    private final LayoutInflater inflater;


    public StringListAdapter(Activity ctx, String[] languageCodes) {
        super();
        // The array is used as given, so later changes to it show on the next redraw.
        items = languageCodes;
        inflater = ctx.getLayoutInflater();
    }


    @Override
    @SuppressWarnings("deprecation")
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated and tagged with a holder once. Recycled rows get their holder from
        // the tag, so only the text changes per position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.simple_list_item, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) convertView;
            holder.label.setTextColor(0xFF000000);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(items[position]);

        return convertView;
    }


    @Override
    public final int getCount() {
        return items.length;
    }


    @Override
    public final Object getItem(int position) {
        return items[position];
    }


    @Override
    public final long getItemId(int position) {
        // Always returns 0, so ids do not tell rows apart.
        return 0;
    }
    
    static final class ViewHolder{
        TextView label;
    }
}
