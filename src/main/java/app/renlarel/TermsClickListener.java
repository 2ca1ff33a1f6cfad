/*
 * Click handler whose kind picks the action. Kind 0 treats the target as a TenorGifFragment and
 * finishes its hosting activity. Any other kind treats the target as a FirstTimeLoginActivity and
 * opens SafetyTipsActivity with a policy URL and a title, then applies the navigator's screen
 * transition.
 */
package app.renlarel;

import android.content.Intent;
import android.view.View;

import com.velbetro.sayhi.profile.SafetyTipsActivity;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

import live.brainbattle.FirstTimeLoginActivity;
import live.brainbattle.R;

import app.billing.ActivityNavigator;

public final class TermsClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View v) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                TenorGifViewActivity.TenorGifFragment tr = (TenorGifViewActivity.TenorGifFragment) this.target;
                tr.getActivity().finish();
                break;
            default:
                FirstTimeLoginActivity activity = (FirstTimeLoginActivity) this.target;
                activity.getClass();
                Intent intent = new Intent(activity, SafetyTipsActivity.class);
                // The extra keys must match what SafetyTipsActivity reads: "live.10.dt" carries
                // the page URL and "live.10.dt2" the title text.
                intent.putExtra("live.10.dt", "https://legal.example/privacy_policy.html");
                intent.putExtra("live.10.dt2", activity.getString(R.string.sign_up_term_button));
                activity.startActivity(intent);
                ActivityNavigator.applyTransition(activity);
                break;
        }
    }

    public TermsClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

}
