package app.setup;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Kind 4: the end of a credential delete, which is only logged when it fails.
 */
public final class DeviceTypeCallback implements OnCompleteListener<Void> {
    public final int kind;

    public DeviceTypeCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (!task.isSuccessful()) {
            Log.e("FirstTimLgnAct", "credential delete failed", task.getException());
        }
    }
}
