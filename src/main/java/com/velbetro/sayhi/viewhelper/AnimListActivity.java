/*
 * Shows the animations of one package in a four-column grid, first downloading the package's
 * thumbnails and frames when they are not on disk. AnimListActivity.onCreate and
 * LoadAnimDialogFragment both call AnimListViewModel.loadAnim with the same package. The first
 * call stores a LiveData in the static liveDataCache and starts a background task, and the later
 * call gets that same LiveData, so one download runs while the dialog shows int[]{done, total}
 * progress. When loadAnimation posts an AnimItem, AnimAdapter fills the grid, loading each
 * AnimationDrawable on ChatService.executor and caching it by name; a failure posts the package
 * name on a static error signal instead. Tapping a cell opens a four-option dialog, and
 * GifEncoderDialogFragment encodes a chosen animation into a GIF in the share directory and
 * publishes that file through LiveData.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.ChatService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import live.brainbattle.R;

import org.json.JSONException;

import app.renlarel.AnimListStartTask;
import app.renlarel.DispatchRunnable;
import app.renlarel.SaveGifRunnable;
import app.renlarel.ActivityCallback;
import app.renlarel.ChoiceDialogListener;
import app.renlarel.ErrorToastObserver;
import app.renlarel.FileReadyObserver;
import app.renlarel.PermissionResultCallback;
import app.renlarel.ProgressObserver;
import app.renlarel.ResultObserver;
import app.renlarel.TaskResultObserver;

import app.billing.AppUtil;
import app.billing.ActivityNavigator;
import app.billing.AnimItem;
import billing.GifEncoder;

import app.buddy.CdnConfig;
import com.bumptech.glide.load.engine.DiskCacheStrategy;


import theme.ThemeHelper;

import app.media.GifSaveCallback;

/**
 * 动画表情包列表页面：下载动画包中的全部资源, 然后以网格方式播放每个动画
 */

public class AnimListActivity extends SwipeActionBarActivity {

    /**
     * ✅ 固定列数：每行 4 个项目
     */
    private static final int SPAN_COUNT = 4;

