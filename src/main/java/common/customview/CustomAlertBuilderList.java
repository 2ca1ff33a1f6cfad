/*
 * Shows a single-choice list inside an androidx AlertDialog: each item is a RadioButton row in a
 * vertical RecyclerView, and the row at mSelectedPosition is checked. setItems stores the strings,
 * the click listener and the selected index in the builder and attaches a new MyAdapter, which
 * reads those fields directly when binding, so later changes through setSelectedPosition or
 * setExtraImageResource show up in rows bound afterwards. A row click passes its adapter position
 * to the stored listener. show, or showList with a cancelable flag, creates the dialog, clears its
 * window background and sets whether an outside touch cancels it.
 */
package common.customview;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import theme.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

import live.brainbattle.R;

public class CustomAlertBuilderList extends AlertDialog.Builder {

    protected View mTotalView;
    public static final int ANIM_TYPE_SHAKE = 1;
    public static final int ANIM_TYPE_NONE = 0;
    private List<String> mItems;
    private DialogInterface.OnClickListener mListener;
    private Activity mContext;
    /**
     * Index of the checked row; a value outside 0..size-1, such as -1, leaves every row unchecked.
     */
    private int mSelectedPosition;
    private final int mAnimationType;
    /**
     * Drawable resource id drawn at the end of every row's RadioButton; 0 means no image.
     */
    private int mExtraImageResource = 0;
    private RecyclerView mRecyclerView;
    private MyAdapter mAdapter;
    private boolean mCancelable = true;

    public CustomAlertBuilderList(Activity context, int animationType) {
        super(context);
        mAnimationType = animationType;
        mContext = context;
        View v = mContext.getLayoutInflater().inflate(R.layout.custom_alert_dialog_list, null, false);
        mRecyclerView = v.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        setView(v);
        mTotalView = v;
    }

    public CustomAlertBuilderList setBanner(int drawable, int img) {
        mTotalView.findViewById(R.id.iv_banner).setBackgroundResource(drawable);
        mTotalView.findViewById(R.id.iv_banner_img).setBackgroundResource(img);
        return this;
    }

    /**
     * Returns the builder without touching any view, so a message set on this builder is not
     * displayed.
     */
    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        return this;
    }

    public CustomAlertBuilderList setTopIcon(int resId) {
        mTotalView.findViewById(R.id.iv_icon).setBackgroundResource(resId);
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

    /**
     * The list is kept by reference, not copied, so the adapter reads whatever the caller's list
     * holds at bind time; changing it later needs a notify call through getAdapter.
     */
    public AlertDialog.Builder setItems(List<String> items, DialogInterface.OnClickListener listener, int selectedPosition) {
        mItems = items;
        mListener = listener;
        mSelectedPosition = selectedPosition;
        mAdapter = new MyAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);
        return this;
    }

    /**
     * Converts each entry with toString and delegates; a null entry in the array throws
     * NullPointerException here.
     */
    public AlertDialog.Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener, int selectedPosition) {
        List<String> temp = new ArrayList<>();
        for (CharSequence item : items) {
            temp.add(item.toString());
        }
        return setItems(temp, listener, selectedPosition);
    }

    /**
     * Rebinds all rows so the check mark moves; before setItems has run mAdapter is null, and the
     * resulting exception is caught and printed, leaving only the field updated.
     */
    public void setSelectedPosition(int position) {
        try {
            mSelectedPosition = position;
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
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

            if (mAnimationType == 1) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.anim_shake;
            }

            // With mCancelable true, its initial value, a touch outside the dialog cancels it;
            // showList(false) keeps it open.
            if (mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            } else {
                dialog.setCanceledOnTouchOutside(false);
            }

            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public AlertDialog showList(boolean cancelable) {
        mCancelable = cancelable;
        return show();
    }

    @Override
    public AlertDialog.Builder setIcon(int resId) {
        return setIcon(mContext.getDrawable(resId));
    }

    @Override
    public AlertDialog.Builder setTitle(int resId) {
        return setTitle(mContext.getString(resId));
    }

    @Override
    public AlertDialog.Builder setMessage(int resId) {
        return setMessage(mContext.getString(resId));
    }

    public MyAdapter getAdapter() {
        return mAdapter;
    }

    public void setExtraImageResource(int resId) {
        mExtraImageResource = resId;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        RadioButton cb;

        ViewHolder(View view) {
            super(view);
            cb = (RadioButton) view.findViewById(R.id.cb);
        }


    }

    /**
     * Non-static inner adapter: it reads mItems, mSelectedPosition, mExtraImageResource and
     * mListener from the enclosing builder and keeps no copy of the data.
     */
    public class MyAdapter extends RecyclerView.Adapter<ViewHolder> implements View.OnClickListener {

        private final LayoutInflater mInflater;

        MyAdapter(Activity context) {
            mInflater = context.getLayoutInflater();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final View view = mInflater.inflate(R.layout.sub_item_list_country, parent, false);
            final ViewHolder vh = new ViewHolder(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be NO_POSITION (-1) while the layout changes; that
                    // click is ignored. The dialog argument is null, so the listener cannot
                    // dismiss through it.
                    int selectedPosition = vh.getAdapterPosition();
                    if (selectedPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mListener.onClick(null, selectedPosition);
                }
            });

            return vh;
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            RadioButton cb = holder.cb;
            // Every bound row sets its checked state explicitly, because a recycled holder still
            // carries the state of the row it showed before.
            if (position == mSelectedPosition)
                cb.setChecked(true);
            else
                cb.setChecked(false);
            cb.setText(mItems.get(position));

            // With 0 the call is skipped; since the same value applies to every row, recycled rows
            // stay consistent.
            if (mExtraImageResource != 0) {
                cb.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, mExtraImageResource, 0);
            }

        }


        @Override
        public int getItemCount() {
            // Zero rows until setItems supplies a list.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public void onClick(View v) {
        }
    }
}
