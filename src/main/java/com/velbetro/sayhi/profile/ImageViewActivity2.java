/*
 * Full-screen viewer for one image whose path is the launching intent's data string. If that file
 * exists it is decoded at once; otherwise an image is fetched first and the decode reruns from the
 * fetch callback. Decoding runs on ChatService.executor: it reads the bounds, picks a sample size
 * from the screen width, then posts the bitmap to ImageHandler, which swaps it into the view on
 * the UI thread. Pinch, scroll, double tap and the zoom buttons all drive the same view scale,
 * kept between 1 and mMaxZoom. onStop clears the view and marks a reload that the next onStart
 * performs.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ZoomButtonsController;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;

import common.customview.ImageViewTouchBase;
import common.customview.RotateBitmap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

import app.billing.AppUtil;
import app.billing.PermissionRequester;
import app.call.ui.UpdateListener;
import app.buddy.CdnConfig;
import logging.Logger;

public class ImageViewActivity2 extends Activity{

	private static final String TAG = "ImgViewAct2";
	/**
	 * Message kinds for ImageHandler: MSG_RUN runs the Runnable in obj, and MSG_LOAD_IMG installs
	 * the Bitmap in obj.
	 */
	private static final int MSG_RUN = 100;
	private static final int MSG_LOAD_IMG = 200;

	private ImageViewTouchBase imageView;

	/**
	 * Posted 2000 ms after a touch while the zoom buttons show, and removed before each repost so
	 * only the newest delay counts.
	 */
	private final DispatchRunnable hideControlsTask = new DispatchRunnable(1,this);

	private ZoomButtonsController zoomController;

	private PermissionRequester permissionHelper = null;

	private View progressView;
	private View contentView;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	private RotateBitmap rotateBitmap;
	/**
	 * Starts true so touches are swallowed until onStart runs; onStop sets it again.
	 */
	private boolean stopped = true;
	private ImageHandler handler = new ImageHandler(this);
	/**
	 * Set by onStop so the next onStart decodes the image again after the view was cleared.
	 */
	private boolean pendingReload = false;

	/**
	 * Display width in pixels, read once in onCreate; the decoder compares both image width and
	 * height against it.
	 */
	private int screenWidth;

	/**
	 * Runs on the thread that built the activity, since it is created in a field initializer with
	 * no Looper given. It holds the activity weakly so queued messages don't keep a gone activity
	 * reachable, and it drops every message once that activity is collected.
	 */
	static final class ImageHandler extends Handler {

		private final WeakReference<ImageViewActivity2> activityRef;

		public ImageHandler(ImageViewActivity2 activity){
			activityRef = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ImageViewActivity2 act = activityRef.get();
			if (act == null) {
				return;
			}

			switch (msg.what) {
			case MSG_RUN:
				Runnable r = (Runnable) msg.obj;
				r.run();
				break;
			case MSG_LOAD_IMG:

				// A null bitmap means decoding failed; the progress view stays shown.
				final Bitmap bm = (Bitmap) msg.obj;
				if (bm == null) {
					return;
				}
				// Recycled here because no view will own it once the activity is finishing.
				if (act.isFinishing() || act.isDestroyed()) {
					bm.recycle();
					return;
				}

				// The previous wrapper is recycled before replacement, so a reload from onStart
				// does not hold two decoded images at once.
				if (getRotateBitmap(act) != null) {
					getRotateBitmap(act).recycle();
					setRotateBitmap(act, null);
				}

				// wrap the decoded bitmap for display
				setRotateBitmap(act, new RotateBitmap(bm, 0));

				getImageView(act).setImageRotateBitmapResetBase(getRotateBitmap(act), true);

				// A fresh detector bound to the view replaces the one made in onCreate; other
				// classes reach it through getScaleDetector.
				setScaleDetector(act, new ScaleGestureDetector(act, new ScaleListener(getImageView(act))));
				
				
				// Only now, with a bitmap in place, is the progress view hidden; onPreExecute had
				// set the opposite.
				getProgressView(act).setVisibility(View.GONE);
				getContentView(act).setVisibility(View.VISIBLE);


				// update zoom buttons
				refreshZoomButtons(act);
				break;
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle );
		AppUtil.setWindowDimAmount(this, 0.75f);
		setContentView( R.layout.zimage_view );

		// Without intent data there is no path to show, so the activity closes before any view or
		// controller is set up.
		if (getIntent().getData()==null) {
			finish();
			return;
		}

		// Delete and save buttons stay visible unless their extra is passed as false; a missing
		// extra keeps them.
		boolean bShowDelBtn = getIntent().getBooleanExtra("live.10.dt6", true);
		if (!bShowDelBtn) {
			View btnDel = findViewById(R.id.bt_delete);
			btnDel.setVisibility(View.GONE);
		}

		boolean bShowSaveBtn = getIntent().getBooleanExtra("live.10.dt10", true);
		if (!bShowSaveBtn) {
			View btnSave = findViewById(R.id.bt_save);
			btnSave.setVisibility(View.GONE);
		}
		// The image, progress and content views are found by platform ids inside the zimage_view
		// layout.
		imageView = (ImageViewTouchBase) findViewById(android.R.id.icon);
		imageView.setRecycler(new BitmapRecycler());

		progressView = findViewById(android.R.id.icon1);
		contentView = findViewById(android.R.id.primary);



		gestureDetector = new GestureDetector(this, new GestureListener());
		scaleDetector = new ScaleGestureDetector(this,new ScaleListener(imageView));
		// Touches on the content view go through ImageTouchRelay wrapping ImageTouchListener, and
		// both are given this activity.
		ImageTouchListener tmpListener= new ImageTouchListener(this);
		ImageTouchRelay relay = new ImageTouchRelay(this, tmpListener);
		contentView.setOnTouchListener(relay); 
		zoomController = new ZoomButtonsController(imageView);
		zoomController.setZoomSpeed(100);
		// Auto-dismiss is off; hiding is left to hideControlsTask, posted from dispatchTouchEvent
		// or scheduleHideControls.
		zoomController.setAutoDismissed(false);
		zoomController.setOnZoomListener( new ZoomButtonsController.OnZoomListener(){

			@Override
			public void onVisibilityChanged(boolean visible) {
				if (visible) {
					refreshZoomButtons(ImageViewActivity2.this);
				}
			}

			@Override
			public void onZoom(boolean zoomIn) {
				if (zoomIn) {
					getImageView(ImageViewActivity2.this).zoomIn();
				} else {
					getImageView(ImageViewActivity2.this).zoomOut();
				}
				getZoomController(ImageViewActivity2.this).setVisible(true);
				refreshZoomButtons(ImageViewActivity2.this);

			}

		});

		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;

		// One helper is handed to the save and share listeners and also to
		// onRequestPermissionsResult, so results can be routed back to it.
		permissionHelper = new PermissionRequester(this);
		findViewById(R.id.bt_save).setOnClickListener(  new SavePicClickListener(this,permissionHelper) );
		findViewById( R.id.bt_delete).setOnClickListener(new DeletePicClickListener( this ) );
		findViewById( R.id.bt_share).setOnClickListener( new SharePicClickListener(this,permissionHelper) );

		// show a local file directly, otherwise fetch the image first and reload once it arrives
		final String imgPath = getIntent().getData().toString();
		// The data URI string is tested as a plain file path.
		if (new File(imgPath).exists()) {
			loadImage();
		} else if (getIntent().hasExtra("live.10.dt2")) {
			final String senderHiCode = getIntent().getStringExtra("live.10.dt2");
			final String iconUrl      = getIntent().getStringExtra("live.10.dt3");
			IMWrapper.getInstance().fetchUserIcon(this, iconUrl, senderHiCode, senderHiCode, new UpdateListener() {
				@Override
				public void onUpdate(int code, Object arg1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The callback can arrive after the user left, so a finishing or
							// destroyed activity skips the reload.
							if (ImageViewActivity2.this.isFinishing() || ImageViewActivity2.this.isDestroyed()) {
								return;
							}
							try {
								reload(ImageViewActivity2.this);
							} catch (Exception ignore) {
							}
						}
					});
				}
			});
		} else if (getIntent().hasExtra("live.10.dt3")) {
			// The URL is CdnConfig.s3SpUrl with the extra appended, and the same extra is passed
			// as the key.
			final String statusUid     = getIntent().getStringExtra("live.10.dt3");
			final String statusIconUrl = CdnConfig.s3SpUrl + statusUid;
			TrackingInstant.queueFetchPair(this, statusIconUrl, statusUid, new UpdateListener() {
				@Override
				public void onUpdate(int code, Object arg1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								reload(ImageViewActivity2.this);
							} catch (Exception ignore) {
							}
						}
					});
				}
			});
		} else {
			Log.e(TAG, "file not found no DATA2 won't show img");
		}

	}

	/**
	 * Called from onCreate, reload and onStart on the UI thread; onPreExecute runs on the calling
	 * thread and touches views. The path is read from the intent again on each call.
	 */
	private void loadImage() {

		final String imgPath = getIntent().getData().toString();

		new AsyncTask<Object,Object,Object>(){

			@Override
			protected void onProgressUpdate( Object... values) {}

			@Override
			protected void onPreExecute() {
				getContentView(ImageViewActivity2.this).setVisibility(View.GONE);
				getProgressView(ImageViewActivity2.this).setVisibility(View.VISIBLE);


			}

			@Override
			protected void onPostExecute(Object result) {}

			@Override
			protected Object doInBackground(Object... arg0) {
				// The first pass decodes only the bounds into outWidth and outHeight; that spends
				// the stream, so it is closed and a second stream is opened for the real decode.
				BufferedInputStream is = null;
				try {
					is = new BufferedInputStream(new FileInputStream(imgPath));
				} catch (FileNotFoundException e) {
					return null;
				}

				// Decode image size
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream( is, null, o);
				try {
					is.close();
				} catch (IOException e) {

				}

				int screenWidth = getScreenWidth( ImageViewActivity2.this );

				int scale = 1;
				int widthTmp  = o.outWidth;
				int heightTmp = o.outHeight;

				// size is the count of whole screen widths in the larger side. Example, 1080 px
				// screen and a 4000 by 3000 image: size = max(3, 2) = 3; 4000/3 = 1333 is not
				// below 1080, but 3000/3 = 1000 is, so size drops to 2 and inSampleSize becomes 2,
				// about 2000 by 1500. An image under twice the screen width on both sides gets
				// size 0 or 1 and is decoded at full size.
				int size = Math.max(widthTmp / screenWidth, heightTmp / screenWidth);
				if (size > 1) { // set scale only when there has benefit
					if (size > 1) {
						if ((widthTmp > screenWidth) && (widthTmp / size) < screenWidth) {
							size--;
						}
					}
					if (size > 1) {
						if ((heightTmp > screenWidth) && (heightTmp / size)< screenWidth) {
							size--;
						}
					}
					if (size > 1) {
						scale = size;
					}
				}

				o.inSampleSize = scale;

				try {
					is = new BufferedInputStream(new FileInputStream(imgPath));
				} catch (FileNotFoundException e) {
					return null;

				}

				o.inJustDecodeBounds = false;
				// Decoded with the chosen inSampleSize; BitmapFactory returns null when it cannot
				// decode, which ImageHandler ignores.
				final Bitmap bm = BitmapFactory.decodeStream( is, null, o);

				try {
					is.close();
				} catch (IOException e) {}

				// The bitmap reaches the UI thread through the handler rather than onPostExecute,
				// which does nothing.
				final Message msg = Message.obtain();
				msg.what = MSG_LOAD_IMG;
				msg.obj = bm;
				getHandler(ImageViewActivity2.this).sendMessage(msg);
				return null;
			}
		}.executeOnExecutor(ChatService.executor);



	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While stopped, touches are reported as handled and reach no view.
		if ( stopped ) {
			return true;
		}

		// Any touch while the zoom buttons show pushes their hiding to 2000 ms later.
		if (zoomController.isVisible()) {
			handler.removeCallbacks(hideControlsTask);
			handler.postDelayed(hideControlsTask, 2000);
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Zoom in is enabled below mMaxZoom and zoom out above 1, so at scale 1 only zoom in works.
	 */
	private void updateZoomButtons() {

		float zoom = imageView.getScale();
		zoomController.setZoomInEnabled(zoom < imageView.mMaxZoom);
		zoomController.setZoomOutEnabled(zoom > 1);


	}
	
	@Override
	protected final void onDestroy() {
		// zoomController and rotateBitmap are still null if onCreate finished early for missing
		// data.
		if (zoomController != null) {

			zoomController.setVisible(false);
		}

		// Frees the last installed image; a bitmap arriving later is recycled by ImageHandler,
		// since the activity is then finishing.
		if (rotateBitmap != null) {
			rotateBitmap.recycle();
			rotateBitmap = null;
		}

		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The helper sees the result first; super runs only when there is no helper or it did not
		// handle the code.
		if (!(permissionHelper != null && permissionHelper.onPermissionsResult(requestCode, permissions, grantResults))) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		stopped = false;
		// Only a start that follows a stop reloads; the first start relies on the decode or fetch
		// begun in onCreate.
		if ( pendingReload ) {
			loadImage();
			pendingReload = false;
		}
	}


	@Override
	public final void onStop() {
		super.onStop();
		stopped = true;
		// Queued MSG_RUN runnables are dropped; image load messages stay queued.
		handler.removeMessages(MSG_RUN);
		try {
			zoomController.setVisible(false);
		} catch ( Exception e) {
			Logger.logException(TAG, e);
		}

		// The view is cleared while hidden, and pendingReload makes onStart decode the file again.
		imageView.clear();
		pendingReload = true;

	}


	/**
	 * Keeps its own running scale, taken from the view's when a gesture begins. A step that would leave the range
	 * 1 to mMaxZoom is refused, and returning false makes the detector carry the factor over to
	 * the next event.
	 */
	private static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		private final ImageViewTouchBase imageView;
		float scale = 1;

		public ScaleListener(ImageViewTouchBase imageView) {
			this.imageView = imageView;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Starting from the view's scale keeps pinch in step with double tap or button zooms
			// made since the last gesture.
			scale = imageView.getScale();
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float tmpScale = scale * detector.getScaleFactor();
			// Example: from scale 1.0 a factor of 0.9 gives 0.9, below 1, so the step is refused
			// and the view stays at 1.
			if (tmpScale > imageView.mMaxZoom || tmpScale < 1) {
				return false;
			}
			scale = tmpScale;
			imageView.zoomTo(scale);
			
			return true;
		}
	}

	/**
	 * Enabled states are refreshed before showing, so the buttons match the current scale.
	 */
	static void showZoomControls(ImageViewActivity2 act) {
		act.updateZoomButtons();
		getZoomController(act).setVisible(true);
	}

	/**
	 * Removing first keeps a single pending hide, due 2000 ms after the latest call.
	 */
	static void scheduleHideControls(ImageViewActivity2 act) {
		act.handler.removeCallbacks(act.hideControlsTask);
		act.handler.postDelayed(act.hideControlsTask, 2000L);
	}

	public static void hideZoomControls(ImageViewActivity2 act) {

		try {
			getZoomController(act).setVisible(false);
		} catch ( Exception e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Static accessors let the package's listener classes, which are handed this activity, reach
	 * its private state.
	 */
	static ImageHandler getHandler(ImageViewActivity2 act) {
		return act.handler;
	}



	/**
	 * Reruns the whole decode, including the swap to the progress view in onPreExecute.
	 */
	static void reload(ImageViewActivity2 act) {
		act.loadImage();
	}

	static void refreshZoomButtons(ImageViewActivity2 act) {
		act.updateZoomButtons();	
	}

	static ImageViewTouchBase getImageView(ImageViewActivity2 act) {
		return act.imageView;
	}

	static View getContentView(ImageViewActivity2 act) {
		return act.contentView;
	}

	static View getProgressView(ImageViewActivity2 act) {
		return act.progressView;
	}

	static ScaleGestureDetector getScaleDetector(ImageViewActivity2 act) {
		return act.scaleDetector;
	}

	static void setScaleDetector(ImageViewActivity2 act, ScaleGestureDetector value) {
		act.scaleDetector = value;
	}

	static GestureDetector getGestureDetector(ImageViewActivity2 act) {
		return act.gestureDetector;
	}

	static RotateBitmap getRotateBitmap(ImageViewActivity2 act) {
		return act.rotateBitmap;
	}

	static void setRotateBitmap(ImageViewActivity2 act, RotateBitmap value) {
		act.rotateBitmap = value;
	}

	static ZoomButtonsController getZoomController(ImageViewActivity2 act) {
		return act.zoomController;
	}

	static int getScreenWidth(ImageViewActivity2 act) {
		return act.screenWidth;
	}

	/**
	 * Scroll and double tap act on the view scale; fling and single taps are consumed with no
	 * effect.
	 */
	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,	float distanceY) {
			final ImageViewTouchBase im = getImageView(ImageViewActivity2.this);
			float zoom = im.getScale();
			// Panning applies only when zoomed in; the distances are old minus new position, so
			// negating them moves the image with the finger.
			if (zoom > 1) {
				im.postTranslate(-distanceX, -distanceY);
				im.center(true, true);
			}
			return true;
		}


		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) {			
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double tap toggles: any zoom above 1 resets to 1; otherwise the view zooms to 3 at
			// the tap point.
			if (getImageView(ImageViewActivity2.this).getScale() > 1.f) {
				getImageView(ImageViewActivity2.this).zoomTo(1f);
			} else {
				getImageView(ImageViewActivity2.this).zoomToPoint(3, e.getX(), e.getY());
			}
			return true;
		}   

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}


		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}
	}
}
