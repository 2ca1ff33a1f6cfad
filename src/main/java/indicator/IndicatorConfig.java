package indicator;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import live.brainbattle.R;

/**
 * Labels the tabs of the GIF pager: page 0 is search, page 1 history and page 2 favourites.
 */
public final class IndicatorConfig implements TabLayoutMediator.TabConfigurationStrategy {

    public final int kind;

    public IndicatorConfig(int kind) {
        this.kind = kind;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        if (position == 0) {
            tab.setText(R.string.gif_tab_search);
        } else if (position == 1) {
            tab.setText(R.string.gif_tab_history);
        } else {
            tab.setText(R.string.gif_tab_favourite);
        }
    }
}
