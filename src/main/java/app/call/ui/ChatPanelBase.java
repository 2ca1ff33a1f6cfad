/*
 * Base for the in-call chat panel: it keeps an in-memory message history for each peer, shows the
 * current peer's history in a RecyclerView, and manages a grid of received gifts. sendText builds
 * a JSON event and either sends it at once or first waits for an asynchronous translation handled
 * by CallbackTask kind 0; both routes end in appendMessage for the current peer. appendMessage
 * then refreshes the list or toggles the placeholder and gift panel, depending on what the
 * subclass reports as visible and connected. Subclasses supply the views, the connection state,
 * the avatar and the packet sending.
 */
package app.call.ui;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.request.TranslateRequest;
import app.billing.AppUtil;
import app.chat.Contact;
import app.chat.Event;
import app.chat.GiftIcon;

import common.customview.RoundDrawable;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import live.aha.activity.SoloCallingActivityInstant;
import live.brainbattle.R;

import org.json.JSONObject;

public abstract class ChatPanelBase implements View.OnClickListener {
    public final Activity activity;
    public final boolean isGroup;
    public final int layoutMode;
    public final Uri mediaUri;
    protected ChatAdapter messageAdapter;
    /**
     * History keyed by Contact.hiNo; each pair holds whether the message is outgoing and its text,
     * in arrival order. A list is created on the first append for a key and is never removed here.
     */
    private final HashMap<String, List<Pair<Boolean, String>>> messagesByPeer;
    protected RecyclerView recyclerView;
    protected View giftPanel;
    public Contact currentPeer;
    protected String peerId;
    public AlertDialog dialog;
    public EditText inputField;
    public View listPlaceholder;

    public long lastActivity = 0;
    public long lastSentAt;
    public int sendCount = 0;

    /**
     * Lists received gifts as one row per gift id, with a count of how many arrived; clicking a
     * row asks SoloCallingActivityInstant to show that gift.
     */
    static final class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Activity activity;
        private final LayoutInflater inflater;
        private final ArrayList<GiftEntry> items = new ArrayList<GiftEntry>();

        private static final class GiftEntry {
            GiftIcon gift;
            int count;
        }

