/*
 * Static helpers for a chat app's activities. They launch the camera or gallery to get an avatar
 * or picture. They also rebuild request objects from stored chat rows and open other screens. For
 * an avatar, the camera launch stores its output URI in avatarUri and saves it in the "rxs"
 * preferences. cropAvatar later uses that URI when the result intent has no data, or reads it back
 * from preferences when the static is null. cropAvatar decodes the image at reduced size, rotates
 * it upright, writes it to avatar.jpg and starts the crop screen. cachedBitmap and the lazily
 * created Facebook callback manager are static and shared by every caller.
 */
package app.call;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.TextView;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.HistoryActivity;
import com.velbetro.sayhi.crop.CropImageActivity;
import com.velbetro.sayhi.points.BuyPointsActivity;
import com.velbetro.sayhi.profile.SafetyTipsActivity;

import app.request.BaseRequest;
import app.request.ConnectionChecker;
import app.request.LoginRequest;
import app.request.TrackingRequest;
import app.api.request.GetPointsRequest;
import app.api.request.PhotoUploadRequest;
import app.api.request.StampRequest;
import app.call.request.OpenChatTask;
import app.chat.Contact;
import app.chat.UserProfile;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import app.buddy.AppPrefs;
import app.buddy.BuddyStore;
import app.buddy.MessageProtocol;
import app.provider.AimPadNotes;
import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import app.billing.PermissionRequester;

import app.core.Logger;
import com.facebook.internal.CallbackManagerImpl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;

import live.aha.activity.SoloReceivingActivity;
import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

public final class AvatarHelper {

    /**
     * Created once by getManager and kept for the life of the process, because the field is
     * static.
     */
    private static CallbackManagerImpl manager;
    /**
     * Output URI of the last front-camera avatar launch; pickAvatar also persists it under
     * "avatar" in "rxs" so cropAvatar can restore it when this static is null.
     */
    private static Uri avatarUri;

    /**
     * Holds the decoded avatar only while cropAvatar runs; each decode path recycles any earlier
     * bitmap first, and it is recycled and nulled again before the crop screen starts.
     */
    public static Bitmap cachedBitmap;

    /**
     * Returns the output URI only if getShareFileUri gave a URI, some activity resolves
     * ACTION_IMAGE_CAPTURE, and starting it did not throw; otherwise it shows a toast and returns
     * null. shouldDeleteBefore picks the front-camera extras and request code 992, else grant
     * flags and 1231.
     */
    static Uri launchCamera(Activity activity, String avatarFileName, boolean shouldDeleteBefore) {
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        final Uri uri = AppUtil.getShareFileUri(activity, avatarFileName);
        Objects.toString(uri);
        boolean ok = false;
        if (uri != null) {
            // MATCH_DEFAULT_ONLY keeps only activities with CATEGORY_DEFAULT, the ones an implicit
            // startActivityForResult can reach, so an empty list means the launch would fail.
            final List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);

            int size = list.size();
            if (size > 0) {
                ok = true;
            }
        }
        if (ok) {

            try {
                // With EXTRA_OUTPUT the camera writes the full-size photo to uri instead of
                // returning only a small thumbnail in the result intent.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                // Several differently named extras ask for the front lens; a camera app ignores
                // any extra it does not read, so setting all of them is harmless. This branch
                // returns before the grant flags are added.
                if (shouldDeleteBefore) {
                    // front cameras

                    cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
                    cameraIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);

                    cameraIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                    cameraIntent.putExtra("camerasensortype", 2);
                    cameraIntent.putExtra("return-data", true);
                    activity.startActivityForResult(cameraIntent, 992);

                    return uri;
                }

                // The read and write grants let the camera app open uri, which it needs when uri
                // is a content URI owned by this app.
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);


                // Request code 1231 is shared with pickPicture; takePhoto stores the returned URI
                // in AppUtil.imageUri, while pickPicture clears that field.
                activity.startActivityForResult(cameraIntent, 1231);

                return uri;
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        // No usable camera app, or launching it failed.
        AppUtil.showLongToast(activity, R.string.error_feature_not_supported);

