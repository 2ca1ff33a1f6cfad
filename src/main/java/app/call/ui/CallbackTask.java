/*
 * One UpdateListener class serves three callbacks and reads its three untyped arguments according
 * to kind. Kind 0 finishes a translated chat send, kind 1 passes an avatar load result to
 * BattleCallPanel, and any other value updates a name view on the UI thread. Callers must pass
 * arguments of the types each case casts to, or onUpdate throws ClassCastException.
 */
package app.call.ui;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.Contact;
import app.chat.Event;

import java.net.URLEncoder;

import app.battle.DeviceInfo;
import live.aha.activity.BattleCallPanel;

import org.json.JSONObject;

/**
 * Shared {@link UpdateListener} whose behaviour is chosen by {@code kind}.
 */
public final class CallbackTask implements UpdateListener {
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    /**
     * Selects the branch in onUpdate; any value other than 0 or 1 goes to the default case.
     */
    public final int kind;

    public CallbackTask(Object arg1, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public void onUpdate(int resultCode, Object payload) {
        switch (kind) {
            case 0: {
                ChatPanelBase panel = (ChatPanelBase) arg1;
                String text = (String) arg2;
                JSONObject json = (JSONObject) arg3;
                try {
                    String resultText = text;
                    // A resultCode of 0 means the translation succeeded; only then is payload read
                    // as the translated text.
                    if (resultCode == 0) {
                        String translated = (String) payload;
                        // Example: text "hi" translated to "hola" sends "hi\nhola", while an empty
                        // or identical translation sends "hi" alone.
                        if (translated != null && translated.length() > 0 && !translated.equals(text)) {
                            resultText = text + "\n" + (String) payload;
                            json.put("d", URLEncoder.encode(resultText, "UTF-8"));
                        } else {
                            json.put("d", URLEncoder.encode(resultText, "UTF-8"));
                        }
                    } else {
                        json.put("d", URLEncoder.encode(resultText, "UTF-8"));
                    }
                    // If encoding or sending throws, the catch still shows the untranslated text
                    // through AppendCurrentPeerTask.
                    panel.sendPacket(Event.fromJson(json));
                    panel.activity.runOnUiThread(new AppendMessageTask(panel, resultText));
                } catch (Exception e) {
                    panel.activity.runOnUiThread(new AppendCurrentPeerTask(panel, text));
                    e.printStackTrace();
                }
                break;
            }
            case 1: {
                BattleCallPanel panel = (BattleCallPanel) arg1;
                Contact contact = (Contact) arg2;
                ImageView avatarView = (ImageView) arg3;
                BattleCallPanel.onAvatarLoaded(panel, contact, avatarView, resultCode);
                break;
            }
            default: {
                Activity activity = (Activity) arg1;
                String userId = (String) arg2;
                TextView nameView = (TextView) arg3;
                // Only a success code posts the DeviceInfo runnable; any other code leaves the
                // name view unchanged.
                if (resultCode == 0) {
                    activity.runOnUiThread(new DeviceInfo(activity, nameView, userId, false));
                }
                break;
            }
        }
    }
}
