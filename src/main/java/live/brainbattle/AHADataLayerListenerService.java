/*
 * Runs on the phone side of the Wearable Data Layer and answers watch nodes that ask for a version
 * check, the recent-session list, one chat's latest messages, picture files or a reply to send.
 * Requests arrive through onMessageReceived, which switches on the message path, builds a JSON
 * payload from the chat content providers and sends it back to the source node, often only after a
 * capability lookup confirms the node. The static showToast and notifyNewMessage restart this
 * service with an intent action, and onStartCommand turns those actions into pushes to connected
 * nodes. All sends share the one googleApiClient that onCreate builds and connects. Payloads are
 * JSON objects with one-letter keys, encoded as bytes.
 */
package live.brainbattle;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.ChannelApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.IMWrapper;
import com.velbetro.sayhi.receiver.DirectReplyActivity;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.buddy.MessageProtocol;
import app.chat.Contact;
import app.listing.ChatsFragment;
import app.provider.AimPadNotes;
import app.provider.RecentPadNotes;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wearable listener service: the system delivers watch messages and capability or peer events
 * here, and the app's own startService calls arrive at onStartCommand.
 */
public class AHADataLayerListenerService extends WearableListenerService {

    /**
     * Built and connected in onCreate; every message, channel and capability call in this class
     * goes through it, so handlers rely on onCreate having run first.
     */
    GoogleApiClient googleApiClient;

