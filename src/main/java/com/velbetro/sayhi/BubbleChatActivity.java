/*
 * Hosts one chat conversation per activity. The conversation id is taken from the last path
 * segment of the intent's data URI. A repeat intent for the same id keeps the current fragment; a
 * different id replaces it. The fragment loads messages with a CursorLoader and passes the cursor
 * through cursorData. It builds its adapter once the first contact value arrives in contactsData.
 * Text is sent from the input box through sendMessage, or through sendMessageWithCallback when the
 * activity receives an onMessage. Static helpers expose the fragment's private state to listener
 * classes.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velbetro.sayhi.viewhelper.SmileyPanel;

import app.recycler.ChatCursorAdapter;
import app.call.ui.MessageSink;
import app.buddy.AppPrefs;
import app.buddy.BubbleInsetsListener;
import app.buddy.BubbleTouchListener;
import app.buddy.CursorObserver;
import app.buddy.MessageProtocol;
import app.billing.AppUtil;
import app.ui.listeners.BubbleClickListener;
import app.chat.Contact;
import app.provider.AimPadNotes;

import live.brainbattle.R;

import tasks.LoadTask;

public class BubbleChatActivity extends AppCompatActivity implements MessageSink {


    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        handleIntent(intent);
    }

    @Override
    protected final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final void onMessage(String text) {
        // Messages arriving while no BubbleChatFragment is shown are dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof BubbleChatFragment) {
            ((BubbleChatFragment) fragment).sendMessageWithCallback(this, text);
        }
    }

    private void handleIntent(final Intent intent) {

        // An intent without a data URI leaves whatever is already shown.
        if (intent == null) return;

        Uri dataUri = intent.getData();
        if (dataUri == null) return;

        String chatId = dataUri.getLastPathSegment();

        // Check if fragment already shown with same chatId
        Fragment existingFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (existingFragment instanceof BubbleChatFragment) {
            String existingChatId = ((BubbleChatFragment) existingFragment).getChatId();
            // TextUtils.equals treats two null ids as equal, so a URI with no path segments
            // doesn't rebuild a fragment that also has a null id.
            if (TextUtils.equals(existingChatId, chatId)) {
                return; // Do not recreate fragment for same chatId
            }
        }

        // New chatId: show a fragment for it
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment fragment = new BubbleChatFragment();
        Bundle args = new Bundle();
        args.putString("id", chatId);
        fragment.setArguments(args);

        // commit() is asynchronous. A findFragmentById call straight after this may still return
        // the old fragment.
        ft.replace(android.R.id.content, fragment, "bubbleChat");
        ft.commit();
    }


    

    public static class BubbleChatFragment extends Fragment {



        private String chatId;
        /**
         * This is static, so the 500 ms throttle is shared by every fragment instance, across all
         * chats.
         */
        private static long lastSendTime;
        public static final int defaultMode;

        static {
            defaultMode = 0;
        }

        private SmileyPanel inputHelper = null;

        private ChatCursorAdapter chatAdapter = null;

        private EditText inputText;

        private final MutableLiveData<Contact> contactsData = new MutableLiveData<>();
        private final MutableLiveData<Cursor> cursorData = new MutableLiveData<>();


        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle arg = getArguments();
            // The arguments bundle is always set by handleIntent. chatId must be non-null, because
            // onViewCreated takes its hashCode.
            chatId = arg.getString("id") ;

            Context context = getContext();
            ChatService.executor.execute(new LoadTask(this, 6, context));
        }


        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);


            SwipeRefreshLayout swl = view.findViewById(R.id.progressbar);
            swl.setEnabled(false);

            RecyclerView rc = view.findViewById(android.R.id.list);

            getContext();
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            llm.setStackFromEnd(true);
            rc.setLayoutManager(llm);

            contactsData.observe(getViewLifecycleOwner(), (contacts) -> {
                // The adapter is only built when contact data first arrives. Any cursor that
                // loaded earlier is swapped in at that point; later contact values just rename the
                // contact.
                if (chatAdapter == null) {
                    chatAdapter = new ChatCursorAdapter(getActivity(), contacts, rc);
                    rc.setAdapter(chatAdapter);

                    Cursor cursor = cursorData.getValue();
                    if (cursor != null) {
                        chatAdapter.swapCursor(cursor);
                    }

                } else {
                    chatAdapter.updateContactName(contacts);
                }
            });

            cursorData.observe(getViewLifecycleOwner(), new CursorObserver(this, 0));

            // The loader id is the chat id's hash, so a fragment re-created for the same chat
            // reattaches to the existing loader.
            LoaderManager.getInstance(this).initLoader(chatId.hashCode(), null, new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // The query URI is CONTENT_URI/title/<hash of chatId>, using the column
                    // projection from ChatActivity.
                    return new CursorLoader(getContext(), AimPadNotes.CONTENT_URI
                            .buildUpon().appendPath("title").appendPath(getChatIdOf(BubbleChatFragment.this).hashCode()+"").build(), ChatActivity.projection, null, null, null);
                }

                @Override
                public final void onLoaderReset(Loader<Cursor> loader) {

                }

                @Override
                public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    Cursor cursor = data;
                    // postValue hands the cursor to the main thread. If several cursors are posted
                    // before dispatch, only the last is delivered.
                    getCursorDataOf(BubbleChatFragment.this).postValue(cursor);
                }
            });

            inputText = view.findViewById(R.id.et);
            inputHelper = new SmileyPanel(getActivity(), inputText, view.findViewById(R.id.tmp5), true);
            inputHelper.hideAnimTab();
            view.findViewById(android.R.id.custom).setOnClickListener(new BubbleClickListener(1, this));
            view.findViewById(R.id.bt_video_or_send).setOnClickListener(new app.buddy.BubbleClickListener(this));

            inputText.setOnTouchListener(new BubbleTouchListener(this));
            // Image content pasted or dropped into the input box is passed to BubbleInsetsListener
            // instead of being inserted as text.
            ViewCompat.setOnReceiveContentListener(inputText, new String[]{"image/*"}, new BubbleInsetsListener(this));
        }

        protected final void sendMessage(String msgText) {
            String msg = msgText.trim();
            // Whitespace-only input sends nothing and leaves the box as it is.
            if (msg.length() > 0) {

                // Text starting with these reserved prefixes is rejected
                if (msg.startsWith("W://") || msg.startsWith("o://")) {
                    AppUtil.showShortToast(getActivity(), "Invalid Character");
                    inputText.setText("");
                } else {
                    long current = System.currentTimeMillis();
                    // Example: after a send at t=1000, a try at 1400 is rejected (400 < 500),
                    // while one at 1500 goes through. lastSendTime only advances on an actual
                    // send.
                    if (current - lastSendTime < 500) {

                        AppUtil.showLongToast(getActivity(), R.string.error_action_too_fast);

                    } else {
                        Cursor cursor = cursorData.getValue();
                        // The pending-rows flag needs the loaded cursor; without one nothing is
                        // sent and the input is kept.
                        if (cursor == null) {
                            return;
                        }
                        lastSendTime = current;
                        boolean hasPendingRow = MessageProtocol.hasPendingRows(cursor);
                        IMWrapper.getInstance().sendTo(getActivity(), chatId, msg, hasPendingRow, null, null);
                        inputText.setText("");
                        // When the preference flag is set, a successful send closes the smiley
                        // panel if it is open, and otherwise hides the keyboard.
                        if (AppPrefs.isCheckedFlag()) {
                            if (inputHelper.isPanelVisible()) {
                                inputHelper.hidePanel();
                            } else {
                                AppUtil.hideKeyboard(getActivity(), inputText);
                            }
                        }
                    }
                }

            }
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_bubble_chat, container, false);
        }

        /**
         * Used for text arriving through onMessage. It skips the reserved-prefix check and the 500
         * ms throttle, and it leaves the input box alone. Without a loaded cursor, nothing is
         * sent.
         */
        public final void sendMessageWithCallback(Activity act1, String msg) {
            final Cursor cursor = cursorData.getValue();
            if (cursor == null) {
                return;
            }
            boolean hasPendingRow = MessageProtocol.hasPendingRows(cursor);

            final Activity act = act1;
            final String msg2 = msg;

            IMWrapper.getInstance().sendTo(act1, chatId, msg, hasPendingRow, null,
                    new ITaskCallback.Stub() {


                        @Override
                        public final void onTaskResult(int resultCode, String resultMessage) throws RemoteException {
                            // The service callback can arrive on a binder thread, so the success
                            // snackbar is posted to the UI thread. Nonzero results show nothing.
                            if (resultCode == 0) {
                                act.runOnUiThread(new AnimatedSnackbarTask(BubbleChatFragment.this, act, msg2));
                            }
                        }

                    });
        }

        static String getChatIdOf(BubbleChatFragment fragment) {

            return fragment.chatId;
        }

        static MutableLiveData getCursorDataOf(BubbleChatFragment fragment) {

            return fragment.cursorData;
        }

        static SmileyPanel getInputHelperOf(BubbleChatFragment fragment) {

            return fragment.inputHelper;
        }

        /**
         * postValue allows calls from a worker thread. The contact lookup itself runs on the
         * caller's thread.
         */
        public static void refreshContacts(BubbleChatFragment fragment, Context context) {
            fragment.contactsData.postValue(IMWrapper.getBuddyByHiNo(context, fragment.chatId));
        }

        public static void closeInputHelper(BubbleChatFragment fragment) {
            // The panel is toggled, not forced shut, so calling this while it is hidden opens it.
            fragment.inputHelper.togglePanel();
        }

        public static void sendFromInput(BubbleChatFragment fragment) {
            String str1 = fragment.inputText.getText().toString();
            if (str1.length() > 0) {
                fragment.sendMessage(str1);
            }
        }

        public static void updateAdapterCursor(BubbleChatFragment fragment, Cursor cursor) {
            // Cursors delivered before the adapter exists are ignored here. The contacts observer
            // picks up the held cursor once it builds the adapter.
            if (fragment.chatAdapter != null) {
                fragment.chatAdapter.swapCursor(cursor);
            }
        }

        public static void handleTouch(BubbleChatFragment fragment, MotionEvent event) {
            // A finger landing on the input box closes an open smiley panel, so the keyboard and
            // panel are not shown together.
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && fragment.inputHelper.isPanelVisible()) {
                fragment.inputHelper.togglePanel();
            }
        }

        public final String getChatId() {
            return chatId;
        }
    }




}
