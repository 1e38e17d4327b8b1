/*
 * Builds a popup menu from inflated rows. addActionItem adds one row per ActionItem to the track,
 * numbering rows by insertion order, and a row click dismisses the popup and reports its position
 * and action id to the listener. show measures the content, places it below the anchor or above
 * when below is too short and above is larger, centres it on the anchor within the visible frame,
 * points one arrow at the anchor's centre and caps the window height to the room on that side.
 */
package com.peldevo.gps.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldevo.gps.R;

/**
 * Popup menu of ActionItem rows shown below its anchor, or above it when there is more room
 * there. An arrow points at the anchor's centre.
 */
public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final LayoutInflater mInflater;
    private final PopupWindow mWindow;
    private final View mRootView;
    private final ViewGroup mTrack;
    private final ImageView mArrowUp;
    private final ImageView mArrowDown;
    private OnActionItemClickListener mListener;
    /**
     * Next position to hand out; positions start at 0 and follow the order of addActionItem calls.
     */
    private int mItemCount = 0;

    public QuickAction(Context context) {
        mInflater = LayoutInflater.from(context);
        mRootView = mInflater.inflate(R.layout.quickaction, null);
        mTrack = mRootView.findViewById(R.id.tracks);
        mArrowUp = mRootView.findViewById(R.id.arrow_up);
        mArrowDown = mRootView.findViewById(R.id.arrow_down);

        // Focusable with a background, so a touch outside or Back dismisses it.
        mWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setOutsideTouchable(true);
        mWindow.setTouchable(true);
    }

    public void addActionItem(ActionItem action) {
        // Captured as finals so the click listener reports the values this row was added with.
        final int pos = mItemCount++;
        final int actionId = action.getActionId();

        View row = mInflater.inflate(R.layout.action_item, mTrack, false);
        ImageView icon = row.findViewById(R.id.iv_icon);
        TextView title = row.findViewById(R.id.tv_title);
        // Without an icon the ImageView is GONE, so it takes no space in the row.
        if (action.getIcon() != null) icon.setImageDrawable(action.getIcon());
        else icon.setVisibility(View.GONE);
        title.setText(action.getTitle());

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is already closed when the listener runs.
                mWindow.dismiss();
                if (mListener != null) mListener.onItemClick(QuickAction.this, pos, actionId);
            }
        });
        mTrack.addView(row);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.mListener = listener;
    }

    public void show(View anchor) {
        // A popup already up is closed so it can be placed again for the new anchor.
        if (mWindow.isShowing()) mWindow.dismiss();

        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        // The anchor's bounds in screen coordinates, the same space as the frame below and the
        // showAtLocation offsets.
        Rect anchorRect = new Rect(loc[0], loc[1], loc[0] + anchor.getWidth(), loc[1] + anchor.getHeight());
        Rect frame = new Rect();
        anchor.getWindowVisibleDisplayFrame(frame);

        // Measured with one arrow (both are the same size), then the side is chosen.
        mArrowUp.setVisibility(View.VISIBLE);
        mArrowDown.setVisibility(View.GONE);
        // AT_MOST caps the width at the frame's width; UNSPECIFIED height gives the full natural
        // height that is then compared with the room above and below.
        mRootView.measure(View.MeasureSpec.makeMeasureSpec(frame.width(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int rootWidth = mRootView.getMeasuredWidth();
        int rootHeight = mRootView.getMeasuredHeight();

        int spaceAbove = anchorRect.top - frame.top;
        int spaceBelow = frame.bottom - anchorRect.bottom;
        // Above only when the popup doesn't fit below and there is more room above; e.g. height
        // 500 with 300 below and 800 above goes on top, but with 600 below it stays below.
        boolean onTop = rootHeight > spaceBelow && spaceAbove > spaceBelow;
        // Clamped at 0 for an anchor reaching past the frame edge, where the room would be
        // negative.
        int available = Math.max(0, onTop ? spaceAbove : spaceBelow);
        int height = Math.min(rootHeight, available);

        // Centred on the anchor, kept inside the frame.
        int x = anchorRect.centerX() - rootWidth / 2;
        // E.g. frame 0..1080, width 400, anchor centre 1000: x = 800 is pulled back to 680 so the
        // right edge stays inside.
        x = Math.max(frame.left, Math.min(x, frame.right - rootWidth));
        // On top the clipped height is used, so a shortened popup still ends at the anchor's top.
        int y = onTop ? anchorRect.top - height : anchorRect.bottom;

        ImageView arrow = onTop ? mArrowDown : mArrowUp;
        (onTop ? mArrowUp : mArrowDown).setVisibility(View.GONE);
        arrow.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrow.getLayoutParams();
        // Read from mArrowUp, the arrow that was visible during measure; the down arrow is taken
        // to be the same size.
        int arrowWidth = mArrowUp.getMeasuredWidth();
        // Puts the arrow's centre over the anchor's centre relative to the popup's left edge, kept
        // inside the popup; e.g. anchor centre 1000, x 680, arrow 40 gives 300.
        lp.leftMargin = Math.max(0, Math.min(rootWidth - arrowWidth, anchorRect.centerX() - x - arrowWidth / 2));
        arrow.setLayoutParams(lp);

        // Taller than the room: the window is clipped and the list scrolls.
        mWindow.setHeight(rootHeight > available ? available : ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
