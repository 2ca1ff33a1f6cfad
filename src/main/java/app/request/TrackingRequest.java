/*
 * Sends a message to the s endpoint as an encrypted ed query built from target t, text d, value m,
 * of=2, an optional d2 and the system parameters. For a system sender id, the text first goes
 * through decorateMessage. It returns an empty string when the text matches a resource list, and
 * otherwise appends platform, SDK, version code and device details. When a system sender's text is
 * emptied this way, execute and getTimeout both return 0 without calling the parent, so nothing is
 * sent. m also serves as the timestamp exposed through TimestampSource.
 */
package app.request;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import live.brainbattle.R;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.call.ui.TimestampSource;

public final class TrackingRequest extends BaseRequest implements TimestampSource {

    private final String tag;
    private String message;
    private final long time;

    public TrackingRequest(
            final Context context,
            final String hiNo,
            final String msg,
            final String msg2,
            final long m) {
        super(true, true);
        message = "";
        time = m;
        tag = hiNo;
        try {
            final String text;
            if(AppUtil.isSystemSenderId(hiNo)){
                text = decorateMessage(context, msg);
            }else {
                text = msg;
            }
            message = text;

            StringBuilder builder = new StringBuilder();
            builder.append("t").append("=").append(hiNo).append("&");
            builder.append("d").append("=").append(URLEncoder.encode(text,"UTF-8")).append("&");
            builder.append("m").append("=").append(m).append("&");
            builder.append("of").append("=").append(2).append("&");
            if (msg2 != null && msg2.length() > 0) {
                builder.append("d2").append("=").append(URLEncoder.encode(msg2,"UTF-8")).append("&");
            }
            AppUtil.appendSystemParams(context, builder);
            final String encrypted = LoginRequest.encryptWithSessionKey(builder.toString());
            deviceInfo.putString("ed", encrypted);
        } catch (final UnsupportedEncodingException ignore) {
        }
    }

    /**
     * Filled once, on first use, from the filter_support_msg string array and reused by every
     * later call; its entries are compared with the normalized text.
     */
    private static ArrayList<String> blockedMessages;
    private static String decorateMessage(final Context c, final String s){
        // Spaces, periods, commas, apostrophes and exclamation marks are removed and the rest is
        // lowercased, so Thank you! becomes thankyou before the list check.
        final String s0 = s.replace(" ","").replace(".","")
                .replace(",","").replace("'","").replace("!","").toLowerCase();

        final boolean flagBlocked;
        if(blockedMessages == null){
            blockedMessages = new ArrayList<>();
            String[] array = c.getResources().getStringArray(R.array.filter_support_msg);
            for (final String txt : array){
                blockedMessages.add(txt);
            }
        }

        int i = 0;
        final int size = blockedMessages.size();
        boolean flag = false;
        // Stops at the first exact match; a single match is enough to empty the message.
        while (i < size) {
            if (s0.equals(blockedMessages.get(i))) {
                flag = true;
                break;
            }
            i++;

        }

        flagBlocked = flag;
        if(flagBlocked){
            return "";
        }

        String client = "";
        try{
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // A model that already begins with the manufacturer is used alone; otherwise the two
            // are joined, so maker M with model Z5 gives M Z5, and model M Z5 stays M Z5.
            if (model.startsWith(manufacturer)) {
                client = model;
            } else {
                client = manufacturer + " " + model;
            }
        }catch (final Exception ignore){

        }

        // Starts from the original text, not the normalized one, so hi on SDK 30 becomes a string
        // that starts hi_Android_30_, then carries a fixed tag and the version code, and ends
        // _mod_ followed by the client.
        final StringBuilder sb = new StringBuilder(s);
        sb.append("_Android_");
        int sdk;
        try{
            sdk = Build.VERSION.SDK_INT;
        }catch (final NumberFormatException ignore){
            sdk = 3;
        }
        sb.append(sdk);
        sb.append("_SayHi_");
        sb.append(AppUtil.getVersionCode(c));
        sb.append("_mod_");
        sb.append(client);
        return sb.toString();
    }

    @Override
    protected String getPath() {
        return CdnConfig.cdnBaseUrl + "s";
    }

    @Override
    public int execute() {
        // A system-sender message emptied by the block list is reported as success without any
        // request.
        if(AppUtil.isSystemSenderId(tag) && message.length() == 0){
            return 0;
        }
        return super.execute();
    }

    @Override
    public int getTimeout(final int timeout) {
        if(AppUtil.isSystemSenderId(tag) && message.length() == 0){
            return 0;
        }
        // The passed timeout is not used; 20000 is always delegated, and a blocked system message
        // gets 0.
        return super.getTimeout(20000);
    }

    @Override
    public long getTimestamp() {
        return time;
    }

}
