package adbinder;

import android.os.IInterface;

/**
 * Binder type of a listener told when the ads SDK has started.
 */
public interface InitializationCallback extends IInterface {
}