        /**
         * Passed to each GiftIcon.bind; any update redraws the whole list on the UI thread, and
         * exceptions from that refresh are ignored.
         */
        private final UpdateListener updateListener = new UpdateListener() {
            @Override
            public void onUpdate(final int resultCode, final Object payload) {
                GiftAdapter.activityOf(GiftAdapter.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GiftAdapter.this.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        public GiftAdapter(Activity activity) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
        }

        static Activity activityOf(GiftAdapter adapter) {
            return adapter.activity;
        }

        static void onGiftClicked(GiftAdapter adapter, GiftViewHolder holder) {
            // NO_POSITION means the holder is not currently bound to a row, for example during a
            // data change, so the click is dropped.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            GiftIcon gift = adapter.items.get(position).gift;
            Activity act = adapter.activity;
            // The gift is shown only when the hosting activity is a SoloCallingActivityInstant; in
            // any other activity the click does nothing.
            if (act instanceof SoloCallingActivityInstant) {
                ((SoloCallingActivityInstant) act).showGift(gift, false);
            }
        }

        /**
         * Gift ids are compared with equals, and a repeat raises the existing count instead of
         * adding a row. Example: receiving A, A, then B gives the rows A x2 and B x1.
         */
        public void addGift(GiftIcon gift) {
            boolean found = false;
            for (GiftEntry entry : items) {
                if (entry.gift.getGiftId().equals(gift.getGiftId())) {
                    found = true;
                    entry.count++;
                    notifyDataSetChanged();
                    break;
                }
            }
            if (!found) {
                GiftEntry newEntry = new GiftEntry();
                newEntry.gift = gift;
                newEntry.count = 1;
                items.add(newEntry);
                notifyDataSetChanged();
            }
        }

        @Override
        public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each new holder gets its own listener, which looks up the position when clicked, so
            // a recycled view still reports the gift it currently shows.
            View view = inflater.inflate(R.layout.sub_video_gift_item, parent, false);
            GiftViewHolder holder = new GiftViewHolder(view);
            view.setOnClickListener(new GiftClickListener(this, holder));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GiftViewHolder giftHolder = (GiftViewHolder) holder;
            items.get(position).gift.bind(activity, giftHolder.container, updateListener);
            // Locale.ENGLISH keeps the digits ASCII, so a count of 3 renders as x3 whatever the
            // device locale.
            giftHolder.label.setText(String.format(Locale.ENGLISH, "x%d", items.get(position).count));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Holds the container that GiftIcon.bind fills and the label that shows the count.
     */
    static final class GiftViewHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final ViewGroup container;

        public GiftViewHolder(View view) {
            super(view);
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            this.label = (TextView) view.findViewById(R.id.tv);
            this.container = (ViewGroup) view.findViewById(R.id.container);
        }
    }

    protected ChatPanelBase(Activity activity, int layoutMode, boolean isGroup, Uri mediaUri) {
        messagesByPeer = new HashMap<>();
        this.activity = activity;
        this.isGroup = isGroup;
        this.layoutMode = layoutMode;
        this.mediaUri = mediaUri;
    }

    /**
     * Expects a RecyclerView set up by inflateGiftView, because the adapter is cast to
     * GiftAdapter.
     */
    public static void addGiftItem(RecyclerView rv, GiftIcon gift) {
        ((GiftAdapter) rv.getAdapter()).addGift(gift);
    }

    public abstract void bindPeer(Contact contact);

    protected abstract RoundDrawable createAvatarDrawable();

    protected abstract boolean isConnected();

    public abstract boolean isKeyboardOpen();

    public abstract boolean isListVisible();

    public abstract void loadPeer(Contact contact);

    public abstract void setEnabled(boolean enabled);

    public abstract void refreshView();

    public abstract void sendPacket(Event evt);

    public final String getPeerId() {
        return peerId;
    }

    /**
     * Stores the message under contact.hiNo, then updates the screen in one of three ways. If the
     * list is visible it only refreshes. If the panel is not connected it toggles the placeholder,
     * hides a visible gift panel and refreshes. Otherwise it only toggles the gift panel. contact
     * must not be null.
     */
    public final void appendMessage(Contact contact, String message, boolean isOutgoing) {
        List<Pair<Boolean, String>> list;
        // The first message for a hiNo creates its list, so a peer with no messages has no map
        // entry and getItemCount returns 0.
        if (!this.messagesByPeer.containsKey(contact.hiNo)) {
            list = new ArrayList<>();
            this.messagesByPeer.put(contact.hiNo, list);
        } else {
            list = this.messagesByPeer.get(contact.hiNo);
        }
        list.add(new Pair<>(isOutgoing, message));

        if (isListVisible()) {
            messageAdapter.notifyDataSetChanged();
            return;
        }

        if (!isConnected()) {
            toggleListPlaceholder();
            if (isGiftPanelVisible()) {
                toggleGiftPanel();
            }
            messageAdapter.notifyDataSetChanged();
            return;
        }

        // On this path, connected with the list hidden, the message adapter is not notified.
        toggleGiftPanel();
    }

    /**
     * Inflating the stub replaces it in the layout, so this is meant to run once; the grid uses
     * four columns per row.
     */
    public final RecyclerView inflateGiftView() {
        ViewStub stub = activity.findViewById(R.id.stub_gift_received);
        RecyclerView rv = (RecyclerView) stub.inflate();
        rv.setLayoutManager(new GridLayoutManager(activity, 4));
        rv.setAdapter(new GiftAdapter(activity));
        return rv;
    }

    public final boolean isGiftPanelVisible() {
        if (giftPanel == null) {
            return false;
        }
        return giftPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Requires currentPeer and inputField to be set. Translation is requested only when the peer's
     * and the device's language codes are both non-empty and differ; otherwise the text is
     * URL-encoded into field d and sent at once. The input field is cleared in both cases, before
     * any translation returns.
     */
    protected final void sendText(String text) {
        try {
            JSONObject json = new JSONObject();
            json.put("e", "m");

            String peerLang = currentPeer.getLanguage();
            String ownLang;
            // Example: a peer code "es" with an own code "en" translates, while "en" with "en", or
            // an empty peer code, sends directly; getLanguageCode is only called when the peer
            // code is non-empty.
            boolean shouldTranslate = peerLang != null &&
                    peerLang.length() != 0 &&
                    (ownLang = AppUtil.getLanguageCode()) != null &&
                    ownLang.length() != 0 &&
                    !ownLang.equals(peerLang);

            if (shouldTranslate) {
                // CallbackTask kind 0 receives this panel, the original text and the partly built
                // json, and adds d, sends and appends once the translation returns.
                TranslateRequest.translate(activity, currentPeer.getLanguage(), text, new CallbackTask(this, text, json, 0));
            } else {
                json.put("d", URLEncoder.encode(text, "UTF-8"));
                sendPacket(Event.fromJson(json));
                appendMessage(currentPeer, text, true);
            }
            inputField.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the placeholder between GONE (8) and VISIBLE (0); with no placeholder view nothing
     * is toggled.
     */
    public final void toggleListPlaceholder() {
        if (listPlaceholder == null) {
            isConnected();
        } else if (listPlaceholder.getVisibility() != 8) {
            listPlaceholder.setVisibility(8);
        } else {
            listPlaceholder.setVisibility(0);
        }
    }

    /**
     * Switches between INVISIBLE (4), which keeps the panel's space in the layout, and VISIBLE
     * (0); a missing panel is ignored.
     */
    public final void toggleGiftPanel() {
        if (giftPanel == null) {
            return;
        }
        if (giftPanel.getVisibility() == View.VISIBLE) {
            giftPanel.setVisibility(4);
        } else {
            giftPanel.setVisibility(0);
        }
    }

    /**
     * Shows the current peer's history from messagesByPeer by reading the outer panel's fields
     * directly, so after currentPeer changes, notifyDataSetChanged is needed to show the other
     * history.
     */
    public final class ChatAdapter extends RecyclerView.Adapter<ChatMessageViewHolder> {
        private Activity activity;
        private LayoutInflater inflater;

        public ChatAdapter(Activity activity) {
            this.activity = activity;
            this.inflater = activity.getLayoutInflater();
            // recyclerView must already be set and use a LinearLayoutManager, because the observer
            // takes its layout manager here.
            registerAdapterDataObserver(new ScrollToBottomObserver(recyclerView));
        }

        @Override
        public ChatMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.sub_chat_video_msg, parent, false);
            return new ChatMessageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChatMessageViewHolder holder, int position) {
            // With no peer, getItemCount is 0, so this is reached only if the peer is cleared
            // between counting and binding.
            if (currentPeer == null) {
                return;
            }
            Pair<Boolean, String> msg = messagesByPeer.get(currentPeer.hiNo).get(position);
            // first is true for outgoing messages, which show the local avatar from
            // createAvatarDrawable or a default image; incoming messages load the peer's avatar.
            if (msg.first) {
                RoundDrawable drawable = createAvatarDrawable();
                if (drawable != null) {
                    holder.avatar.setImageDrawable(drawable);
                } else {
                    holder.avatar.setImageResource(R.drawable.avatar_unknown_default);
                }
            } else {
                currentPeer.loadAvatar(activity, holder.avatar);
            }
            holder.text.setText(AppUtil.buildSpannableText(activity, msg.second));
        }

        @Override
        public int getItemCount() {
            if (currentPeer == null) {
                return 0;
            }
            String id = currentPeer.hiNo;
            if (messagesByPeer.containsKey(id)) {
                return messagesByPeer.get(id).size();
            }
            return 0;
        }

        /**
         * Scrolls to index count-1 only when findLastCompletelyVisibleItemPosition reports at least count-2. For example, with count
         * 10 it needs 8 or more, so a list read further up stays put.
         */
        final class ScrollToBottomObserver extends RecyclerView.AdapterDataObserver {
            private final LinearLayoutManager layoutManager;
            private final RecyclerView recycler;

            public ScrollToBottomObserver(RecyclerView recycler) {
                this.recycler = recycler;
                this.layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
            }

            @Override
            public void onChanged() {
                // The count is read after the change, so a list that showed its old last item, now
                // at count - 2, follows the new message down.
                int count = ChatAdapter.this.getItemCount();
                int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisible >= count - 2) {
                    recycler.smoothScrollToPosition(count - 1);
                }
            }
        }
    }

    /**
     * Holds the avatar and text views of one chat row.
     */
    final class ChatMessageViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView text;

        ChatMessageViewHolder(View view) {
            super(view);
            this.avatar = (ImageView) view.findViewById(R.id.iv);
            this.text = (TextView) view.findViewById(R.id.tv);
        }
    }
}
