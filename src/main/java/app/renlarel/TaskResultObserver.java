/*
 * Observer used in two ways, chosen by kind. Kind 0 compares incoming strings with an expected key
 * for a load dialog fragment, and on a match it shows a long error toast and dismisses the
 * fragment. Any other kind fills a GIF adapter from a list and shows an empty-state TextView when
 * the list is null or empty.
 */
package app.renlarel;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.billing.AppUtil;
import com.velbetro.sayhi.viewhelper.AnimListActivity;
import com.velbetro.sayhi.viewhelper.TenorGifHelper;

import java.util.ArrayList;

import live.brainbattle.R;

public final class TaskResultObserver implements Observer {
    public final int kind;
    public final Object target;
    public final Object view;

    /**
     * The argument order differs from the field order: target comes first, then kind, and for kind
     * 0, view holds the expected key string.
     */
    public TaskResultObserver(Object target, int kind, Object view) {
        this.kind = kind;
        this.target = target;
        this.view = view;
    }

    @Override
    public final void onChanged(Object o) {
        switch (this.kind) {
            case 0: {
                AnimListActivity.LoadAnimDialogFragment fragment = (AnimListActivity.LoadAnimDialogFragment) this.target;
                String expected = (String) this.view;
                String value = (String) o;
                if (expected.equals(value)) {
                    AppUtil.showLongToast(fragment.getActivity(), R.string.error_try_later);
                    fragment.dismiss();
                }
                return;
            }
            default: {
                TenorGifHelper.GifAdapter adapter = (TenorGifHelper.GifAdapter) this.target;
                TextView emptyView = (TextView) this.view;
                ArrayList list = (ArrayList) o;
                if (list != null && list.size() != 0) {
                    // 8 is View.GONE, and 0 further down is View.VISIBLE.
                    emptyView.setVisibility(8);
                    adapter.setItems(list);
                } else {
                    // The adapter gets a new empty list, so items from an earlier result do not
                    // stay on screen.
                    adapter.setItems(new ArrayList<>());
                    emptyView.setVisibility(0);
                    emptyView.setText(R.string.error_no_data);
                }
                return;
            }
        }
    }
}