    /**
     * Builds the "/update_chat" reply for one chat: "i" is the user's icon id, "b" the buddy's
     * image id, "k" the chat id and "d" an array of at most the last ten rows of history. Returns
     * null when the provider query gives no cursor or JSON building fails.
     */
    static byte[] buildChatUpdatePayload(final Context context, final String chatId) {
        final Contact chat = IMWrapper.getBuddyByHiNo(context, chatId);
        IMWrapper.getInstance();
        final Contact buddy = IMWrapper.getBuddyByHiNo(context, chat.hiNo);
        // The last path segment is the hashCode of buddy.hiNo, or empty when hiNo is empty; for
        // hiNo "abc" it is "96354". The loop reads columns 1 to 4 of ChatActivity.projection by
        // position, so that projection's order matters here.
        final Cursor c = context.getContentResolver().query(AimPadNotes.CONTENT_URI.buildUpon().appendPath("title").appendPath("" + (buddy.hiNo.length() > 0 ? buddy.hiNo.hashCode() : "")).build(), ChatActivity.projection, null, null, null);
        if (c != null) {
            try {
                final int n = c.getCount();
                final JSONObject root = new JSONObject();
                final String myId = IMWrapper.getMyIconLink();
                // The fetch is requested first, but "i" is set only if the icon file is already on
                // disk when getLocalFile checks; otherwise it is sent as "".
                IMWrapper.fetchUserIconIfNeeded(context, IMWrapper.getMyHiNo(), myId);
                if (!TextUtils.isEmpty(myId) && getLocalFile(myId) != null) {
                    root.put("i", myId);
                } else {
                    root.put("i", "");
                }
                if (!TextUtils.isEmpty(buddy.image) && getLocalFile(buddy.image) != null) {
                    root.put("b", buddy.image);
                }
                root.put("k", chatId);
                final JSONArray messages = new JSONArray();
                // Starts at the tenth row from the end: with 25 rows the loop reads positions 15
                // to 24. Status-4 rows inside that window are skipped, so fewer than ten messages
                // can be sent. With no rows, isAfterLast is true at once and "d" is an empty
                // array.
                if (c.getCount() > 10) c.moveToPosition(c.getCount() - 10);
                else c.moveToFirst();
                while (!c.isAfterLast()) {
                    final short st = c.getShort(2);
                    // rows with status 4 are not sent
                    if (st == 4) {
                        c.moveToNext();
                        continue;
                    }
                    final String json = c.getString(1);
                    final int type = MessageProtocol.getProtocolType(json);
                    // A status above 2 marks a message sent by the user; it becomes "m" = 1, and 0
                    // to 2 become "m" = 0.
                    final boolean right = st > 2;
                    final long time = c.getLong(3);
                    final String uuid = c.getString(4);
                    final String content = getMessageText(context, buddy, right, type, json);
                    // Types that getMessageText does not handle give null and are dropped, as are
                    // call records that map to "".
                    if (!TextUtils.isEmpty(content)) {
                        final JSONObject message = new JSONObject();
                        message.put("m", right ? 1 : 0);
                        message.put("s", type);
                        message.put("c", content);
                        message.put("r", json);
                        message.put("t", time);
                        messages.put(message);
                    }
                    c.moveToNext();
                }
                c.close();
                root.put("d", messages);
                root.toString();
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                return root.toString().getBytes();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Builds the "/recent_session" reply: one entry per recent chat, holding its name "n", id "k",
     * icon "i", last message text "c", formatted time "t" and raw last message "r", under the key
     * "d". Banned, blocked, removed and system-sender contacts are left out, as are chats with no
     * usable last message. Returns null if JSON building fails.
     */
    static byte[] buildRecentSessionsPayload(final Context context) {
        try {
            final Cursor c = context.getContentResolver().query(RecentPadNotes.CONTENT_URI.buildUpon().build(), ChatsFragment.projection, null, null, null);
            final int n = c.getCount();
            final JSONArray messages = new JSONArray();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // The chat id sent to the watch is the row's _id written as a decimal string.
                final String chatId = String.valueOf(c.getLong(c.getColumnIndex("_id")));
                Contact chat = IMWrapper.getBuddyCached(context.getContentResolver(), chatId);
                if (chat == null) {
                    // A contact missing from the cache still gets a placeholder, so the session is
                    // listed under whatever getDisplayName gives for it.
                    chat = new Contact(1, chatId, "");
                }
                if (!chat.isBanned() && !AppUtil.isSystemSenderId(chat.hiNo) && !chat.isBlocked() && !chat.isRemoved()) {
                    final String title = chat.getDisplayName(context);
                    final String picId = chat.image;
                    String icon = "";
                    if (picId != null && picId.length() > 0) {
                        // The icon id is sent only when that picture already exists in the local
                        // picture folder; otherwise "i" stays "".
                        final File file = new File(CdnConfig.fallbackBaseUrl, picId);
                        if (file.exists()) {
                            icon = picId;
                        }
                    }
                    String lastText = "";
                    String lastReference = "";
                    String lastTimeStr = "";
                    // Sorting by _id DESC puts the newest message first, so the scan below stops
                    // at the newest non-status-4 row.
                    final Cursor c2 = context.getContentResolver().query(AimPadNotes.CONTENT_URI, ChatActivity.projection, "title=" + chat.hiNo.hashCode(), null, "_id DESC");
                    if (c2 != null && c2.moveToFirst()) {
                        boolean right = false;
                        short st = -1;
                        // find the newest row whose status is not 4
                        while (!c2.isAfterLast()) {
                            st = c2.getShort(2);
                            if (st != 4) {
                                right = true;
                                break;
                            }
                            c2.moveToNext();
                        }
                        // If every row of the chat has status 4, the whole session is skipped and
                        // the outer cursor moves on.
                        if (!right) {
                            c2.close();
                            c.moveToNext();
                            continue;
                        }
                        lastReference = c2.getString(1);
                        final long time = c2.getLong(3);
                        c2.close();
                        // From here right no longer means "found"; it is reused as the outgoing
                        // flag, status above 2.
                        right = st > 2;
                        final int type = MessageProtocol.getProtocolType(lastReference);
                        lastText = getMessageText(context, chat, right, type, lastReference);
                        // The time string is formatted relative to the current clock by
                        // AppUtil.formatSameDayTime.
                        lastTimeStr = AppUtil.formatSameDayTime(time, System.currentTimeMillis()).toString();
                        // sessions whose last message has type 6 or 13 are left out
                        if (type == 6 || type == 13) {
                            c2.close();
                            c.moveToNext();
                            continue;
                        }
                    } else if (c2 != null) {
                        c2.close();
                    }
                    // Only sessions with a non-empty last-message text reach the payload.
                    if (!TextUtils.isEmpty(lastText)) {
                        final JSONObject message2 = new JSONObject();
                        message2.put("n", title);
                        message2.put("k", chatId);
                        message2.put("i", icon);
                        message2.put("c", lastText);
                        message2.put("t", lastTimeStr);
                        message2.put("r", lastReference);
                        messages.put(message2);
                    }
                }
                c.moveToNext();
            }
            c.close();
            final JSONObject root = new JSONObject();
            root.put("d", messages);
            root.toString();
            return root.toString().getBytes();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Maps a protocol type to the line shown on the watch: type 0 is the raw text itself, 3 a
     * picture label, 12 and 1 wink and gift labels that depend on direction (the received gift
     * names the contact), 24 a call record and 11 an update prompt.
     */
    private static String getMessageText(Context context, final Contact room, final boolean outgoing, final int type, final String json) {
        String text = null;
        // unknown message types give null
        switch (type) {
            case 0:
                text = json;
                break;
            case 3:
                text = context.getString(R.string.type_pic);
                break;
            case 12:
                text = outgoing ? context.getString(R.string.winks_send)
                        : context.getString(R.string.winks_receive);
                break;
            case 1:
                text = outgoing ? context.getString(R.string.you_send_gift)
                        : context.getString(R.string.you_receive_gift, room.getDisplayName(context));
                break;
            case 24:
                // A call record's fields follow the first four characters and are separated by
                // "/": infos[0] is the call kind, infos[1] is "0" or missing for video, and
                // infos[2] holds the duration. For a body ending in "2/1/65", the result is the
                // audio label, a space and AppUtil.formatDuration(65).
                final String infos[] = json.substring(4).split("/");
                final int callType = Integer.parseInt(infos[0]);
                final boolean video = infos.length <= 1 || infos[1].equals("0");
                switch (callType) {
                    case 8:
                        text = context.getString(R.string.call_canceled);
                        break;
                    case 7:
                        text = context.getString(R.string.call_declined);
                        break;
                    case 5:
                        text = context.getString(R.string.call_missed);
                        break;
                    case 6:
                        text = context.getString(R.string.call_missed);
                        break;
                    case 4:
                        // Kinds 4 and 2 both show the video or audio label with the duration and
                        // need a third field. Kinds 5 and 6 both show "missed", and 1 and 3 both
                        // show "calling".
                        text = context.getString((video ? (R.string.call_video) : R.string.call_audio)) + " " + AppUtil.formatDuration(Integer.parseInt(infos[2]));

                        break;
                    case 3:
                        text = context.getString(R.string.call_calling);
                        break;
                    case 2:
                        text = context.getString((video ? (R.string.call_video) : R.string.call_audio)) + " " + AppUtil.formatDuration(Integer.parseInt(infos[2]));
                        break;
                    case 1:
                        text = context.getString(R.string.call_calling);
                        break;
                    default:
                        // Unlisted call kinds give "", which both callers treat as empty and drop.
                        text = "";
                        break;
                }
                break;
            case 11:
                text = context.getText(R.string.please_update_to_see).toString();
                break;
        }
        return text;
    }

    // Sends the payload to nodeId only if that node currently provides the given capability.
    private static void sendMessageToNode(final GoogleApiClient client, final String capability, final String nodeId,
            final String path, final byte[] payload) {
        // The lookup is asynchronous and filter 1 is CapabilityApi.FILTER_REACHABLE, so the
        // payload is sent later, only if the node is reachable and advertises the capability. A
        // failed lookup, or a node not in the list, sends nothing.
        final CapabilityApi NODES = Wearable.CapabilityApi;
        NODES.getCapability(client, capability, 1).setResultCallback(new ResultCallbacks() {
            @Override
            public void onSuccess(Result result) {
                // ResultCallbacks is used raw here, so the result has to be cast to
                // GetCapabilityResult before its status and nodes can be read.
                if (((CapabilityApi.GetCapabilityResult) result).getStatus().isSuccess()) {
                    for (Node node : ((CapabilityApi.GetCapabilityResult) result).getCapability().getNodes()) {
                        if (node.getId().equals(nodeId)) {
                            // Send the message
                            MessageApi MESSAGE_API = Wearable.MessageApi;
                            // The send result is not observed, so a failed delivery is not
                            // reported.
                            MESSAGE_API.sendMessage(client, nodeId, path, payload);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Status status) {
            }
        });
    }

    /**
     * Hands the text to a running instance of this service; onStartCommand wraps it as {"d": msg}
     * and pushes it to nodes through ToastSendCallback. startService throws IllegalStateException
     * when a background start is not allowed; the exception is logged and the toast is dropped.
     */
    public static void showToast(Context context, String msg) {
        try {
            Intent intent = new Intent(context, AHADataLayerListenerService.class);
            intent.setAction("action_toast");
            intent.putExtra("toast_msg", msg);
            context.startService(intent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the service to notify watch nodes about a new message in the given chat; onStartCommand
     * handles the "action_new_msg_notify" action. A refused background start is logged as in
     * showToast.
     */
    public static void notifyNewMessage(Context context, String matchId) {
        try {
            Intent intent = new Intent(context, AHADataLayerListenerService.class);
            intent.setAction("action_new_msg_notify");
            intent.putExtra("chat_id", matchId);
            context.startService(intent);
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }

    // Returns the picture file if it exists locally inside the picture folder, else null.
    private static File getLocalFile(final String picId) {
        final File file = new File(CdnConfig.fallbackBaseUrl, picId);
        try {
            // The folder's canonical path gets a trailing separator, and the picture's canonical
            // path must start with it. An id such as "../x" that resolves outside the folder
            // returns null, and the separator stops a sibling folder sharing a name prefix, such
            // as "pics2" next to "pics", from matching.
            String base = new File(CdnConfig.fallbackBaseUrl, "").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            if (!file.getCanonicalPath().startsWith(base)) {
                return null;
            }
        } catch (IOException e) {
            // A failure to resolve either canonical path is treated like a missing file.
            return null;
        }
        if (file.exists()) {
            return file;
        }
        return null;
    }


    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        for (final Node node : capabilityInfo.getNodes()) {
            node.getDisplayName();
            node.getId();
            node.isNearby();
        }
    }

    @Override
    public void onConnectedNodes(List<Node> list) {
        for (final Node node : list) {
            node.getDisplayName();
            node.getId();
            node.isNearby();
        }
    }

    /**
     * Dispatches on the message path: four paths must match exactly and "/send/" is matched as a
     * prefix. Any other path is ignored, and each reply goes back to event.getSourceNodeId().
     */
    @Override
    public void onMessageReceived(MessageEvent event) {
        event.getPath();
        final byte[] payload = event.getData();
        final int dataLen = payload.length;
        final boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
        if (event.getPath().equals("/check_version")) {
            MessageApi MESSAGE_API = Wearable.MessageApi;
            byte[] response = null;
            final JSONObject root = new JSONObject();
            try {
                // The version reply {"v": 1} is sent straight back without a capability check.
                root.put("v", 1);
                response = root.toString().getBytes();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MESSAGE_API.sendMessage(googleApiClient, event.getSourceNodeId(), "/check_version", response);
            return;
        } else if (event.getPath().equals("/recent_session")) {
            final String nodeId = event.getSourceNodeId();
            byte[] responsePayload = buildRecentSessionsPayload(this);
            // Make sure the message body is not null
            if (null != responsePayload) {
                // The list is delivered only if the requesting node currently advertises
                // "recent_chat_active".
                sendMessageToNode(googleApiClient, "recent_chat_active", nodeId, "/recent_session", responsePayload);
            }
        } else if (event.getPath().equals("/image/")) {
            // The request body is a JSON array of picture ids. Each file found locally is streamed
            // over its own channel at "/image/<id>" by ImageChannelCallback, and each missing id
            // is sent back alone on "/image_not_found". A malformed array stops the loop, and ids
            // handled before that point stay handled.
            final String imgList = new String(event.getData());
            final String from = event.getSourceNodeId();
            try {
                final JSONArray images = new JSONArray(imgList);
                for (int i = 0; i < images.length(); ++i) {
                    final String picId = images.getString(i);
                    final File file = getLocalFile(picId);
                    if (file != null) {
                        final ChannelApi c = Wearable.ChannelApi;
                        final String path = "/image/" + picId;
                        c.openChannel(googleApiClient, from, path).setResultCallback(new ImageChannelCallback(this, file));
                    } else {
                        byte[] response = picId.getBytes();
                        Wearable.MessageApi.sendMessage(googleApiClient, from, "/image_not_found", response);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (event.getPath().equals("/update_chat")) {
            // The body is the chat id as a string; a null payload, when the query gave no cursor,
            // sends nothing.
            final String chatId = new String(event.getData());
            final String nodeId = event.getSourceNodeId();
            final byte[] msg = buildChatUpdatePayload(this, chatId);
            if (msg != null) {
                sendMessageToNode(googleApiClient, "chat_active", nodeId, "/update_chat", msg);
            }
        } else if (event.getPath().startsWith("/send/")) {
            // Dropping the six characters of "/send/" leaves the chat id: "/send/123" gives "123",
            // and the body is the reply text.
            final String chatId = event.getPath().substring(6);
            final String text = new String(event.getData());
            final Intent intent = new Intent(this, DirectReplyActivity.class);
            // NEW_TASK is needed because the activity is started from a service context, not from
            // an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Contact chat = IMWrapper.getBuddyCached(getContentResolver(), chatId);
            if (chat == null) {
                chat = new Contact(1, chatId, "");
            }
            // The first extra joins the chat id, the contact's gender and the current time with
            // "_", so a contact missing from the cache still gets a placeholder gender.
            intent.putExtra("live.10.dt", chatId + "_" + chat.gender + "_" + System.currentTimeMillis());
            intent.putExtra("live.10.dt2", text);
            startActivity(intent);
            // The acknowledgement is a 4-byte big-endian int 0 on "/send/", sent only if the node
            // advertises "chat_input_active". It is sent right after startActivity and does not
            // wait for the reply to finish.
            sendMessageToNode(googleApiClient, "chat_input_active", event.getSourceNodeId(), "/send/", ByteBuffer.allocate(4).putInt(0).array());
        }
    }

    @Override
    public void onPeerConnected(Node node) {
        node.getDisplayName();
    }

    @Override
    public void onPeerDisconnected(Node node) {
        node.getDisplayName();
    }

    /**
     * Creates the shared client limited to the Wearable API and starts its asynchronous connect,
     * then advertises the local capability "mobile" so watch nodes can look up this phone. The
     * connection callbacks do nothing, so a failed connection is not retried here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        final GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        // Request access only to the Wearable API
        builder.addApi(Wearable.API);
        builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {

            }

            @Override
            public void onConnectionSuspended(int i) {

            }
        });
        builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                connectionResult.toString();
            }
        });
        googleApiClient = builder.build();
        googleApiClient.connect();
        final CapabilityApi NODES = Wearable.CapabilityApi;
        NODES.addLocalCapability(googleApiClient, "mobile");
    }

    @Override
    public void onDataChanged(DataEventBuffer event) {

    }

    /**
     * Handles the two actions that the static helpers send. A new-message action queries all
     * reachable capabilities and passes them, with the chat id and client, to
     * NewMessageNotifyCallback. A toast action wraps a non-empty message as {"d": msg} for
     * ToastSendCallback. A null intent falls straight through to the superclass result.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction().equals("action_new_msg_notify")) {
            final String chatId = intent.getStringExtra("chat_id");
            if (chatId != null) {
                final CapabilityApi NODES = Wearable.CapabilityApi;
                final GoogleApiClient client = googleApiClient;
                NODES.getAllCapabilities(client, 1).setResultCallback(new NewMessageNotifyCallback(this, chatId, client));
            }
        } else if (intent != null && intent.getAction().equals("action_toast")) {
            final String msg = intent.getStringExtra("toast_msg");
            if (msg != null) {
                final GoogleApiClient client = googleApiClient;
                if (!TextUtils.isEmpty(msg)) {
                    byte[] eventData = null;
                    final JSONObject root = new JSONObject();
                    try {
                        root.put("d", msg);
                        eventData = root.toString().getBytes();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The capability query starts only when the toast JSON was encoded; a JSON
                    // failure leaves eventData null and nothing is sent.
                    if (eventData != null && eventData.length != 0) {
                        final CapabilityApi NODES = Wearable.CapabilityApi;
                        NODES.getAllCapabilities(client, 1).setResultCallback(new ToastSendCallback(client, eventData));
                    }
                }
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }
}
