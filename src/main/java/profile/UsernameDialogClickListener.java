/*
 * On the dialog's confirm button, calls ProfileViewController.saveName with the stored controller,
 * dialog and target view. The clicked button passed to onClick is not used; the stored view is the
 * name field that saveName passes on for the result step.
 */
package profile;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Submits the new name when the confirm button is clicked
 */
public final class UsernameDialogClickListener implements View.OnClickListener {

    public final ProfileViewController owner;
    public final AlertDialog dialog;
    public final View view;

    public UsernameDialogClickListener(ProfileViewController owner, AlertDialog dialog, View view) {
        this.owner = owner;
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        ProfileViewController.saveName(this.owner, this.dialog, this.view);
    }

}
