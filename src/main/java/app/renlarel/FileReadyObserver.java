/*
 * Reacts to a ready GIF file from GifEncoderDialogFragment in one of two ways, chosen by mode. In
 * save mode on Android versions before Q, it first checks storage write permission and launches
 * the request if it is missing. Otherwise it queues a SaveGifRunnable on ChatService.executor,
 * which reports back through the UpdateListener. In share mode it builds a share URI from the file
 * name, opens a chooser for an ACTION_SEND intent and dismisses the fragment. Any other mode does
 * nothing.
 */
package app.renlarel;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import app.billing.AppUtil;
import app.call.ui.UpdateListener;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.viewhelper.AnimListActivity;

import java.io.File;

import live.brainbattle.R;

public final class FileReadyObserver implements androidx.lifecycle.Observer {

    private static final String MIME_GIF = "image/gif";

    public final AnimListActivity.GifEncoderDialogFragment activity;

    public final UpdateListener callback;

    /**
     * Only 1 and 2 are acted on in onChanged.
     */
    public final int mode; // 1 for save, 2 for share

    /**
     * Launched with the permission name when saving needs storage permission first; the save is
     * not started in that branch.
     */
    public final androidx.activity.result.ActivityResultLauncher<String> launcher;

    public FileReadyObserver(AnimListActivity.GifEncoderDialogFragment activity, int mode, UpdateListener callback1, androidx.activity.result.ActivityResultLauncher<String> launcher) {
        this.activity = activity;
        this.mode = mode;
        this.callback = callback1;
        this.launcher = launcher;
    }


    @Override
    public final void onChanged(Object o) {
        final AnimListActivity.GifEncoderDialogFragment fragment = this.activity;
        final int mode = this.mode;
        final UpdateListener uiManager = this.callback;
        final androidx.activity.result.ActivityResultLauncher<String> launcher = this.launcher;
        File file = (File) o;

        if (mode == 1) { // Save mode

            // Check for permission needed on older Android versions
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && androidx.core.content.ContextCompat.checkSelfPermission(
                    fragment.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                // Ask for the storage permission first
                launcher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                // The copy runs off the calling thread. The file's own name becomes the saved
                // file's display name.
                ChatService.executor.execute(new SaveGifRunnable(fragment.getActivity(), uiManager, file, file.getName()));
            }
        } else if (mode == 2) { // Share mode

            Uri uri;
            // Only the file name is passed, not its path.
            uri = AppUtil.getShareFileUri(fragment.getContext(), file.getName());


            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(MIME_GIF);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

            fragment.startActivity(
                    Intent.createChooser(
                            shareIntent,
                            fragment.getString(R.string.share)
                    )
            );
            // Dismissed only after the chooser is started. Save mode does not dismiss here.
            fragment.dismiss();
        }
    }
}
