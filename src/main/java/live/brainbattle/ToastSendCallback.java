package live.brainbattle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.HashSet;
import java.util.Set;

/**
 * Sends the toast payload ({"d": text}) on "/toast" once to every node that announces any
 * capability.
 */
final class ToastSendCallback implements ResultCallback<CapabilityApi.GetAllCapabilitiesResult> {
    final GoogleApiClient client;
    final byte[] payload;

    ToastSendCallback(GoogleApiClient client, byte[] payload) {
        this.client = client;
        this.payload = payload;
    }

    @Override
    public final void onResult(CapabilityApi.GetAllCapabilitiesResult result) {
        if (!result.getStatus().isSuccess()) {
            return;
        }
        // A node with several capabilities appears in several entries but gets the toast once.
        final Set<String> sent = new HashSet<String>();
        for (CapabilityInfo info : result.getAllCapabilities().values()) {
            for (Node node : info.getNodes()) {
                if (sent.add(node.getId())) {
                    Wearable.MessageApi.sendMessage(this.client, node.getId(), "/toast", this.payload);
                }
            }
        }
    }
}
