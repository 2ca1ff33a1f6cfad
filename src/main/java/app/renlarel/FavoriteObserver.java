package app.renlarel;

import android.widget.ImageView;

import app.billing.AppUtil;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

import live.brainbattle.R;

public final class FavoriteObserver implements androidx.lifecycle.Observer {
    public final TenorGifViewActivity.TenorGifFragment owner;
    public final ImageView icon;

    public FavoriteObserver(TenorGifViewActivity.TenorGifFragment contextObj, ImageView favIcon) {
        this.owner = contextObj;
        this.icon = favIcon;
    }

    @Override
    public void onChanged(Object object) {
        TenorGifViewActivity.TenorGifFragment fragment = owner;
        ImageView favIcon = this.icon;
        androidx.core.util.Pair result = (androidx.core.util.Pair) object;

        // If first or second of the result is null, a toast is shown and the icon is left unchanged
        // and not re-enabled.
        if (result.first == null || result.second == null) {
            // Show error toast
            AppUtil.showLongToast(fragment.getActivity(), R.string.error_try_later);
            return;
        }

        // Logic to update the icon
        favIcon.setEnabled(true);

        // rowId 0 counts as a stored favourite. Any negative rowId shows the off icon.
        if (((TenorGifHelper.GifItem) result.second).rowId >= 0L) {
            // Favorite is ON
            favIcon.setImageResource(R.drawable.gif_bt_fav_on);
        } else {
            // Favorite is OFF
            favIcon.setImageResource(R.drawable.gif_bt_fav_off);
        }
    }
}
