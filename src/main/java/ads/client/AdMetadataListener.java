package ads.client;

import android.os.IInterface;

/**
 * Binder type of a listener told when ad metadata changes.
 */
public interface AdMetadataListener extends IInterface {
}
