/*
 * Shows the withdrawal rules in a web view and reports agreement back to the caller. Agreeing sets
 * result -1, which the crystal screen needs before it opens the cash-out screen. Leaving through
 * the home button finishes without setting a result, so the caller receives the cancelled code.
 */
package com.velbetro.sayhi.chatroom;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.billing.ActivityNavigator;
import theme.ThemeHelper;

import com.velbetro.sayhi.SwipeActionBarActivity;

import java.util.Locale;

import live.brainbattle.R;

public class CrystalRuleActivity extends SwipeActionBarActivity implements View.OnClickListener {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.inflate2(this, R.layout.activity_crystal_rule);
        getSupportActionBar().setTitle(R.string.withdraw_instructions);
        findViewById(R.id.bt_agree).setOnClickListener(this);

        WebView myWebView = findViewById(R.id.webview);
        // The page loads in compatibility mode for mixed HTTP and HTTPS content, with third-party
        // cookies accepted and JavaScript enabled.
        myWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(myWebView, true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        String systemLanguage = Locale.getDefault().getLanguage();
        // Keeps only the part before the first underscore, so "pt_BR" becomes "pt", while a plain
        // code such as "en" passes through unchanged.
        int i1 = systemLanguage.indexOf("_");
        if (i1 != -1) {
            systemLanguage = systemLanguage.substring(0, i1);
        }
        String url = "https://www.rewards.example/withdraw.html?lan=" + systemLanguage;
        myWebView.loadUrl(url);


    }


    @Override
    public final void onClick(View v) {
        if(v.getId() == R.id.bt_agree){
            setResult(-1);
            ActivityNavigator.finishWithTransition(this);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            ActivityNavigator.finishWithTransition(this);
            return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
