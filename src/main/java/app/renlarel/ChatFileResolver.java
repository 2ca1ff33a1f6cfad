/*
 * Finds a file by name in the CdnConfig.fallbackBaseUrl directory and downloads it there if it is
 * missing. It is the SuggestHost that GiftInputController hands to WordSuggestHelper.
 */
package app.renlarel;

import app.buddy.CdnConfig;
import app.request.BinaryFetcher;

import com.velbetro.sayhi.ChatActivity;

import java.io.File;

final class ChatFileResolver implements WordSuggestHelper.SuggestHost {
    final GiftInputController controller;
    final ChatActivity activity;

    ChatFileResolver(GiftInputController giftInputController, ChatActivity chatActivity) {
        this.controller = giftInputController;
        this.activity = chatActivity;
    }

    /**
     * A file that already exists is returned without any network call. Otherwise the CDN host is
     * joined to fileUrl and the download goes into the same directory and name, so the returned
     * File is the one checked first. Any exception is printed and gives null.
     */
    public final File resolveFile(String fileName, String fileUrl) {
        File file = new File(CdnConfig.fallbackBaseUrl, fileName);
        if (file.exists() && file.isFile()) {
            return file;
        }
        try {
            String cdn = CdnConfig.cdnHostFour;
            String s = cdn + fileUrl;
            BinaryFetcher.downloadToFile(CdnConfig.fallbackBaseUrl, fileName, s);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