    /**
     * 传入 savedInstanceState 用于恢复关键状态
     */
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 设置透明状态栏
        AppUtil.setTransparentStatusBar(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ThemeHelper.inflate2(this, R.layout.activity_anim_list);

        // 获取启动本 Activity 的 Intent
        final Intent intent = getIntent();
        // Without the package extra nothing can be loaded, so the activity finishes; the return
        // keeps the rest of onCreate from running with a null or empty package.
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("live.10.dt"))) {
            // 如果 intent 为空或包名字段为空，则返回
            ActivityNavigator.finishWithTransition(this);
            return;
        }

        // 从 Intent 中提取关键数据
        final String tag = getIntent().getStringExtra("live.10.dt2");
        // The title comes from a second extra, which may be null; the same value is passed as the
        // name to the loading dialog below.
        setTitle(tag);
        final String pkg = intent.getStringExtra("live.10.dt");

        // 初始化 RecyclerView
        final RecyclerView recyclerView = findViewById(R.id.rv_anim);
        // SPAN_COUNT also sets the cell height in AnimAdapter (screen width divided by it), so a
        // cell's height matches a column's width when the grid spans the screen.
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        // Each cell gets a 1px inset on every side, so neighbouring cells end up 2px apart.
        recyclerView.addItemDecoration(new GridBorderDecoration());

        // 创建 ViewModel 实例
        AnimListViewModel viewModel = new ViewModelProvider(
                this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(AnimListViewModel.class);
        /*
         * ViewModel 相当于在这个 Activity 全局缓存, 生命周期是和 Activity 一致的
         * 所以第一个参数是 this
         * 用 getApplication 作为 AndroidViewModelFactory 的参数
         */

        // 重置错误信号，防止残留状态
        AnimListViewModel.resetError();

        // 观察错误信号
        AnimListViewModel.getErrorSignal().observe(this, new ErrorToastObserver(this, pkg));

        // 设置图片点击监听器（用于 AnimAdapter 的交互）
        final ActivityCallback clickListener = new ActivityCallback(this, pkg);

        // 加载动画列表并观察 LiveData
        viewModel.loadAnim(pkg).observe(this, new AnimListObserver(this, recyclerView, clickListener));

        // ✅ 启动加载动画对话框
        LoadAnimDialogFragment.show2(this, pkg, tag, false);
    }

    /**
     * ✅ 处理菜单项点击事件,如果选中 home 按钮, 则返回
     */
    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The Up button finishes with the same transition as the intent check in onCreate;
            // returning true marks the item as handled.
            ActivityNavigator.finishWithTransition(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onDestroy() {

        super.onDestroy();
    }

    /**
     * ✅ 自定义分割线, 每个 ImageView有一个边框
     */
    private static final class GridBorderDecoration extends RecyclerView.ItemDecoration {

        /**
         * One Paint is reused for every border on each draw pass, so onDraw allocates nothing per
         * frame.
         */
        private final Paint paint = new Paint();

        /**
         * 构造函数，初始化边框样式
         */
        public GridBorderDecoration() {
            // The colour is ARGB with zero alpha, so the stroke itself is transparent; the visible
            // spacing between cells comes from getItemOffsets.
            paint.setColor(0x00000000);
            paint.setStrokeWidth(1f);
            paint.setStyle(Paint.Style.STROKE);
        }

        /**
         * 绘制每个 item 的边框
         */
        @Override
        public final void onDraw(@NonNull final Canvas c, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
            // Only attached children are visited, so borders are drawn for the cells currently on
            // screen, not for every adapter item.
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                // Expanding by half a pixel centres the 1px stroke just outside the child, inside
                // the inset left by getItemOffsets; a child spanning 0 to 100 gets a rectangle
                // from -0.5 to 100.5.
                final float left = child.getLeft() - 0.5f;
                final float right = child.getRight() + 0.5f;
                final float top = child.getTop() - 0.5f;
                final float bottom = child.getBottom() + 0.5f;
                c.drawRect(left, top, right, bottom, paint);
            }
        }

        /**
         * 为每个 item 设置四周偏移量
         */
        @Override
        public final void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view, @NonNull final RecyclerView parent, @NonNull RecyclerView.State state) {
            // One pixel on each side: two adjacent cells are separated by 1 + 1 = 2px, and the
            // outer cells sit 1px from the grid edge.
            outRect.set(1, 1, 1, 1);
        }
    }

    /**
     * ✅ 对话框 Dialog, 加载动画包并显示进度
     */
    public static class LoadAnimDialogFragment extends DialogFragment {

        /**
         * 创建并展示该对话框
         */
        public static void show2(
                @NonNull final FragmentActivity fragmentActivity,
                String pkg, String n, boolean showListAct) {

            // 将参数通过 Bundle 传递给 DialogFragment
            final Bundle bundle = new Bundle();
            // Arguments travel in a Bundle so the system can recreate the fragment with the same
            // package, name and flag; onViewCreated reads them back under these keys.
            bundle.putString("pkg", pkg);
            bundle.putString("n", n);
            bundle.putBoolean("showListAct", showListAct);

            // 创建对话框实例并展示
            LoadAnimDialogFragment dialog = new LoadAnimDialogFragment();
            dialog.setArguments(bundle);
            try {
                // show can throw, for example IllegalStateException once the activity has saved
                // its state; the exception is only printed, so the dialog is not shown, while a
                // load already started by the caller's own loadAnim keeps running.
                dialog.show(fragmentActivity.getSupportFragmentManager(),
                        LoadAnimDialogFragment.class.getName());
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 处理用户取消对话框（如点击返回键或按背景）
         */
        @Override
        public final void onCancel(@NonNull final DialogInterface dialog) {

            // 调用父类方法
            super.onCancel(dialog);

            // 宿主是 AnimListActivity 时一并返回
            FragmentActivity activity = getActivity();

            // Cancelling closes the host only when it is this list screen; any other host stays
            // open and only the dialog goes away.
            if(activity instanceof  AnimListActivity) {
                ActivityNavigator.finishWithTransition(activity);
            }
        }

        /**
         * Ties the dialog to the load of its package: it gets the ViewModel, observes the static
         * error signal and the AnimItem LiveData, and shows progress from progressCache. Every
         * observer is bound to getViewLifecycleOwner, so it is removed when the dialog's view is
         * destroyed, while the LiveData and the background task keep going.
         */
        @Override
        public final void onViewCreated(
                @NonNull View view, @Nullable Bundle savedInstanceState) {

            super.onViewCreated(view, savedInstanceState);

            final Bundle args = getArguments();
            // show2 always sets these arguments before showing, so the Bundle is present here.
            final String pkg = args.getString("pkg");
            final String n = args.getString("n");
            final boolean showListAct = args.getBoolean("showListAct", false);

            // 宿主是 AnimListActivity 时以 Activity 作用域获取同一个 ViewModel 实例
            final AnimListViewModel viewModel = new ViewModelProvider(
                    getActivity() instanceof AnimListActivity ?
                            getActivity().getViewModelStore() : getViewModelStore(),
                    new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())
            ).get(AnimListViewModel.class);

            // 重置错误信号
            AnimListViewModel.resetError();

            // 设置错误信号观察者
            final MutableLiveData e = AnimListViewModel.getErrorSignal();
            // errorSignal is shared by every load and carries the failing package name, so
            // TaskResultObserver is given pkg; posts made for other packages reach it as well.
            e.observe(getViewLifecycleOwner(), new TaskResultObserver(this, 0, pkg));


            // 添加观察者监听加载完成信号
            final LiveData<AnimItem> observable = viewModel.loadAnim(pkg);
            // Because liveDataCache is static, this finds the LiveData the activity already stored
            // even when the dialog uses its own ViewModelStore, so no second download starts; the
            // cancel flag checked by that download belongs to the instance that started it.
            observable.observe(getViewLifecycleOwner(), new ResultObserver(this,showListAct, pkg, n));

            // 设置进度显示
            final LiveData<int[]> progressObservable = AnimListViewModel.progressCache.get(pkg);
            // loadAnim registers the progress entry before starting its task, so after the call
            // above an entry normally exists; the null check simply skips progress display when
            // there is none.
            if(progressObservable != null) {
                final TextView tvMsg = view.findViewById(R.id.tv_msg);
                // Each update is a two-element array {done, total}, for example {5, 33}, as posted
                // by loadAnimation.
                progressObservable.observe(getViewLifecycleOwner(),
                        new ProgressObserver(0, tvMsg));
            }
        }

        /* 载入布局以显示进度 */
        @Override
        public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
            // Both dialogs in this file inflate this same progress layout.
            return inflater.inflate(R.layout.dialog_load_anim, viewGroup, false);
        }
    }

    /**
     * ✅ 动画包下载任务的 LiveData 缓存以及进度 progress 的缓存
     * 用于 AnimListObserver
     */
    public static final class AnimListViewModel extends AndroidViewModel {

        /**
         * 缓存每个动画包名对应的 LiveData，避免重复加载。
         * <p>key 是动画包名，value 是 LiveData，供 UI 观察
         */
        public static final HashMap<String, LiveData<AnimItem>> liveDataCache = new HashMap<>(20);

        /**
         * 发生错误时发出通知的 LiveData
         */
        private static final MutableLiveData<String> errorSignal = new MutableLiveData<>();

        /**
         * 静态进度缓存, 给 LoadAnimDialogFragment 用的
         */
        public static final HashMap<String, LiveData<int[]>> progressCache = new HashMap<>(20);

        /**
         * 标记 ViewModel 是否已被清理
         */
        private boolean cleared = false;

        /**
         * 构造函数，传入 Application 实例
         */
        public AnimListViewModel(Application application) {
            // AndroidViewModelFactory calls this constructor with the Application, which
            // loadAnimation later reads through getApplication.
            super(application);
        }

        /**
         * 加载指定包名的动画
         */
        public final LiveData<AnimItem> loadAnim(final String pkg) {

            // 1.先尝试从内存缓存中获取，避免重复加载
            final HashMap<String, LiveData<AnimItem>> cachedAnims = AnimListViewModel.liveDataCache;
            // The map is static and the download thread removes entries from it on failure or
            // cancel, so every access takes its lock.
            synchronized (cachedAnims) {
                if (cachedAnims.containsKey(pkg)) {
                    // A hit returns the existing LiveData even when another ViewModel instance
                    // created it; if loading already finished, a newly active observer receives
                    // the posted AnimItem at once.
                    return cachedAnims.get(pkg);
                }
            }

            // 2.创建新的 LiveData 来保存动画数据
            final Application app = getApplication();
            final MutableLiveData<AnimItem> liveData = new MutableLiveData<>();

            // 新建用于更新进度数据的 LiveData
            final MutableLiveData progress = new MutableLiveData<>();
            // Progress is registered before the task starts, so a caller that reads progressCache
            // right after loadAnim finds it; a later reload of the same package replaces it.
            AnimListViewModel.progressCache.put(pkg, progress);

            // 3.将 LiveData 存入缓存
            synchronized (cachedAnims) {
                // When a failure or cancel later removes this entry, the next loadAnim for the
                // package misses again and starts a fresh download, which skips files already on
                // disk.
                cachedAnims.put(pkg, liveData);
            }

            // 4.启动子线程任务加载动画
            ChatService.executor.execute(
                    new AnimListStartTask(this, app, pkg, liveData, progress));

            // 5.返回 LiveData 供 UI 观察
            return liveData;
        }

        /**
         * 重置错误信号
         */
        public static void resetError() {
            // An empty string is posted over whatever package name an earlier failure left in the
            // shared signal.
            errorSignal.postValue("");
        }

        /**
         * 获取错误信号 LiveData
         */
        public static MutableLiveData getErrorSignal() {
            // loadAnimation posts the name of a package whose load failed to this LiveData.
            return errorSignal;
        }

        /**
         * @param context  上下文
         * @param pkg  动画包名
         * @param apkLiveData  主动画数据的 LiveData（加载成功后设置）
         * @param progressLiveData  进度信息的 LiveData（设置当前进度）
         */
        public static void loadAnimation(final AnimListViewModel instance,
                                         final Context context,
                                         final String pkg,
                                         final MutableLiveData<AnimItem> apkLiveData,
                                         final MutableLiveData progressLiveData) {

            // 本地已有动画资源则直接加载
            if (AnimItem.isAvailable(context, pkg)) {
                // When AnimItem.isAvailable reports the package as present, the item is built and
                // posted straight away and the progress LiveData gets no update at all.
                final AnimItem info = new AnimItem(instance.getApplication(), pkg);
                info.load();
                // postValue is required because this runs on the executor thread, not the main
                // thread.
                apkLiveData.postValue(info);
                return;
            }

            final ArrayList<AnimItem.SmileyPluginEntry> smileys =
                    AnimItem.getEntries(instance.getApplication(), pkg);
            // A null entry list ends the load at once: removing the cache entry lets a later
            // loadAnim retry, and the package name is posted as the error.
            if (smileys == null) {
                synchronized (liveDataCache) {
                    liveDataCache.remove(pkg); //不能成功，加个错误处理，直接跳出
                }
                errorSignal.postValue(pkg); // 发送错误信号
                return;
            }
            AnimItem.SmileyPluginEntry.prepare(pkg);
            int progress = 0, end = 0;
            // The total counts one step per thumbnail plus one per frame; three entries with 10,
            // 12 and 8 frames give 3 + 30 = 33.
            end = smileys.size(); // 先把缩略图算进去
            for (final AnimItem.SmileyPluginEntry e : smileys) {
                end += e.frameCount;
            }
            // The first update is {0, total}, so the dialog shows the total before anything is
            // downloaded.
            progressLiveData.postValue(new int[]{progress, end});
            // Failures do not stop the loops: isErr only records them, every remaining file is
            // still tried, and the error is reported once at the end.
            boolean isErr = false;

            for (AnimItem.SmileyPluginEntry e : smileys) {
                // The entry name doubles as the thumbnail's file name in the app's files
                // directory, where AnimAdapter also looks up files by name below API 26.
                final String cachedFileName = e.name;
                // 缩略图如果不存在则下载
                final File image = context.getFileStreamPath(cachedFileName);
                // Every thumbnail adds to progress, whether it had to be downloaded or not.
                if (!image.exists()) {
                    boolean result;
                    try {
                        // The package string is passed with its first 20 characters dropped; a
                        // shorter string throws, which the catch turns into a failed thumbnail.
                        AppUtil.downloadScaledImage(context, pkg.substring(20), cachedFileName);
                        result = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        result = false;
                    }
                    if(!result) {
                        isErr = true;
                    }
                    // Progress advances even when the download failed, so the count still reaches
                    // the total whatever the outcome.
                    progress += 1;
                    progressLiveData.postValue(new int[]{progress, end});
                    // The cancel flag is checked here only after a real download; a thumbnail
                    // already on disk takes the else branch without a check. On cancel the entry
                    // is removed and nothing is posted, so the next loadAnim starts over.
                    if(instance.cleared) {
                        synchronized (liveDataCache) {
                            liveDataCache.remove(pkg);
                        }
                        return;
                    }
                } else {
                    progress += 1;
                }

                // 逐个下载每一帧的图片文件
                for (int i = 0; i < e.frameCount; i++) {
                    // Frames already on disk are skipped, which lets a restarted load pick up
                    // where a cancelled or failed one stopped.
                    final File f = e.getFrameFile(i);
                    if(!f.exists()) {
                        String imgUrl = e.getFrameUrl(i);
                        // The frame is written to a time-stamped temporary file in the same
                        // directory and renamed only after the whole body is copied, so a file
                        // under the final name is always complete and the exists check above never
                        // accepts a partial download.
                        File tmpFile = new File(f.getParentFile(),
                                "tmp" + System.currentTimeMillis() + "_" + f.getName());
                        boolean rename = true;
                        HttpURLConnection conn = null;
                        BufferedInputStream in = null;
                        OutputStream out = null;
                        try {
                            conn =
                                    (HttpURLConnection) new URL(imgUrl).openConnection();
                            // A connect that takes longer than 15000 ms throws
                            // SocketTimeoutException, an IOException handled below.
                            conn.setConnectTimeout(15000);
                            in = new BufferedInputStream(conn.getInputStream());

                            tmpFile.createNewFile();
                            out = new FileOutputStream(tmpFile);
                            // The body is copied in 1024-byte chunks until read returns -1 at the
                            // end of the stream.
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                            try {
                                in.close();
                            } catch (Exception ignore) {
                            }
                            out.close();

                            conn.disconnect();
                            // renameTo reports failure by returning false, which then counts as an
                            // error for this frame just like a thrown exception.
                            rename = tmpFile.renameTo(f);
                        } catch (MalformedURLException ex) {
                            ex.printStackTrace();
                            rename = false;
                        } catch (FileNotFoundException ex) {
                            ex.printStackTrace();
                            rename = false;
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            rename = false;
                        } finally {
                            // Cleanup runs on every path, including an exception thrown before the
                            // connection or streams were opened, hence the null checks.
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (Exception ignore) {
                                }
                            }
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (Exception ignore) {
                                }
                            }
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                        f.getName();

                        if (!rename) {
                            isErr = true;
                        }
                    }

                    // Each frame counts as one step whether it was downloaded, already present or
                    // failed.
                    progress += 1;
                    progressLiveData.postValue(new int[]{progress, end});
                    // Cancellation is checked after every frame: once onCleared has run on the
                    // instance that started this load, the entry is removed and the method returns
                    // without posting a result or an error.
                    if(instance.cleared) {
                        synchronized (liveDataCache) {
                            liveDataCache.remove(pkg);
                        }
                        return;
                    }
                }
            }

            // Any failed thumbnail or frame fails the whole package: the entry is dropped so the
            // next loadAnim retries only the files still missing, and the package name goes out on
            // errorSignal.
            if(isErr) {
                synchronized (liveDataCache) {
                    liveDataCache.remove(pkg); //下载失败，加个错误处理，直接跳出
                }
                errorSignal.postValue(pkg); // 发送错误信号
                return;
            }

            // On success an AnimItem is built from the now complete files and posted to the
            // LiveData that both the activity and the dialog observe.
            final AnimItem info = new AnimItem(instance.getApplication(), pkg);
            info.load();
            apkLiveData.postValue(info);
        }

        /**
         * ViewModel 被清除时触发，标记状态以便中断任务
         */
        @Override
        protected final void onCleared() {
            // Only this instance's flag is set; loadAnimation checks it between files, so a
            // running download stops at the next file boundary rather than mid-file.
            cleared = true;
        }
    }

    /**
     * 用在点击动画图片后弹出的对话框 Dialog 上, 将动画编码为 GIF 文件
     */
    public static class GifEncoderDialogFragment extends DialogFragment {

        /**
         * 生成的 GIF 文件
         */
        private MutableLiveData<File> resultFile = new MutableLiveData<>();

        /**
         * 处理结果回调：成功时在子线程保存 GIF 文件，否则关闭对话框
         */
        public static void onPermissionResult(final GifEncoderDialogFragment instance,
                                              final app.call.ui.UpdateListener callback, final Boolean granted) {
            // Nothing happens until a file has been published; with one, a granted permission
            // saves it on the executor through SaveGifRunnable, and a refusal closes the dialog.
            final File file = instance.resultFile.getValue();
            if (file != null) {
                if (granted) {
                    final FragmentActivity activity = instance.getActivity();
                    final String name = file.getName();
                    // The file's own name, the MD5 hex of the entry name plus .gif, is handed on
                    // as the name to save under.
                    ChatService.executor.execute(new SaveGifRunnable(activity, callback, file, name));
                } else {
                    instance.dismiss();
                }
            }
        }

        /**
         * 显示 GIF 编码对话框
         * @param activity 上下文 Activity
         * @param pkg      动画包名
         * @param n     动画名称
         * @param type     操作类型标识
         */
        public static void show3(
                final AnimListActivity activity, String pkg, String n, int type) {

            // 构建参数 Bundle，并传入 DialogFragment
            final Bundle b = new Bundle();
            // The keys pkg, n and t are read back by encodeGif and onViewCreated.
            b.putString("pkg", pkg);
            b.putString("n", n);
            b.putInt("t", type);

            // 设置 fragment 参数并展示
            final GifEncoderDialogFragment f = new GifEncoderDialogFragment();
            f.setArguments(b);
            // Here an exception thrown by show reaches the caller, unlike in show2.
            f.show(activity.getSupportFragmentManager(), "gifEncoder");
        }

        /**
         * 将动画资源编码为 GIF 文件，并保存至缓存目录。
         */
        public static void encodeGif(final GifEncoderDialogFragment instance, final Context context) {

            // 从 fragment 参数中提取包名和文件名
            final String pkg = instance.getArguments().getString("pkg");
            final String n = instance.getArguments().getString("n");

            // 查找 AnimItem 中的目标 e
            ArrayList<AnimItem.SmileyPluginEntry> smileys = AnimItem.getEntries(context, pkg);
            // Only the entry whose name equals n is used; if none matches, the method returns
            // without posting a file.
            for (final AnimItem.SmileyPluginEntry e : smileys) {
                if (!e.name.equals(n)) {
                    continue;
                }
                // 准备目标目录并命名为 MD5 值 + .gif
                File cacheDir = AppUtil.getShareDir(context);
                cacheDir.mkdirs();
                // The output name depends only on the entry name, so a GIF made earlier for the
                // same animation is reused without encoding it again.
                final File cachedGif = new File(cacheDir, AppUtil.md5Hex(e.name) + ".gif");
                if (!cachedGif.exists() || !cachedGif.isFile()) { // 如果缓存不存在则创建
                    // 创建一个临时文件（避免中断写入）
                    final File incompleteFile = new File(cacheDir, e.name + System.currentTimeMillis());
                    // done starts true and turns false on a frame that will not decode, a failed
                    // finish, a failed rename or an output file that cannot be opened.
                    boolean done = true;
                    final GifEncoder encoder = new GifEncoder(); // 构造 GIF 编码器
                    BufferedOutputStream gifOut = null;
                    try {
                        gifOut = new BufferedOutputStream(new FileOutputStream(incompleteFile));
                        encoder.start(gifOut);
                        // 将每一帧图转为 Bitmap 并添加到编码器
                        for (int j = 0; j < e.frameCount; j++) {
                            final File file = e.getFrameFile(j);
                            // decodeFile returns null for a missing or undecodable frame, which
                            // aborts the encoding instead of producing a GIF with a gap.
                            final Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
                            if (b == null) {
                                done = false;
                                break;
                            }
                            encoder.addFrame(b);
                            // Each frame's delay comes from the entry's delays array at the same
                            // index.
                            encoder.setDelay(e.delays[j]);
                            // The bitmap is recycled right after it is handed to the encoder, so
                            // decoded frames do not pile up in memory.
                            b.recycle();
                        }
                        // The checks short-circuit in order: rename is tried only when every frame
                        // decoded and finish succeeded, so cachedGif only ever appears as a
                        // finished file.
                        if (!done || !encoder.finish() || !incompleteFile.renameTo(cachedGif)) {
                            done = false;
                        }
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                        done = false;
                    } finally {
                        if (gifOut != null) {
                            try {
                                gifOut.close();
                            } catch (IOException ignore) {
                            }
                        }
                        // After a successful rename the temporary path no longer exists, so this
                        // delete only removes what a failed attempt left behind.
                        incompleteFile.delete();
                    }
                    if (!done) { // 编码失败，退出
                        // On failure the loop ends and no file is posted, leaving resultFile empty
                        // so onPermissionResult does nothing.
                        break;
                    }
                }
                // 发布生成好的 GIF 文件
                instance.resultFile.postValue(new File(AppUtil.getShareDir(context),
                        AppUtil.md5Hex(e.name) + ".gif"));

                // The path posted above is rebuilt from the same directory and name as cachedGif,
                // so it points at the GIF just written or reused.
                return; // 成功生成后退出循环
            }
        }

        @Override
        public final void onCreate(@Nullable final Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            final Context context = getContext();
            // Background work starts in onCreate, before the view exists; results arrive through
            // resultFile, and because LiveData keeps its latest value, a file posted before
            // onViewCreated attaches the observer is still delivered.
            ChatService.executor.execute(new DispatchRunnable(this, 0, context));
        }

        @Override
        public final void onViewCreated(
                @NonNull View view, @Nullable Bundle savedInstanceState) {

            super.onViewCreated(view, savedInstanceState);

            final Bundle args = getArguments();
            // The type chosen in show3 is passed on to FileReadyObserver.
            final int type = args.getInt("t");

            final GifSaveCallback holder =
                    new GifSaveCallback(this);
            // The RequestPermission launcher delivers a Boolean to PermissionResultCallback, which
            // shares holder with the file observer below.
            final ActivityResultLauncher launcher = registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    new PermissionResultCallback(this, holder)
            );

            // 创建观察者：监听最终生成的 GIF 文件
            resultFile.observe(getViewLifecycleOwner(),
                    new FileReadyObserver(this, type, holder, launcher ));
        }

        /* 载入布局以显示进度 */
        @Override
        public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_load_anim, viewGroup, false);
        }
    }

    /**
     * 在线程中加载图片
     */
    public static final class AnimAdapter extends RecyclerView.Adapter<ImageViewHolder> {

        /**
         * 缓存已加载的 AnimationDrawable,避免重复加载
         */
        private final HashMap<String, AnimationDrawable> drawableCache = new HashMap<>(50);

        /**
         * 存储正在加载的动画名称,防止重复加载
         */
        private final HashSet<String> pendingLoads = new HashSet<>();

        /**
         * activity: 上下文
         * info: AnimItem 动图信息
         * listener: 点击事件
         * names: 动图的文件名数组
         */
        private final AnimListActivity activity;
        private final AnimItem info;
        private final ItemClickListener listener;
        private final String[] names;
        /**
         * Set once in the constructor from the screen width.
         */
        private final int itemHeight;
        /**
         * True from API 26; below it each cell shows the static thumbnail through Glide instead of
         * an AnimationDrawable.
         */
        private final boolean canAnimate;

        /**
         * 构造函数，初始化参数并启用稳定 ID
         */
        public AnimAdapter(AnimListActivity act, AnimItem item, ItemClickListener clickListener) {
            activity = act;
            info = item;
            String[] array;
            try {
                array = item.getNames();
            } catch (JSONException e) {
                e.printStackTrace();
                array = null;
            }
            // A JSONException or a null from getNames yields an empty array, so the grid shows no
            // items instead of failing.
            names = null == array ? new String[0] : array;
            listener = clickListener;
            // Integer division: on a 1080px wide screen each cell is 1080 / 4 = 270px high.
            int columnWidth = AppUtil.getScreenWidth(act) / SPAN_COUNT;
            itemHeight = columnWidth;
            canAnimate = Build.VERSION.SDK_INT >= 26;
            // Stable IDs come from getItemId, which hashes each name.
            setHasStableIds(true);
        }

        /**
         * 创建 ViewHolder 并设置点击事件
         */
        @Override
        public final ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Views are built in code at full column width and the fixed itemHeight, so
            // onBindViewHolder never changes a cell's size.
            ImageView view = new ImageView(activity);
            view.setBackgroundResource(R.drawable.bkg_lv_selected);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    itemHeight));
            final ImageViewHolder viewHolder = new ImageViewHolder(view);
            viewHolder.itemView.setOnClickListener(
                    new SwitchClickListener(this, 0, viewHolder));

            return viewHolder;
        }

        /**
         * 获取项目总数
         */
        @Override
        public final int getItemCount() {
            return names.length;
        }

        /**
         * 为特定位置设置数据
         */
        @Override
        public final void onBindViewHolder(ImageViewHolder holder, final int position) {

            final String name = names[position];

            if (!canAnimate) {
                // 如果系统低于 26，则直接加载图片文件
                final File f = activity.getFileStreamPath(name);
                Glide.with(activity).load(f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.image);
                return;
            }

            AnimationDrawable drawable;
            // The cache is locked because the executor thread writes to it while binding reads it
            // on the main thread.
            synchronized (drawableCache) {
                drawable = drawableCache.get(name);
            }

            // 如果缓存中没有该 drawable
            if (null == drawable) {
                // 并且 pendingLoads 中也不存在该 name（避免重复加载）
                if (pendingLoads.add(name)) {
                    // 则启动异步任务 开始加载该动画资源
                    ChatService.executor.execute(() -> {
                        // pendingLoads is used only during binding on the main thread and is never
                        // cleared, so each name is loaded at most once per adapter, and a load
                        // that returns null or throws is not tried again.
                        try {
                            AnimationDrawable animationDrawable = info.getAnimationDrawable(name);
                            if(null != animationDrawable) {
                                synchronized (drawableCache) {
                                    drawableCache.put(name, animationDrawable);
                                }
                                // The position was captured when the load started; NotifyRunnable
                                // gets it on the UI thread, and any later bind of this name takes
                                // the cached branch.
                                activity.runOnUiThread(
                                        new NotifyRunnable(AnimAdapter.this, position));
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            } else {
                // One drawable object is shared by every bind of the same name, so it is started
                // only when it is not already running.
                if(!drawable.isRunning()) {
                    // 缓存里已经有 AnimationDrawable
                    drawable.start();
                }
            }
            // On a cache miss drawable is null here, which clears a recycled view's previous image
            // while the load runs.
            holder.image.setImageDrawable(drawable);
        }

        /**
         * 返回位置对应的唯一 ID
         */
        @Override
        public final long getItemId(int i) {
            // Equal names, or different names with the same hashCode, get the same ID.
            return names[i].hashCode();
        }

        /**
         * 动画点击事件处理
         */
        public static void onItemClick(final AnimAdapter instance, final ImageViewHolder viewHolder) {
            // getBindingAdapterPosition returns -1 (NO_POSITION) while the holder has no valid
            // position, and such clicks are ignored.
            final int position = viewHolder.getBindingAdapterPosition();
            if (position >= 0) {
                final ItemClickListener listener = instance.listener;
                if (null != listener) {
                    final String name = instance.names[position];
                    final ActivityCallback l =
                            (ActivityCallback) listener;
                    final AnimListActivity activity = l.activity;
                    final String pkg = l.tag;
                    // The four items are send, show view, save and share, in that order;
                    // ChoiceDialogListener gets the tapped index together with the animation name
                    // and package.
                    new AlertDialog.Builder(activity)
                            .setItems(new String[]{
                                            activity.getString(R.string.send),
                                            activity.getString(R.string.show_view),
                                            activity.getString(R.string.save),
                                            activity.getString(R.string.share)},
                                    new ChoiceDialogListener(
                                            activity, name, pkg))
                            .show();
                }
            }
        }

        /**
         * 点击事件监听接口
         */
        public interface ItemClickListener {
        }
    }

    /**
     * 图片视图持有者
     */
    static final class ImageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        /**
         * imageView: 作为 item 的视图
         */
        public ImageViewHolder(ImageView imageView) {
            super(imageView);
            image = imageView;
        }
    }
}
