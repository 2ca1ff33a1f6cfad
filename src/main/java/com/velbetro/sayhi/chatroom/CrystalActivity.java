/*
 * Shows the user's crystal balance and starts the cash-out flow. Balance figures come from the
 * crystal balance provider, which answers at once when it has counts and otherwise through the
 * update listener; the static accessors let other classes reach the two balance views. Pressing
 * cash-out opens the rules screen under request code 5, and only an accepted result (-1) from it
 * goes on to the cash-out screen under request code 6.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.billing.ActivityNavigator;
import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.crystal.CrystalBalanceProvider;
import app.crystal.ImageLoadCallback;
import theme.ThemeHelper;

import com.velbetro.sayhi.ChatService;
import com.velbetro.sayhi.SwipeActionBarActivity;

import java.io.File;

import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

public class CrystalActivity  extends SwipeActionBarActivity implements View.OnClickListener {

    public static final int RESULT_NONE = 0;

    private TextView crystalsLeftText;
    private TextView crystalsTotalText;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.inflate2(this, R.layout.activity_crystal);
        findViewById(R.id.bt_cash_out).setOnClickListener(this);
        getSupportActionBar().setTitle(R.string.crystals);
        loadCrystalImage(this, true, "crystal_big", findViewById(R.id.iv_crystal));
        loadCrystalImage(this, true, "cash_big", findViewById(R.id.iv_cash));

        crystalsTotalText = findViewById(R.id.tv_crystals_total);
        crystalsLeftText = findViewById(R.id.tv_crystals_left);

        // A null return means no counts are ready yet. Otherwise index 0 is the crystals left and
        // index 1 the total.
        long[] result = CrystalBalanceProvider.getInstance().getCrystalCounts(this, new CrystalUpdateListener(this));
        if(result != null){
            crystalsLeftText.setText("" + result[0]);
            crystalsTotalText.setText("" + result[1]);
        }

    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.bt_cash_out) {
            startActivityForResult(new Intent(this, CrystalRuleActivity.class), 5);
            ActivityNavigator.applyTransition(this);
        }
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

    /**
     * Fills the view from the first source that has the image: the in-memory bitmap cache, then a
     * file on disk, then a queued download. All three share one key, the MD5 hex of the CDN host
     * plus the image name, so for crystal_big the cache entry, the file name and the download key
     * match. The boolean only gates the download. If a disk file exists but fails to decode, the
     * view stays unchanged and no download is queued.
     */
    public static void loadCrystalImage(Activity act, boolean useMockData, String crystalSize, ImageView iv) {
        String url = CdnConfig.cdnHostOne + crystalSize;
        String hashKey = AppUtil.md5Hex(url);
        Bitmap load = TrackingInstant.getBitmap(hashKey);
        if (load != null) {
            iv.setImageBitmap(load);
        } else if (new java.io.File(CdnConfig.fallbackBaseUrl, hashKey).exists()) {
            Bitmap orCreateBitmap = BitmapFactory.decodeFile(CdnConfig.fallbackBaseUrl + hashKey);
            if (orCreateBitmap != null) {
                // Putting the decoded bitmap in the memory cache lets the next call skip the disk
                // read.
                ChatService.cacheIcon(hashKey, orCreateBitmap);
                iv.setImageBitmap(orCreateBitmap);
            }
        } else if (useMockData) {
            TrackingInstant.queueFetchPair(act, url, hashKey, new ImageLoadCallback(act, crystalSize, iv));
        }
    }

    @Override
    protected final void onActivityResult(int i1, int i2, Intent it) {
        // Request 5 is the rules screen. Only its -1 result, set by its agree button, moves on to
        // the cash-out screen.
        if (i1 == 5) {
            if (i2 == -1) {
                startActivityForResult(new Intent(this, CrystalCashoutActivity.class), 6);
                return;
            }
            return;
        }
        // The cash-out screen's result needs no handling here.
        if (i1 == 6) {
            return;
        }
        super.onActivityResult(i1, i2, it);
    }

    static TextView getCrystalsLeftText(CrystalActivity activity) {
        return activity.crystalsLeftText;
    }

    static TextView getCrystalsTotalText(CrystalActivity activity) {
        return activity.crystalsTotalText;
    }
}
