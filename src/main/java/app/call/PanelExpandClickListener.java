/*
 * A click expands the held sliding panel only when it is collapsed. In any other panel state the
 * click leaves the panel as it is.
 */
package app.call;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public final class PanelExpandClickListener implements View.OnClickListener {

    public final SlidingUpPanelLayout panel;

    public PanelExpandClickListener(SlidingUpPanelLayout panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        final SlidingUpPanelLayout panel = this.panel;
        if (panel.getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
            panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }
}
