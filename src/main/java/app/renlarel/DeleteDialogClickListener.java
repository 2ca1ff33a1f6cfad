/*
 * Builds and shows a delete confirmation dialog for the owning GIF fragment. The Yes button hands
 * the fragment, mode 2 and the dialog to a DialogClickListener, and the No button only dismisses
 * the dialog.
 */
package app.renlarel;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

import common.customview.CustomAlertBuilderNew;

import live.brainbattle.R;

public final class DeleteDialogClickListener implements View.OnClickListener {

    public final TenorGifViewActivity.TenorGifFragment owner;

    public DeleteDialogClickListener(TenorGifViewActivity.TenorGifFragment gifFragment) {
        this.owner = gifFragment;
    }

    @Override
    public final void onClick(View v) {
        final TenorGifViewActivity.TenorGifFragment tr = this.owner;
        CustomAlertBuilderNew builder = new CustomAlertBuilderNew(tr.getActivity(), 0).setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img).setTopIcon(R.drawable.img_add_request_big);
        // show() comes before the button listeners are attached because both listeners need the
        // AlertDialog instance that show() returns.
        AlertDialog dialog = builder.setMessage(R.string.info_delete_message).setTitle(R.string.delete).show();
        builder.setOnActionListener(R.string.yes, new com.velbetro.sayhi.viewhelper.DialogClickListener(tr, 2, dialog)).setOnActionCancelListener(R.string.no, new DismissDialogListener3(dialog));
    }
}
