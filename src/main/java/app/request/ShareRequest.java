/*
 * Builds one of two requests chosen by constructor and recorded in type; getPath maps type 0 to
 * sop and anything else to setnn. The two-argument constructor encrypts h, t, an optional
 * URL-encoded text d and vts with the session key into ed. The three-argument constructor sets gt
 * cntpmt, type 0 and the language, plus an encoded link f and title k when they are valid; b adds
 * d=0.
 */
package app.request;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.IMWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.buddy.BuddyStore;

public final class ShareRequest extends BaseRequest {

    public final int type;
    public ShareRequest(String targetHiNo, String txt) {
        super(true,true);
        type = 1;
        try {

            StringBuilder builder = new StringBuilder();
            builder.append("h").append("=").append(ChatService.myHiNo).append("&");
            builder.append("t").append("=").append(targetHiNo);
            // Null or empty text leaves out d entirely; any exception in this block is swallowed,
            // so ed may then be missing.
            if(txt!=null && txt.length()>0){
                builder.append("&").append("d").append("=").append(URLEncoder.encode(txt,"UTF-8"));
            }
            builder.append("&vts=");
            IMWrapper.getInstance();
            builder.append(BuddyStore.getElapsedTime());
            deviceInfo.putString("ed", LoginRequest.encryptWithSessionKey(builder.toString()));

        } catch (Exception e) {
        }
    }



    @Override
    protected String getPath() {
        switch (type){
            case 0: return CdnConfig.cdnBaseUrl+"sop";
            default:return CdnConfig.cdnBaseUrl+"setnn";
        }
    }

    public ShareRequest(String short_url,String title, boolean b)throws UnsupportedEncodingException{
        super(true,true);
        type = 0;
        deviceInfo.putString("gt","cntpmt");

        // Only links starting with http or market are sent, which keeps https links; anything
        // else, or an empty link, drops f.
        if(short_url!=null&&short_url.length()>0&& (short_url.startsWith("http")||short_url.startsWith("market"))){
            deviceInfo.putString("f", URLEncoder.encode(short_url,"UTF-8"));
        }
        if(b){deviceInfo.putInt(0,"d");}
        deviceInfo.putInt(0,"type");
        final String lan = AppUtil.getLanguageCode();
         if(lan!= null){
             deviceInfo.putString("lan",lan);
        }
         if(title != null && title.length()>0) {
             deviceInfo.putString("k", URLEncoder.encode(title, "UTF-8"));
         }
    }
}
