package app.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;

/**
 * Starts the given intent and hands back the result code with the returned data.
 */
public final class IntentResultContract extends ActivityResultContract<Intent, ActivityResult> {

    @Override
    public Intent createIntent(final Context context, final Intent input) {
        return input;
    }

    @Override
    public ActivityResult parseResult(final int resultCode, final Intent intent) {
        return new ActivityResult(resultCode, intent);
    }
}
