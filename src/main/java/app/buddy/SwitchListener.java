/*
 * Routes update results by type and handles one preference click. Type 0 treats owner as
 * ChatService and extra as a Context, and takes a country code from a MyLocation response. Type 2
 * hands the response to ProfileLoadTask on the profile activity's UI thread. Every other type goes
 * to BattleController.handleAnswerResponse. A preference click, whatever the type, treats owner as
 * a settings fragment and extra as a launcher, and opens SilentPeriodActivity.
 */
package app.buddy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.preference.Preference;

import com.ezroid.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.SettingsNewActivity;
import com.velbetro.sayhi.profile.ProfileLoadTask;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;
import com.velbetro.sayhi.profile.SilentPeriodActivity;

import java.util.ArrayList;

import live.brainbattle.TrackingInstant;

import app.api.request.UpdateProfileRequest;
import app.battle.BattleController;
import app.call.ui.UpdateListener;
import app.chat.QuizQuestion;

public final class SwitchListener implements UpdateListener, Preference.OnPreferenceClickListener {

    public final int type;
    public final Object owner;
    public final Object extra;


    public SwitchListener(Object owner, int type, Object extra) {
        this.type = type;
        this.owner = owner;
        this.extra = extra;

    }

    @Override
    public void onUpdate(int code, Object response) {
        switch (type) {
            case 0 -> {
                // response is MyLocation
                final ChatService chatService = (ChatService) owner;
                final Context appContext = (Context) extra;
                // Type 0 acts only on code 0; any other code leaves the country unchanged.
                if (code != 0) {
                    return;
                }
                try {

                    final String cc = ((MyLocation) response).c;
                    // Empty, null and "UN" codes are ignored.
                    if (TextUtils.isEmpty(cc) || cc.equals("UN")) {
                        return;
                    }

                    // With a session, the code goes to the profile as field "c" only when it
                    // differs from BuddyStore.hint. For example, hint "DE" and location "FR" send
                    // c=FR, while hint "FR" sends nothing. AccountIntentListener then sets
                    // chatService.country when the request reports a nonzero id. Without a
                    // session, the country is set directly.
                    if (TrackingInstant.hasSession()) {
                        if (BuddyStore.hint == null || !BuddyStore.hint.equals(cc)) {
                            // Parallel lists: field names and values pair up by index.
                            final ArrayList<String> fieldli = new ArrayList<>();
                            final ArrayList<String> valueli = new ArrayList<>();
                            fieldli.add("c");
                            valueli.add(cc);
                            UpdateProfileRequest.submitAsync(appContext, fieldli, valueli, new AccountIntentListener(chatService, cc));
                        }
                    } else {
                        chatService.country = cc;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            case 2 -> {
                final ProfileOthersNewActivity activity = (ProfileOthersNewActivity) owner;
                final String ctc = (String) extra;
                activity.runOnUiThread(new ProfileLoadTask(0, activity, response, ctc));
            }
            // Any type other than 0 and 2, including 1, goes to the battle handler, with extra
            // cast to QuizQuestion.
            default -> BattleController.handleAnswerResponse((BattleController) owner, (QuizQuestion) extra, code, response);

        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final SettingsNewActivity.SettingsFragment fragment = (SettingsNewActivity.SettingsFragment) owner;
        final ActivityResultLauncher launcher = (ActivityResultLauncher) extra;
        launcher.launch(new Intent(fragment.getActivity(), SilentPeriodActivity.class));
        return true;
    }
}
