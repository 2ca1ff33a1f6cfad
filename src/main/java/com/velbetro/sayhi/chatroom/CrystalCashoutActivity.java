/*
 * Lists the cash-out options and submits a redemption for the one the user taps. The adapter
 * starts a background request for the option list when it is built. Its listener stores the
 * returned email and items, then posts work to the UI thread. Tapping a row checks the balance
 * against the item's cost and opens an email dialog. The dialog's OK button validates the address,
 * saves it and runs the cash-out request on the shared executor.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.call.request.CashoutListRequest;
import app.call.request.CashoutRequest;
import app.call.ui.SplitterDecoration;
import app.call.ui.UpdateListener;
import app.chat.ShopItem;
import app.request.ConnectionChecker;
import theme.ThemeHelper;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.CustomAlertBuilderEtNew;

import java.util.List;

import live.brainbattle.R;

public class CrystalCashoutActivity extends SwipeActionBarActivity {
    private CashoutAdapter adapter;
    /**
     * Holds the email that came with the option list, replaced by whatever the user last
     * submitted; it is null until one of these happens.
     */
    private String paypalEmail;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.inflate2(this, R.layout.activity_crystal_cashout);
        RecyclerView rv = findViewById(R.id.list);
        rv.addItemDecoration(new SplitterDecoration(this));
        rv.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new CashoutAdapter(this);
        rv.setAdapter(this.adapter);
        // Loads the same crystal image as the balance screen through its shared three-tier loader.
        CrystalActivity.loadCrystalImage(this, true, "crystal_big", findViewById(R.id.iv));
        ((TextView) findViewById(R.id.tv_crystals_left)).setText(String.valueOf(BuddyStore.getLatestIndex()));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            ActivityNavigator.finishWithTransition(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    final class CashoutAdapter extends RecyclerView.Adapter {
        private final Activity activity;
        /**
         * Null until the list request reports success, so no rows show before then.
         */
        private List<ShopItem> items = null;
        private final LayoutInflater inflater;


        CashoutAdapter(Activity act) {
            activity = act;
            inflater = activity.getLayoutInflater();
            UpdateListener listener = new CashoutUpdateListener();
            // When the precondition check fails, no request starts and the list stays empty.
            if (ConnectionChecker.checkPreconditions(act, listener)) {
                ChatService.executor.execute(new CashoutListRequest(act, listener));
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CashoutViewHolder viewHolder = (CashoutViewHolder) holder;
            ShopItem item = items.get(position);
            viewHolder.crystalsText.setText(String.valueOf(item.crystalCost));
            // Shows the payout as value then currency, for example 5 and USD become "5 USD".
            viewHolder.amountText.setText(item.value + " " + item.currency);
        }

        @Override
        public final int getItemCount() {
            // Reporting zero rows while items are null keeps binding from touching the list before
            // it arrives.
            return items == null ? 0 : items.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.sub_cashout_item, parent, false);
            CashoutViewHolder holder = new CashoutViewHolder(activity, view);
            view.setOnClickListener(holder);
            return holder;
        }

        final class CashoutUpdateListener implements UpdateListener {
            @Override
            public void onUpdate(int type, Object object) {
                // Only type 0 carries data: a pair whose first element is the email and whose
                // second is the item list. Other types are ignored.
                if (type == 0) {
                    Pair pair = (Pair) object;
                    paypalEmail = (String) pair.first;
                    items = (List<ShopItem>) pair.second;
                    // Runs the follow-up runnable on the UI thread, where view work must happen.
                    getActivity(CashoutAdapter.this).runOnUiThread(new CashoutAdapterRefreshRunnable(this));
                }
            }

            CashoutAdapter owner() {
                return CashoutAdapter.this;
            }
        }

        static Activity getActivity(CashoutAdapter adapter) {
            return adapter.activity;
        }

        static List getItems(CashoutAdapter adapter) {
            return adapter.items;
        }

        static void setItems(CashoutAdapter adapter, List items) {
            adapter.items = items;
        }
    }

    final class CashoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final Activity activity;
        final TextView crystalsText;
        final TextView amountText;

        CashoutViewHolder(Activity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            this.crystalsText = itemView.findViewById(R.id.tv_crystals);
            this.amountText = itemView.findViewById(R.id.tv_cash_amount);
        }

        @Override
        public final void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the holder is no longer bound to a row, as after a removal or a
            // pending update.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (CashoutAdapter.getItems(CrystalCashoutActivity.getAdapter(CrystalCashoutActivity.this)) == null) {
                AppUtil.showLongToast(activity, R.string.error_try_later);
                return;
            }
            ShopItem item = (ShopItem) CashoutAdapter.getItems(CrystalCashoutActivity.getAdapter(CrystalCashoutActivity.this)).get(position);
            // Compares against the same figure shown in the header. For example, a cost of 500
            // with 300 left shows the not-enough message naming 500.
            if (item.crystalCost > BuddyStore.getLatestIndex()) {
                AppUtil.showLongToast(activity, activity.getString(R.string.show_error_crystals_not_enough, String.valueOf(item.crystalCost)));
                return;
            }
            CustomAlertBuilderEtNew builder = new CustomAlertBuilderEtNew(activity, 1);
            // The stored email, or an empty string when none is known, goes in as the dialog
            // message.
            AlertDialog dialog = builder.setTopIcon(R.drawable.img_points_big).setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img).setHint(R.string.input_paypal_email).setTitle(R.string.redeem_cash_out).setMessage(CrystalCashoutActivity.getEmail(CrystalCashoutActivity.this) == null ? "" : CrystalCashoutActivity.getEmail(CrystalCashoutActivity.this)).show();
            Button okButton = dialog.findViewById(R.id.bt_action);
            okButton.setText(R.string.ok);
            // Binds the submit handler to the dialog's action button and to this row's item.
            okButton.setOnClickListener(new SubmitClickListener(dialog, item));
        }

        final class SubmitClickListener implements View.OnClickListener {
            private final AlertDialog dialog;
            private final ShopItem item;

            SubmitClickListener(AlertDialog dialog, ShopItem item) {
                this.dialog = dialog;
                this.item = item;
            }

            /**
             * Lower-cases and trims the entered address. An empty entry does nothing and leaves
             * the dialog open, and an invalid one shows a toast and also leaves it open. A valid
             * one becomes the stored email, so it prefills the next dialog, and a cash-out request
             * for the item's key runs if the connection check passes.
             */
            @Override
            public final void onClick(View v) {
                EditText et = dialog.findViewById(R.id.et);
                String email = et.getText().toString().toLowerCase().trim();
                if (email.length() > 0) {
                    if (!AppUtil.isValidEmail(email)) {
                        AppUtil.showLongToast(activity, R.string.error_invalid_email);
                        return;
                    }
                    setEmail(CrystalCashoutActivity.this, email);
                    Activity activity = CashoutViewHolder.this.activity;
                    String key = item.key;
                    // Reads back the value just stored, so it equals the entered address.
                    String email2 = getEmail(CashoutViewHolder.this.getOuter());
                    ResultToastListener listener = new ResultToastListener(this);
                    if (ConnectionChecker.checkPreconditions(activity, listener)) {
                        ChatService.executor.execute(new CashoutRequest(activity, key, email2, listener));
                    }
                    // The dialog is dismissed even when the connection check stops the request,
                    // and dismiss errors are ignored.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }

            CashoutViewHolder owner() {
                return CashoutViewHolder.this;
            }
        }

        final CrystalCashoutActivity getOuter() {
            return CrystalCashoutActivity.this;
        }
    }

    /**
     * These static accessors let the nested holder and listener classes reach the adapter and the
     * email.
     */
    static CashoutAdapter getAdapter(CrystalCashoutActivity activity) {
        return activity.adapter;
    }

    static String getEmail(CrystalCashoutActivity activity) {
        return activity.paypalEmail;
    }

    static void setEmail(CrystalCashoutActivity activity, String email) {
        activity.paypalEmail = email;
    }
}
