/*
 * Handles the result of a capability query and pushes fresh data to watch nodes that show chat
 * screens. Each of the two capabilities is handled on its own: its payload is built once, only
 * when at least one node has that capability, and is then sent to every such node. A null payload
 * sends nothing for that capability.
 */
package live.brainbattle;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

/**
 * Tells the watch screens that are open about a new message in chatId: nodes showing a chat
 * ("chat_active") get the chat again on "/update_chat", nodes showing the recent list
 * ("recent_chat_active") get the list again on "/recent_session".
 */
final class NewMessageNotifyCallback implements ResultCallback<CapabilityApi.GetAllCapabilitiesResult> {
    final Context context;
    final String chatId;
    final GoogleApiClient client;

    NewMessageNotifyCallback(Context context, String chatId, GoogleApiClient client) {
        this.context = context;
        this.chatId = chatId;
        this.client = client;
    }

    @Override
    public final void onResult(CapabilityApi.GetAllCapabilitiesResult result) {
        // A failed query sends nothing to any node.
        if (!result.getStatus().isSuccess()) {
            return;
        }
        final CapabilityInfo chat = result.getAllCapabilities().get("chat_active");
        if (chat != null && !chat.getNodes().isEmpty()) {
            // Built once outside the loop; a null payload skips the chat update but not the
            // recent-list update below.
            final byte[] payload = AHADataLayerListenerService.buildChatUpdatePayload(this.context, this.chatId);
            if (payload != null) {
                for (Node node : chat.getNodes()) {
                    Wearable.MessageApi.sendMessage(this.client, node.getId(), "/update_chat", payload);
                }
            }
        }
        // Checked even when the chat update was skipped, so a node with both capabilities gets
        // both messages.
        final CapabilityInfo recent = result.getAllCapabilities().get("recent_chat_active");
        if (recent != null && !recent.getNodes().isEmpty()) {
            final byte[] payload = AHADataLayerListenerService.buildRecentSessionsPayload(this.context);
            if (payload != null) {
                for (Node node : recent.getNodes()) {
                    Wearable.MessageApi.sendMessage(this.client, node.getId(), "/recent_session", payload);
                }
            }
        }
    }
}
