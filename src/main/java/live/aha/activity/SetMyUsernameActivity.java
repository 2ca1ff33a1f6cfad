/*
 * Screen where the user picks a username. onCreate wires the toolbar, the text field and the
 * submit button; onClick validates the input and sends it as the profile field "sn" through
 * UpdateProfileRequest. The async callback either accepts the name locally and closes with
 * RESULT_OK, or hands any other code to ResultRunnable on the UI thread. usernameField is set in
 * onCreate and read in onClick.
 */
package live.aha.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.ChatService;

import java.util.ArrayList;

import live.brainbattle.R;

import app.api.request.UpdateProfileRequest;
import app.billing.AppUtil;
import app.billing.ActivityNavigator;

public class SetMyUsernameActivity extends SwipeActionBarActivity implements View.OnClickListener{

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_my_username);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.set_my_username);
        usernameField = findViewById(R.id.et);
        findViewById(R.id.bt_set_user_name).setOnClickListener(this);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen without setting a result, so the caller gets
        // the default RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            ActivityNavigator.finishWithTransition(SetMyUsernameActivity.this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private EditText usernameField;

    @Override
    public final void onClick(View view) {
        if(view.getId() != R.id.bt_set_user_name){
            return;
        }
        // Input is normalised before the checks: " Bob1 " becomes "bob1", which passes the
        // alphanumeric test and the four-character minimum; "bob" is rejected as too short.
        final String username = usernameField.getText().toString().trim().toLowerCase();
        if(!AppUtil.isAlphanumeric(username)){
            AppUtil.showLongToast(SetMyUsernameActivity.this, R.string.error_invalid_username);
            return;
        }

        if(username.length() <4){
            AppUtil.showLongToast(SetMyUsernameActivity.this, R.string.error_set_my_username_too_short);
            return;
        }

        // send request to server
        final ArrayList<String> keyList = new ArrayList<>();
        final ArrayList<Object> valueList = new ArrayList<>();
        keyList.add("sn");
        valueList.add(username);
        UpdateProfileRequest.submitAsync(this, keyList, valueList,
                (code, obj)-> {
                    // Code 0 means the server accepted the name, so it is stored in
                    // ChatService.smsText; every other code, including 167 and 168, is resolved by
                    // ResultRunnable.
                    if (code == 0) {
                        // to back to previous activity
                        setResult(Activity.RESULT_OK);
                        AppUtil.showLongToast(SetMyUsernameActivity.this, R.string.action_succeed);
                        ChatService.smsText = username;
                        ActivityNavigator.finishWithTransition(SetMyUsernameActivity.this);
                    } else {
                        SetMyUsernameActivity.this.runOnUiThread(new ResultRunnable(code, SetMyUsernameActivity.this, obj));
                    }
                });
    }
}
