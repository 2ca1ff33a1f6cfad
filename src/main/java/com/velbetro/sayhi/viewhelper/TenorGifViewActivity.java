/*
 * Shows one gif in a dimmed window with save, share, like and delete actions. onCreate copies
 * three intent extras into the arguments of a TenorGifFragment placed in the content view. The
 * fragment reads them back in its onCreate; in onViewCreated it loads the image with Glide, binds
 * an activity-scoped GifCacheViewModel and gives each button its listener. The static methods are
 * the entry points those listeners call. onPermissionResult, onSaveClick and onShareClick first
 * read the cached file pair from the view model and do nothing while it is null. Saving and
 * copying run on ChatService.EXECUTOR and report back through OnUpdateListener callbacks.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.ChatService;

import java.io.File;

import live.brainbattle.R;

import app.call.ui.UpdateListener;
import common.OnUpdateListener;

import app.renlarel.SaveGifRunnable;
import app.renlarel.FavoriteObserver;
import app.renlarel.FavoriteResultCallback;
import app.renlarel.ShareClickListener;
import app.renlarel.TenorClickListener;
import app.renlarel.DeleteDialogClickListener;
import app.renlarel.TermsClickListener;

import app.billing.AppUtil;

public class TenorGifViewActivity extends AppCompatActivity  {
    
    public static final int REQUEST_NONE = 0;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setWindowDimAmount(this, 0.75f);
        final Intent intent = getIntent();
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A missing id becomes -1, and the third extra counts only by its presence, not its value.
        final String url = intent.getStringExtra("live.10.dt");
        final long id = intent.getLongExtra("live.10.dt2", -1);
        final boolean hidden = intent.hasExtra("live.10.dt9");
        // The values move into fragment arguments, so they survive the fragment manager recreating
        // the fragment.
        final Bundle args = new Bundle();
        args.putString("u", url);
        args.putLong("id", id);
        args.putBoolean("hide", hidden);
        final Fragment fragment = new TenorGifFragment();
        fragment.setArguments(args);
        ft.replace(android.R.id.content, fragment, null);
        ft.commit();
    }
    
    public static class TenorGifFragment extends androidx.fragment.app.Fragment  {
        
        public static final int ZERO_FLAG = 0;
        
        /**
         * Gif address, checked against the accepted prefixes in onViewCreated before anything is
         * wired.
         */
        private String url;
        /**
         * Gif id, -1 when absent. It is the suffix of saved and shared file names and the value
         * finishWithResult returns.
         */
        private long gifId;
        /**
         * True hides the delete button and lets a gif with no id still be shown.
         */
        private boolean hidden = false;

        /**
         * Result of the storage permission request: it saves only when permission is granted and
         * the file pair is present. The name is the app_name_10s string, an underscore and gifId,
         * so id 42 gives "<name>_42".
         */
        public static void onPermissionResult(TenorGifFragment fragment, TenorGifHelper.GifCacheViewModel helper,
                UpdateListener listener, Boolean granted) {
            final Pair pair = (Pair) helper.getFile().getValue();
            if (pair != null && granted) {
                final FragmentActivity activity = fragment.getActivity();
                final File file = (File) pair.first;
                final String name = fragment.getString(R.string.app_name_10s) + "_" + fragment.gifId;
                ChatService.EXECUTOR.execute(new SaveGifRunnable(activity, listener, file, name));
            }
        }

        public static void onSaveClick(TenorGifFragment fragment, TenorGifHelper.GifCacheViewModel helper,
                UpdateListener listener, ActivityResultLauncher<String> launcher) {
            final Pair pair = (Pair) helper.getFile().getValue();
            if (pair != null) {
                // Before Android 10 saving to shared storage needs the write permission
                if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(fragment.getContext(),
                        "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                    // This click ends here; the save continues only in the launcher's callback
                    // once the user answers.
                    launcher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
                } else {
                    // The same name rule as onPermissionResult applies, and the copy runs on the
                    // executor with the toast listener.
                    final FragmentActivity activity = fragment.getActivity();
                    final File file = (File) pair.first;
                    final String name = fragment.getString(R.string.app_name_10s) + "_" + fragment.gifId;
                    ChatService.EXECUTOR.execute(new SaveGifRunnable(activity, listener, file, name));
                }
            }
        }

        /**
         * Dismisses the dialog first, then returns gifId with RESULT_OK under the same extra key
         * the url came in with, and closes the activity. getActivity is used unchecked, so the
         * fragment must still be attached.
         */
        public static void finishWithResult(TenorGifFragment fragment, AlertDialog dialog) {
            dialog.dismiss();
            final Intent intent = new Intent();
            intent.putExtra("live.10.dt", fragment.gifId);
            fragment.getActivity().setResult(Activity.RESULT_OK, intent);
            fragment.getActivity().finish();
        }

        public static void onShareClick(TenorGifFragment fragment, TenorGifHelper.GifCacheViewModel helper) {
            final Pair pair = (Pair) helper.getFile().getValue();
            if (pair != null) {
                // The share name adds ".gif", so id 42 gives "<name>_42.gif" in the share
                // directory.
                final String name = fragment.getString(R.string.app_name_10s) + "_" + fragment.gifId + ".gif";
                final File dir = AppUtil.getShareDir(fragment.getContext());
                dir.mkdirs();
                final File target = new File(dir, name);
                // A copy left by an earlier share is shared at once, without copying again.
                if (target.exists()) {
                    fragment.shareUri(AppUtil.getShareFileUri(fragment.getContext(), name));
                } else {
                    // Copy the cached gif to the share folder, then share it
                    final File source = (File) pair.first;
                    // The callback gets the name, so the deferred step can share the copy by name
                    // after returning to the UI thread.
                    final GifLoadCallback callback = new GifLoadCallback(fragment, name);
                    // Copying runs on the executor. Code 0 reports success and -1 failure, and
                    // GifLoadCallback turns these into the deferred share or an error toast.
                    ChatService.EXECUTOR.execute(() -> {
                        try {
                            AppUtil.copyFile(source, target);
                            callback.onUpdate(0, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onUpdate(-1, null);
                        }
                    });
                }
            }
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments are read without a null check; the activity's onCreate always supplies all
            // three keys.
            this.url = getArguments().getString("u");
            this.gifId = getArguments().getLong("id", -1);
            this.hidden = getArguments().getBoolean("hide", false);
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Views are wired only when url is non-empty, starts with one of two accepted
            // prefixes, and there is an id or the hidden flag. Otherwise the layout shows with no
            // image and no listeners.
            if (!TextUtils.isEmpty(url) && (url.startsWith("https://") || (url.startsWith("http://media.example/gif/"))) && (gifId >= 0 || hidden)){
                final ImageView likeBtn = view.findViewById(R.id.bt_like);
                final FragmentActivity activity = getActivity();
                // The factory passes the url, so the view model is built for this gif. Scoping it
                // to the activity keeps it when the fragment view is recreated.
                final TenorGifHelper.GifCacheViewModel helper = new ViewModelProvider(activity, new TenorGifHelper.GifCacheViewModel.GifCacheViewModelFactory(activity.getApplication(), url)).get( TenorGifHelper.GifCacheViewModel.class);
                // The observer is bound to the view lifecycle, so it stops when the view is
                // destroyed even if the fragment lives on.
                helper.getFile().observe(getViewLifecycleOwner(), new FavoriteObserver(this, likeBtn));
                final ImageView iconView = view.findViewById(android.R.id.icon);
                Glide.with(this).load(url).into(iconView);
         
                // Reports a finished save: a toast for success or failure.
                final OnUpdateListener dismiss = (rc, obj) -> activity.runOnUiThread(() ->
                        AppUtil.showLongToast(activity, rc == 0 ? R.string.pic_saved : R.string.error_try_later));

                // Registering during view creation meets the rule that launchers are registered
                // before the fragment is started.
                final ActivityResultLauncher<String> requestPermissionLauncher =
                        registerForActivityResult(new ActivityResultContracts.RequestPermission(), 
                                new FavoriteResultCallback(this, helper, dismiss)); 
                
                view.findViewById(R.id.bt_save).setOnClickListener(
                        new ShareClickListener(this, helper, dismiss, requestPermissionLauncher));
                view.findViewById(R.id.bt_share).setOnClickListener(
                        new TenorClickListener(this, 1, helper));
                view.findViewById(R.id.bt_like).setOnClickListener(
                        new SwitchClickListener(helper, 2, likeBtn));            
                // Hidden entries cannot be deleted, so the delete button is removed from the
                // layout.
                if(hidden) {
                    view.findViewById(R.id.bt_delete).setVisibility(View.GONE);    
                }
                else {
                    view.findViewById(R.id.bt_delete).setOnClickListener(new DeleteDialogClickListener(this));
                }
                view.setOnClickListener(new TermsClickListener(0, this));
            }
        }

        /**
         * Static route to shareUri that resolves a file name in the share directory to a content
         * uri, using the given activity.
         */
        public static void shareFile(TenorGifFragment fragment, Activity activity, String name) {
            fragment.shareUri(AppUtil.getShareFileUri(activity, name));
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_view_tenor_gif, container, false);
        }

        /**
         * Sends the uri as EXTRA_STREAM with the gif MIME type, wrapped in a chooser so the user
         * picks the target app.
         */
        private void shareUri(Uri contentUri) {

            final Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/gif");
            share.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(share, getString(R.string.share)));

        }
    }

}
