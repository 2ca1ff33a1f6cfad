/*
 * Shows a caller-supplied RecyclerView adapter inside an androidx AlertDialog with a title, banner
 * and top icon. The constructor's second argument picks the layout manager: TYPE_GRID_VIEW gives a
 * four-column grid, any other value a vertical list. setAdapter hands the adapter straight to the
 * RecyclerView, and show creates and shows the dialog, clears its window background and, while
 * mCancelable is true (its initial value), makes outside touches and cancel_view cancel it.
 */
package common.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import theme.ThemeHelper;

import live.brainbattle.R;

public class CustomAlertBuilderRecyclerView extends AlertDialog.Builder {

    public static final int TYPE_LIST_VIEW = 0;
    public static final int TYPE_GRID_VIEW = 1;
    protected View mTotalView;
    /**
     * Stores the constructor's animationType argument, which selects list or grid layout rather
     * than an animation.
     */
    private final int mType;
    private Context mContext;
    private RecyclerView mList;
    private boolean mCancelable = true;

    public CustomAlertBuilderRecyclerView(Activity context, int animationType) {
        super(context);
        mType = animationType;
        mContext = context;
        View messageView = context.getLayoutInflater().inflate(R.layout.custom_alert_dialog_recycler_view, null, false);
        mList = (RecyclerView) messageView.findViewById(R.id.list);
        if (animationType == TYPE_GRID_VIEW) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);

            // Every item takes one span, so with four spans each grid row holds four items; for
            // example 10 items fill rows of 4, 4 and 2.
            gridLayoutManager
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return 1;
                        }
                    });
            mList.setLayoutManager(gridLayoutManager);
        } else
            mList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setView(messageView);
        mTotalView = messageView;
    }

    public CustomAlertBuilderRecyclerView setBanner(int drawable, int img) {
        mTotalView.findViewById(R.id.iv_banner).setBackgroundResource(drawable);
        mTotalView.findViewById(R.id.iv_banner_img).setBackgroundResource(img);
        return this;
    }

    @Override
    public AlertDialog.Builder setIcon(Drawable icon) {
        if (mTotalView != null) {
            TextView titleText = (TextView) mTotalView.findViewById(R.id.title);
            titleText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            return this;
        } else {
            return super.setIcon(icon);
        }
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        if (mTotalView != null) {
            TextView titleText = (TextView) mTotalView.findViewById(R.id.title);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
            ThemeHelper.applyHeaderColors(titleText);
            return this;
        } else {
            return super.setTitle(title);
        }
    }

    @Override
    public AlertDialog show() {
        try {
            AlertDialog dialog = super.create();
            dialog.show();
            dialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

            if (mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
                // The listener is attached after the dialog is created so it can capture the
                // dialog; cancel runs the dialog's cancel listener before dismissing it, unlike
                // dismiss.
                mTotalView.findViewById(R.id.cancel_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

            } else {
                // In this branch cancel_view gets no click listener from this class.
                dialog.setCanceledOnTouchOutside(false);

            }
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public CustomAlertBuilderRecyclerView setTopIcon(int resId) {
        mTotalView.findViewById(R.id.iv_icon).setBackgroundResource(resId);
        return this;
    }

    @Override
    public AlertDialog.Builder setIcon(int resId) {
        return setIcon(mContext.getDrawable(resId));
    }

    @Override
    public AlertDialog.Builder setTitle(int resId) {
        return setTitle(mContext.getString(resId));
    }

    /**
     * Takes the raw RecyclerView.Adapter type; the adapter is attached immediately, so it can be
     * set before or after show.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        mList.setAdapter(adapter);
    }

}
