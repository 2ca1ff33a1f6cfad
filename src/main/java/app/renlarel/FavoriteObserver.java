package app.renlarel;

import android.widget.ImageView;

import app.billing.AppUtil;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

import live.brainbattle.R;

public final class FavoriteObserver implements androidx.lifecycle.t_2 {
    public final TenorGifViewActivity.TenorGifFragment owner;
    public final ImageView icon;

    public FavoriteObserver(TenorGifViewActivity.TenorGifFragment contextObj, ImageView favIcon) {
        this.owner = contextObj;
        this.icon = favIcon;
    }

    @Override
    public void b(Object object) {
        TenorGifViewActivity.TenorGifFragment fragment = owner;
        ImageView favIcon = this.icon;
        androidx.core.util.c_2 result = (androidx.core.util.c_2) object;

        // If field a or b of the result is null, a toast is shown and the icon is left unchanged
        // and not re-enabled.
        if (result.a == null || result.b == null) {
            // Show error toast
            AppUtil.showLongToast(fragment.getActivity(), R.string.error_try_later);
            return;
        }

        // Logic to update the icon
        favIcon.setEnabled(true);

        // rowId 0 counts as a stored favourite. Any negative rowId shows the off icon.
        if (((TenorGifHelper.GifItem) result.b).rowId >= 0L) {
            // Favorite is ON
            favIcon.setImageResource(R.drawable.gif_bt_fav_on);
        } else {
            // Favorite is OFF
            favIcon.setImageResource(R.drawable.gif_bt_fav_off);
        }
    }
}