        return null;
    }

    /**
     * Picks the request class from MessageProtocol.getProtocolType(content); for a type not listed
     * it returns null. Exceptions raised outside the inner try blocks propagate to the retrieve
     * methods, which log them and return null.
     */
    private static BaseRequest createMessage(Context context, String fromKey, String theirHiNo, String content, long tsMillis, boolean mine, boolean unread) throws Exception {
        BaseRequest req = null;
        switch (MessageProtocol.getProtocolType(content)) {
            case 0:
                req = new TrackingRequest(context, theirHiNo, content, null, tsMillis);
                break;
            case 1: // gift
                String gift = MessageProtocol.parseGiftName(content);
                int giftType;
                try {
                    // The gift type is the single character at index 4; if that character is "5"
                    // the type is 5. A non-digit, or content shorter than five characters, gives 0
                    // and is logged.
                    giftType = Integer.valueOf(content.substring(4, 5));
                } catch (Exception e) {
                    giftType = 0;
                    Logger.logError("protocol", "ERROR in parseGiftType", e);
                }
                req = new GetPointsRequest(context, theirHiNo, gift, giftType, tsMillis);
                break;
            case 3: // picture
                String fileName = content;
                try {
                    // The file name is everything after the first four characters. Content of
                    // exactly four characters gives "", and shorter content throws, which keeps
                    // the whole content as the name.
                    fileName = fileName.substring(4);
                } catch (Exception e) {
                    Logger.logError("protocol", "ERROR in parsePicFileName", e);

                }
                req = new PhotoUploadRequest(context, theirHiNo, fileName, tsMillis);
                break;
            case 12:
                // Drops the four-character prefix and appends the suffix. This substring has no
                // guard, so content shorter than four characters throws out of createMessage.
                content = content.substring(4) + "_REPLACE_WITH_STAMP_KEY";
                req = new StampRequest(theirHiNo, fromKey, content, tsMillis, mine);
                break;
            default:


        }
        return req;
    }

    /**
     * When visible, sets the left drawable to one of two diamond images: z_diamond_normal when n
     * is 1, z_diamond_1 for any other n. When hidden, keeps the current start drawable and clears
     * the other three sides.
     */
    public static void setDiamondDrawable(Activity activity, boolean visible, int n, TextView tv) {
        if (visible) {
            if (n == 1) {
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.z_diamond_normal, 0, 0, 0);
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.z_diamond_1, 0, 0, 0);
            }

        } else {
            Drawable[] d = tv.getCompoundDrawablesRelative();
            Drawable first;
            if (d == null) {
                first = null;
            } else {
                // getCompoundDrawablesRelative returns a four-element array in start, top, end,
                // bottom order, so index 0 is the start drawable.
                first = d[0];
            }
            int n2;
            try {
                n2 = Build.VERSION.SDK_INT;
            } catch (NumberFormatException nfe) {
                n2 = 3;
            }
            // Relative drawables exist from API 17, so newer devices keep start/end semantics and
            // older ones fall back to left/right.
            if (n2 > 16) {
                tv.setCompoundDrawablesRelative(first, null, null, null);
            } else {
                tv.setCompoundDrawables(first, null, null, null);
            }
        }
    }

    /**
     * The SDK is initialized with the application context when given an Activity, so the static
     * manager holds no reference to that Activity. Later calls skip initialization and return the
     * same instance.
     */
    public static CallbackManager getManager(Context context) {
        if (manager == null) {
            FacebookSdk.sdkInitialize(context instanceof Activity ? context.getApplicationContext() : context);

            manager = new CallbackManagerImpl();
        }
        return manager;
    }

    /**
     * The index extra is added only when hiNo is null or empty, giving the history screen another
     * key to find the entry.
     */
    public static void openHistory(Activity activity, Contact user, int idx) {
        final Intent intent = new Intent(activity, HistoryActivity.class);
        intent.putExtra("live.10.dt", user.hiNo);
        if (user.hiNo == null || user.hiNo.length() == 0) {
            intent.putExtra("live.10.dt3", idx);
        }
        activity.startActivity(intent);
    }


    /**
     * Opens the safety tips screen with a fixed help URL and a title string, then applies
     * ActivityNavigator's transition.
     */
    public static void openSafetyTips(Activity activity) {
        final Intent intent = new Intent(activity, SafetyTipsActivity.class);
        intent.putExtra("live.10.dt", "https://support.example/help.html");
        intent.putExtra("live.10.dt2", activity.getString(R.string.plugin_sayhihelp));

        activity.startActivity(intent);
        ActivityNavigator.applyTransition(activity);
    }

    /**
     * Finds this contact's rows by the integer hash of theirHiNo, so a hash of -1234 gives
     * "title=-1234 AND myself=4". It takes the last row in _id order and rebuilds it with the
     * pending flag computed over all of the contact's rows. Returns null when no row matches or
     * anything throws.
     */
    public static BaseRequest retrieveLastMsg2(Context context, String fromHi, ContentResolver cr, String theirHiNo) {
        BaseRequest req;
        Cursor curLastMsg = null;
        Cursor curNew = null;
        try {
            curLastMsg = cr.query(AimPadNotes.CONTENT_URI, BuddyStore.messageProjection, "title=" + theirHiNo.hashCode()
                + " AND myself=4", null, "_id ASC");
            if ((curLastMsg != null) && (curLastMsg.getCount() != 0)) {
                // Because the query sorts by _id ascending, moveToLast lands on the row with the
                // highest _id.
                curLastMsg.moveToLast();
                String content = curLastMsg.getString(1);
                long tsMillis = curLastMsg.getLong(2);
                // This second query drops the myself filter, so hasPendingRows sees every row for
                // the contact.
                curNew = cr.query(AimPadNotes.CONTENT_URI, ChatActivity.projection, "title=" + theirHiNo.hashCode(), null, "_id ASC");
                req = createMessage(context, fromHi, theirHiNo, content, tsMillis, false, MessageProtocol.hasPendingRows(curNew));
                return req;
            } else {
                Log.e("CrossingApp", "ERROR no such msgs in retrieveLastMsg!");
                return null;

            }
        } catch (final Exception e) {
            Logger.logError("CrossingApp", "ERROR in retrieveLastMsg()!!", e);
        } finally {
            // Both cursors are closed in finally, so they are released on the early returns and on
            // exceptions alike.
            if (curLastMsg != null) {
                curLastMsg.close();
            }
            if (curNew != null) {
                curNew.close();
            }
        }
        return null;
    }

    /**
     * Matches the created column exactly against timestamp. If several rows share that value,
     * moveToFirst picks the lowest _id. isSending is passed to createMessage as the mine flag.
     */
    public static BaseRequest retrieveMsgByTs(Context context, String fromKey, ContentResolver cr, String theirHiNo, long timestamp, boolean isSending) {
        BaseRequest req;
        Cursor curMsg = null;
        Cursor curNew = null;
        try {
            curMsg = cr.query(AimPadNotes.CONTENT_URI, BuddyStore.messageProjection, "title=" + theirHiNo.hashCode()
                + " AND created=" + timestamp, null, "_id ASC");
            if ((curMsg != null) && (curMsg.getCount() != 0)) {
                curMsg.moveToFirst();
                String content = curMsg.getString(1);
                curNew = cr.query(AimPadNotes.CONTENT_URI, ChatActivity.projection, "title=" + theirHiNo.hashCode(), null, "_id ASC");
                req = createMessage(context, fromKey, theirHiNo, content, timestamp, isSending, MessageProtocol.hasPendingRows(curNew));

                return req;
            } else {
                Log.e("CrossingApp", "ERROR no such msgs in retrieveMsgByTS!");
            }
        } catch (final Exception e) {
            Logger.logError("CrossingApp", "ERROR in retrieveMsgByTS", e);
        } finally {

            if (curMsg != null) {
                curMsg.close();
            }
            if (curNew != null) {
                curNew.close();
            }
        }
        return null;
    }

    /**
     * Builds the subject as hiNo_<current millis>_<versionCode>_a, with "" when hiNo is null, and
     * encrypts it with LoginRequest.encrypt. It first tries a mail-only chooser; if that throws,
     * it tries a plain message/rfc822 send.
     */
    public static void sendFeedbackEmail(Activity activity) {
        String tk = AppPrefs.getHiNo(activity);

        final StringBuilder subject = new StringBuilder(tk != null ? tk : "");
        subject.append("_");
        subject.append(System.currentTimeMillis());
        subject.append("_");
        subject.append(AppUtil.getVersionCode(activity));
        subject.append("_a");

        try {
            final Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            mailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this

            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.support_email)});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Suggestions & Feedback: " + LoginRequest.encrypt(subject.toString()));
            // With the selector, intent resolution uses the mailto SENDTO intent, which only email
            // apps handle, while the ACTION_SEND intent still carries the recipient and subject
            // extras.
            intent.setSelector(mailIntent);
            activity.startActivity(Intent.createChooser(intent, "Send email..."));
        } catch (final Exception e) {
            try {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.support_email)});
                intent.putExtra(Intent.EXTRA_TEXT, "");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Suggestions & Feedback: " + LoginRequest.encrypt(subject.toString()));
                // The fallback has no selector, so any app accepting message/rfc822 can appear in
                // the chooser.
                intent.setType("message/rfc822");
                activity.startActivity(Intent.createChooser(intent, "This is the chooser title"));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    static Uri getAvatarUri() {
        return avatarUri;
    }

    static void setAvatarUri(Uri u) {
        avatarUri = u;
    }

    /**
     * Opens a new stream on every call, because one decode uses up the stream. With
     * inJustDecodeBounds set, decodeStream returns null and only fills outWidth and outHeight. The
     * stream is closed even when decoding throws.
     */
    private static Bitmap decodeUri(ContentResolver cr, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = cr.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Gets the image from the result intent's data URI, then from avatarUri if no bitmap was
     * decoded. It saves the image as a JPEG at quality 100 in the app's external files directory
     * and starts CropImageActivity with request code 993. Any exception is logged, and then the
     * crop screen is not started.
     */
    public static void cropAvatar(Activity activity, Intent data) {

        Intent intent = new Intent(activity, CropImageActivity.class);
        try {
            if (avatarUri == null) {
                // Restores the URI saved by pickAvatar when the static has been cleared, so a
                // result delivered after the static is reset can still find the photo.
                String saved = activity.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("avatar", null);
                avatarUri = saved == null ? null : Uri.parse(saved);
            }
            // Both branches use the result's data URI and fall back to avatarUri. This branch, for
            // intents with no extras, decodes with the default bitmap config. The else branch also
            // checks that the URI is not null and asks for RGB_565.
            if (data != null && data.getExtras() == null) {
                Uri uri = data.getData();
                if (uri == null) {
                    uri = avatarUri;
                }
                ContentResolver cr = activity.getContentResolver();
                if (AvatarHelper.cachedBitmap != null) {
                    try {
                        cachedBitmap.recycle();
                        cachedBitmap = null;
                    } catch (Exception e) {
                    }
                }
                BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
                sizeOptions.inJustDecodeBounds = true;

                // The first pass reads only the image size, so calculateInSampleSize can pick a
                // reduction for an 840 by 840 target before any pixels are loaded.
                decodeUri(cr, uri, sizeOptions);

                final int max = 840;
                int scale = AppUtil.calculateInSampleSize(sizeOptions, max, max);

                sizeOptions.inJustDecodeBounds = false;
                // If the sample size is 4, a 4000 by 3000 image decodes as 1000 by 750;
                // BitmapFactory rounds the sample size down to a power of two.
                sizeOptions.inSampleSize = scale;
                AvatarHelper.cachedBitmap = decodeUri(cr, uri, sizeOptions);

                // A positive rotation from getImageRotation is applied through a Matrix into a new
                // bitmap. The source is recycled at once, because two full bitmaps would otherwise
                // be held.
                int rotation = AppUtil.getImageRotation(activity, uri);
                if (rotation > 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(cachedBitmap, 0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight(), matrix, true);
                    cachedBitmap.recycle();
                    cachedBitmap = rotatedBitmap;
                }


            } else if (data != null) {

                if (AvatarHelper.cachedBitmap != null) {
                    try {
                        cachedBitmap.recycle();
                        cachedBitmap = null;
                    } catch (Exception e) {
                    }
                }

                Uri uri = data.getData();
                if (uri == null) {
                    uri = avatarUri;
                }

                if (uri != null) {
                    ContentResolver cr = activity.getContentResolver();
                    if (AvatarHelper.cachedBitmap != null) {
                        try {
                            cachedBitmap.recycle();
                            cachedBitmap = null;
                        } catch (Exception e) {
                        }
                    }
                    BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
                    sizeOptions.inJustDecodeBounds = true;
                    // RGB_565 uses two bytes per pixel instead of four, halving memory for the
                    // decoded avatar at the cost of alpha and some color depth.
                    sizeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                    decodeUri(cr, uri, sizeOptions);

                    final int max = 840;
                    int scale = AppUtil.calculateInSampleSize(sizeOptions, max, max);

                    sizeOptions.inJustDecodeBounds = false;
                    sizeOptions.inSampleSize = scale;
                    AvatarHelper.cachedBitmap = decodeUri(cr, uri, sizeOptions);

                    int rotation = AppUtil.getImageRotation(activity, uri);
                    if (rotation > 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(cachedBitmap, 0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight(), matrix, true);
                        cachedBitmap.recycle();
                        cachedBitmap = rotatedBitmap;
                    }
                }
            }
            // Reached when data was null, the URI was null, or decoding returned null; it decodes
            // avatarUri directly. If that fails too, the exception goes to the catch at the end
            // and nothing is started.
            if (AvatarHelper.cachedBitmap == null) {
                BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
                sizeOptions.inJustDecodeBounds = true;
                sizeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                decodeUri(activity.getContentResolver(), avatarUri, sizeOptions);

                final int max = 840;
                int scale = AppUtil.calculateInSampleSize(sizeOptions, max, max);

                sizeOptions.inJustDecodeBounds = false;
                sizeOptions.inSampleSize = scale;
                AvatarHelper.cachedBitmap = decodeUri(activity.getContentResolver(), avatarUri, sizeOptions);

                int rotation = AppUtil.getImageRotation(activity, avatarUri);
                if (rotation > 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(cachedBitmap, 0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight(), matrix, true);
                    cachedBitmap.recycle();
                    cachedBitmap = rotatedBitmap;
                }
            }

            File file = new File(activity.getExternalFilesDir(null), "avatar.jpg");
            OutputStream fOut = new BufferedOutputStream(new FileOutputStream(file));
            // If no bitmap could be decoded, cachedBitmap is still null here, so compress throws
            // and the crop screen is not started.
            cachedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
            // The crop activity gets a plain file path, not a content URI.
            intent.putExtra("image-path", Uri.fromFile(file).getPath());
            intent.putExtra("scale", true);

            // Forwards this int extra from the result intent to the crop screen unchanged.
            if (data != null && data.hasExtra("live.10.dt7")) {
                intent.putExtra("live.10.dt7", data.getIntExtra("live.10.dt7", 0));
            }
            // The bitmap is recycled after compress, because the crop screen reads the file
            // written above rather than this bitmap.
            if (AvatarHelper.cachedBitmap != null) {

                AvatarHelper.cachedBitmap.recycle();
                AvatarHelper.cachedBitmap = null;
            }
            activity.startActivityForResult(intent, 993);

        } catch (Exception e) {
            Logger.logError("CrossingApp", "ERROR in getting pictures!!", e);
        }

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity. The avatarUri
     * parameter hides the static field of the same name.
     */
    public static void startSoloReceiving(Context context, UserProfile userProfile, String sipNumber, boolean isVip, int guestType, int loginType, Uri avatarUri) {
        final Contact user = userProfile.getInfo();
        final Intent intent = new Intent(context, SoloReceivingActivity.class);
        intent.putExtra("live.10.dt", user.hiNo);
        intent.putExtra("live.10.dt3", (sipNumber));
        intent.putExtra("live.10.dt5", loginType);
        intent.putExtra("live.10.dt6", isVip);
        if (avatarUri != null) {
            intent.putExtra("live.10.dt7", avatarUri.toString());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Adds the contact only if its hiNo is not already a key, so an existing cached entry is
        // not replaced.
        if (!TrackingInstant.userCache.containsKey(user.hiNo)) {
            TrackingInstant.userCache.put(user.hiNo, user);
        }
        intent.putExtra("live.10.dt8", userProfile.raw);
        intent.putExtra("live.10.dt9", guestType);

        context.startActivity(intent);
    }

    /**
     * Asks for CAMERA with request code 105; on grant it stores launchCamera's result, a URI or
     * null, in AppUtil.imageUri. Denial shows the settings message, and no rationale text is
     * given.
     */
    public static void takePhoto(Activity activity, PermissionRequester permCheck) {

        final Activity oActivity = activity;
        permCheck.requestPermissionWithRationale(Manifest.permission.CAMERA, 105, new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(int requestCode, int grantResult) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {


                    AppUtil.imageUri = launchCamera(oActivity, "image.jpg", false);

                }
            }

            @Override
            public String getRationale(int requestCode) {
                return "";
            }

            @Override
            public String getDeniedMessage(int requestCode) {
                return oActivity.getString(R.string.permission_camera_set_in_settings);
            }


        });

    }

    /**
     * A null user does nothing. The chat opens only if ConnectionChecker.checkPreconditions
     * returns true; OpenChatTask then runs on ChatService.executor with the same launcher.
     */
    public static void openChat(Activity activity, Contact user, int null_gif) {
        if (user == null) {
            return;
        }
        final String hiNo = user.hiNo;
        final BinderStub launcher = new BinderStub(activity, user, null_gif);
        if (ConnectionChecker.checkPreconditions(activity, launcher)) {



            ChatService.executor.execute(new OpenChatTask(activity, hiNo, null_gif, launcher));


        }

    }

    public static void openBuyPoints(Activity activity) {
        activity.startActivity(new Intent(activity, BuyPointsActivity.class));
        ActivityNavigator.applyTransition(activity);
    }

    /**
     * commitNow takes the front-camera path after the CAMERA permission is granted; otherwise it
     * opens a gallery chooser with request code 991 and needs no permission.
     */
    public static void pickAvatar(Activity activity, boolean commitNow, PermissionRequester controller) {

        if (commitNow) {
            final Activity oActivity = activity;
            controller.requestPermissionWithRationale(Manifest.permission.CAMERA, 105, new PermissionRequester.PermissionCallback() {
                @Override
                public void onResult(int requestCode, int grantResult) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        // launchCamera may return null; then nothing is persisted, and the static
                        // keeps that null value.
                        AvatarHelper.setAvatarUri(launchCamera(oActivity, "avatar.jpg", true));
                        if (AvatarHelper.getAvatarUri() != null) {
                            // apply() writes the preference in the background, so the URI survives
                            // even if the static is cleared before the camera returns.
                            oActivity.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putString(
                                "avatar", AvatarHelper.getAvatarUri().toString()).apply();
                        }
                    }
                }

                @Override
                public String getRationale(int requestCode) {
                    return "";
                }

                @Override
                public String getDeniedMessage(int requestCode) {
                    return oActivity.getString(R.string.permission_camera_set_in_settings);
                }


            });
        } else {
            final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
            photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
            photoPickerIntent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(photoPickerIntent, activity.getString(R.string.upload_avatar)), 991);
        }
    }

    /**
     * Clears AppUtil.imageUri before opening the gallery under request code 1231, the code that
     * takePhoto's camera launch also uses.
     */
    public static void pickPicture(Activity activity) {

        final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
        photoPickerIntent.setType("image/*");
        AppUtil.imageUri = null;
        activity.startActivityForResult(Intent.createChooser(photoPickerIntent, activity.getString(R.string.type_pic)), 1231);
    }
}
