/*
 * Shows the crystal balance and a list of items that crystals can be redeemed for, and starts a
 * redemption when a row is tapped. The items live in a static list that the adapter fetches in the
 * background only while the list is empty, so later instances reuse it. Row clicks reach the
 * activity, which finds the row by view tag, gets current counts and opens the redeem dialog only
 * when the balance covers the item's level.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import app.buddy.BuddyStore;
import app.buddy.ModeClickListener;
import app.call.AvatarHelper;
import app.call.request.CallInfoRequest;
import app.call.ui.UpdateListener;
import app.chat.ThumbnailRow;
import app.request.ApiJsonRequest;
import theme.ThemeHelper;
import app.crystal.CrystalBalanceProvider;
import app.crystal.ExchangeErrorListener;
import app.crystal.RedeemClickListener;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.CustomAlertBuilderEt;

import java.util.ArrayList;

import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

import org.json.JSONObject;

public class ShowExchangeActivity extends SwipeActionBarActivity implements View.OnClickListener {
  public static final int RESULT_NONE = 0;
  /**
   * Every instance shares this list and nothing here clears it, so it outlasts the activity; row
   * positions index straight into it.
   */
  private static final ArrayList exchangeItems = new ArrayList();

  private TextView crystalsText;
  private TextView redeemedText;


  /**
   * A status of 1 shows the success message, 2 the request-sent message, and any other value shows
   * nothing. The balance is then refreshed when the caller is this activity. A missing status
   * field skips both steps silently.
   */
  public static void onRedeemResult(JSONObject object, Activity activity) {
    try {
      int status = object.getInt("st");
      if (status == 1) {
        AppUtil.showLongToast(activity, R.string.show_redeem_succeed_time);
      } else if (status == 2) {
        AppUtil.showLongToast(activity, R.string.show_apply_request_sent);
      }
      if (activity instanceof ShowExchangeActivity) {
        ((ShowExchangeActivity) activity).refreshCrystals();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Cached counts show at once: the left count in a triple-big style and the earned count in a
   * single-big one. When the provider returns null the views keep their text, and later figures
   * come through the listener.
   */
  private void refreshCrystals(){
    // in the beginning use current to show
    long result[] = CrystalBalanceProvider.getInstance().getCrystalCounts(this, new CrystalCountListener());
    if(result !=null) {
      crystalsText.setText(Html.fromHtml(getString(R.string.show_crystals_count,
              "<big><big><big>" + result[0] + "</big></big></big>")));

      redeemedText.setText(Html.fromHtml(getString(R.string.show_crystals_earned_count,
              "<big>" + result[1] + "</big>")));
    }
  }

  final class CrystalCountListener implements UpdateListener {
    @Override
    public void onUpdate(int type, Object object) {
      switch (type) {
        case 0:
          // Only type 0 is handled; its payload goes to a runnable posted on the UI thread.
          runOnUiThread(new CrystalCountRunnable(this, object));
          return;
      }
    }

    ShowExchangeActivity owner() {
      return ShowExchangeActivity.this;
    }
  }

  /**
   * Blocks the redemption when the crystals left, at index 0 of the counts, are fewer than the
   * item's level. For example, 40 left against level 100 shows the not-enough message naming 100.
   * Otherwise it opens an email dialog whose OK handler gets the builder, the row and the
   * crystals-left figure, and whose cancel handler gets mode 1.
   */
  public static void showRedeemDialog(Activity activity, long[] crystalCounts, ThumbnailRow thumbnailRow) {

    if (crystalCounts[0] < thumbnailRow.getLevel()) {
      AppUtil.showLongToast(activity, activity.getString(R.string.show_error_crystals_not_enough, String.valueOf(thumbnailRow.getLevel())));
      return;
    }
    CustomAlertBuilderEt builder = new CustomAlertBuilderEt(activity, 1, activity.getString(R.string.email));
    builder.setTitle(R.string.show_redeem_email_title);
    builder.setSubTitle(thumbnailRow.getTitle());
    builder.setPositiveButton(R.string.ok, new RedeemClickListener(builder, activity, thumbnailRow, crystalCounts[0]))
        .setNegativeButton(R.string.cancel, new ModeClickListener(1));
    builder.show();
  }

  @Override
  public final void onClick(View v) {
    if (v.getId() == R.id.bt_exchange_history) {
      startActivity(new Intent(this, ShowExchangeHistoryActivity.class));
      return;
    }
    // The tag holds the adapter position stored during binding, so it selects the matching entry
    // of the static list.
    ThumbnailRow row = (ThumbnailRow) exchangeItems.get((Integer) v.getTag());
    long[] result = CrystalBalanceProvider.getInstance().getCrystalCounts(this, new UpdateListener() {
      @Override
      public void onUpdate(int type, Object object) {
        // The waiting dialog is dismissed for every update type, not only on success.
        runOnUiThread(BuddyStore::dismissWaitingDialog);
        switch (type) {
          case 0:
            long[] result = (long[]) object;
            // Uses the freshly delivered counts rather than the null that the synchronous call
            // returned.
            runOnUiThread(() -> showRedeemDialog(ShowExchangeActivity.this, result, row));
            return;
        }
      }
    });
    // Cached counts open the dialog at once. Without them, a progress dialog shows until the
    // listener dismisses it.
    if (result != null) {
      showRedeemDialog(this, result, row);
    } else {
      BuddyStore.showProgressWithListener(this, new ExchangeErrorListener());
    }
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThemeHelper.inflate2(this, R.layout.show_exchange);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.redeem);
    getSupportActionBar().setLogo(R.drawable.crystal_small);

    RecyclerView rcv = findViewById(R.id.list);
    rcv.setLayoutManager(new LinearLayoutManager(this));
    // Building the adapter is what starts the item download when the static list is empty.
    rcv.setAdapter(new ExchangeAdapter(this));
    Button exchangeHistoryBt = findViewById(R.id.bt_exchange_history);
    ThemeHelper.applyButtonColor(exchangeHistoryBt);
    exchangeHistoryBt.setOnClickListener(this);
    BuddyStore.animateShowView(this, exchangeHistoryBt);
    crystalsText = findViewById(R.id.tv_crystals);
    redeemedText = findViewById(R.id.tv_crystals_redeemed);
    refreshCrystals();

  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.show_exchange, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      ActivityNavigator.finishWithTransition(this);
      return true;
    } else if (itemId == R.id.action_help) {
      AvatarHelper.openSafetyTips(this);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  final class ExchangeAdapter extends RecyclerView.Adapter {
    /**
     * Handed to the image and thumbnail loaders, whose type-0 updates post a runnable to the UI
     * thread.
     */
    private UpdateListener updateListener = new ExchangeUpdateListener();

    final class ExchangeUpdateListener implements UpdateListener {
      @Override
      public void onUpdate(int type, Object object) {
        switch (type) {
          case 0:
            getActivity(ExchangeAdapter.this).runOnUiThread(new ExchangeAdapterRefreshRunnable(this));
            return;
        }
      }

      ExchangeAdapter owner() {
        return ExchangeAdapter.this;
      }
    }
    private final Activity activity;
    private final LayoutInflater inflater;

    /**
     * Returns early when items are already loaded, when there is no network, or when there is no
     * session, the last two each with a toast. Otherwise the item request runs on the shared
     * executor.
     */
    public ExchangeAdapter(Activity a1) {
      this.activity = a1;
      this.inflater = a1.getLayoutInflater();
      if (exchangeItems.size() > 0) {
        return;
      }
      if (!AppUtil.isNetworkConnected(a1)) {
        AppUtil.showLongToast(a1, R.string.error_network_not_available);
        return;
      }
      if (!TrackingInstant.hasSession()) {
        AppUtil.showLongToast(a1, R.string.error_not_connected);
      } else {
        ChatService.executor.execute(() -> {
          try {
            ApiJsonRequest<ThumbnailRow> apiRequest = new CallInfoRequest(ExchangeAdapter.this.activity);
            if (apiRequest.execute() == 0) {
              // Results are added only when execute returns 0. They are added and redrawn on the
              // UI thread.
              ExchangeAdapter.this.activity.runOnUiThread(() -> {
                exchangeItems.addAll(apiRequest.getResults());
                // Inside the lambda, "this" is still the adapter, so this adapter is redrawn. The
                // refresher runs directly because the code is already on the UI thread.
                new ExchangeAdapterRefresher(this).run();
              });
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        });
      }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ExchangeViewHolder exchangeholder = (ExchangeViewHolder) holder;
      // Stores the position for the activity's click handler, which looks the row up by this tag.
      exchangeholder.itemView.setTag(position);
      ThumbnailRow row = (ThumbnailRow) exchangeItems.get(position);
      ExchangeViewHolder.getTitleText(exchangeholder).setText(row.getTitle());
      ImageView iconView = ExchangeViewHolder.getIconView(exchangeholder);
      ThumbnailRow.loadImage(this.activity, row.name, iconView, updateListener);
      // The level doubles as the crystal cost shown on the row and checked by the redeem dialog.
      ExchangeViewHolder.getCrystalsText(exchangeholder).setText(String.valueOf(row.getLevel()));
      row.loadThumbnails(this.activity, ExchangeViewHolder.getFlagLayout(exchangeholder), updateListener);
    }

    @Override
    public final long getItemId(int position) {
      return 0;
    }

    @Override
    public final int getItemCount() {
      return exchangeItems.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = this.inflater.inflate(R.layout.show_sub_exchange_item, parent, false);
      ExchangeViewHolder holder = new ExchangeViewHolder(view);
      // All rows share the activity as click listener, which tells them apart from the history
      // button by view id.
      view.setOnClickListener(ShowExchangeActivity.this);
      return holder;
    }

    static Activity getActivity(ExchangeAdapter adapter) {
      return adapter.activity;
    }
  }

  static TextView getCrystalsText(ShowExchangeActivity activity) {
    return activity.crystalsText;
  }

  static TextView getRedeemedText(ShowExchangeActivity activity) {
    return activity.redeemedText;
  }

  static ArrayList getExchangeItems() {return exchangeItems;}

  /**
   * Caches the row's four child views and applies the theme color to the row once, when it is
   * created.
   */
  private static final class ExchangeViewHolder extends RecyclerView.ViewHolder {
    private TextView titleText;
    private ImageView iconView;
    private TextView crystalsText;
    private ViewGroup flagLayout;

    public ExchangeViewHolder(View itemView) {
      super(itemView);
      this.titleText = itemView.findViewById(R.id.tv_item);
      this.iconView = itemView.findViewById(R.id.iv);
      this.crystalsText = itemView.findViewById(R.id.tv_crystals);
      this.flagLayout = itemView.findViewById(R.id.layout_flag);
      ThemeHelper.applyViewColor(itemView);
    }

    static ViewGroup getFlagLayout(ExchangeViewHolder holder) {
      return holder.flagLayout;
    }

    static ImageView getIconView(ExchangeViewHolder holder) {
      return holder.iconView;
    }

    static TextView getTitleText(ExchangeViewHolder holder) {
      return holder.titleText;
    }

    static TextView getCrystalsText(ExchangeViewHolder holder) {
      return holder.crystalsText;
    }
  }

}
