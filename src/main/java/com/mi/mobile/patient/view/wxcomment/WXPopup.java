/*
 * Popup with three fixed text entries, collect, praise and comment, whose icons and titles come
 * from the first three WXActionItems added with addAction. show fills these entries, measures the
 * content and places the popup to the left of the anchor view, vertically centred on it. Tapping
 * an entry dismisses the popup, then passes the matching item and its index 0, 1 or 2 to the
 * listener set with setItemOnClickListener. hideComment removes the popu_collect_layout row and
 * its divider.
 */
package com.mi.mobile.patient.view.wxcomment;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mi.mobile.patient.R;

import java.util.ArrayList;

public class WXPopup extends PopupWindow {

    /**
     * Gap in pixels between the popup's right edge and the anchor's left edge.
     */
    protected final int LIST_PADDING = 10;

    private Rect mRect = new Rect();

    /**
     * Reused buffer for the anchor's screen x and y.
     */
    private final int[] mLocation = new int[2];

    private int mScreenWidth, mScreenHeight;

    private boolean mIsDirty;

    /**
     * Gravity 0 is Gravity.NO_GRAVITY, which showAtLocation treats as top-left, so show's x and y
     * act as screen offsets.
     */
    private int popupGravity = 0;
    
    private LinearLayout commentLayout;
    private View commentDivider;

    private OnItemOnClickListener mItemOnClickListener;

    /**
     * Order matters: indexes 0, 1 and 2 feed collect, praise and comment.
     */
    private ArrayList<WXActionItem> mActionItems = new ArrayList<WXActionItem>();

    private Context mContext;

    private TextView collect;

    private TextView priase;

    private TextView comment;

    public WXPopup(Context context) {
        this(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * GONE removes the row and divider from layout; the id-to-index mapping for clicks is
     * unchanged.
     */
    public void hideComment() {
        commentLayout.setVisibility(View.GONE);
        commentDivider.setVisibility(View.GONE);
    }

    public WXPopup(Context context, int width, int height) {
        mContext = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        setWidth(width);
        setHeight(height);

        // A non-null background together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        View view = LayoutInflater.from(mContext).inflate(R.layout.wx_comment_popu, null);
        setContentView(view);
        Log.e("", "3333==========" + view.getHeight() + "    " + view.getWidth());

        collect = (TextView) view.findViewById(R.id.popu_collect);
        priase = (TextView) view.findViewById(R.id.popu_praise);
        comment = (TextView) view.findViewById(R.id.popu_comment);

        collect.setOnClickListener(onclick);
        priase.setOnClickListener(onclick);
        comment.setOnClickListener(onclick);
        
        commentLayout = (LinearLayout)view.findViewById(R.id.popu_collect_layout);
        commentDivider = view.findViewById(R.id.popu_collect_divider);
    }

    /**
     * Dismisses before dispatching; the clicked view's id, not its position on screen, picks the
     * item index.
     */
    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            switch (v.getId()) {
            case R.id.popu_collect:
                mItemOnClickListener.onItemClick(mActionItems.get(0), 0);
                break;
            case R.id.popu_praise:
                mItemOnClickListener.onItemClick(mActionItems.get(1), 1);
                break;
            case R.id.popu_comment:
                mItemOnClickListener.onItemClick(mActionItems.get(2), 2);
                break;
            default:
                break;
            }
        }

    };

    /**
     * At least three actions with non-null drawables must be added first, since items 0 to 2 are
     * read without checks.
     */
    public void show(View c) {

        c.getLocationOnScreen(mLocation);

        mRect.set(mLocation[0], mLocation[1], mLocation[0] + c.getWidth(), mLocation[1] + c.getHeight());

        Drawable collectDraw = mActionItems.get(0).mDrawable;
        // setCompoundDrawables draws using the bounds as given, so they are set to the drawable's
        // minimum size first.
        collectDraw.setBounds(0, 0, collectDraw.getMinimumWidth(), collectDraw.getMinimumHeight());
        collect.setCompoundDrawables(collectDraw, null, null, null);
        collect.setText(mActionItems.get(0).mTitle);

        Drawable praiseDraw = mActionItems.get(1).mDrawable;
        praiseDraw.setBounds(0, 0, praiseDraw.getMinimumWidth(), praiseDraw.getMinimumHeight());
        priase.setCompoundDrawables(praiseDraw, null, null, null);
        priase.setText(mActionItems.get(1).mTitle);

        Drawable commentDraw = mActionItems.get(2).mDrawable;
        commentDraw.setBounds(0, 0, commentDraw.getMinimumWidth(), commentDraw.getMinimumHeight());
        comment.setCompoundDrawables(commentDraw, null, null, null);
        comment.setText(mActionItems.get(2).mTitle);

        View content = getContentView();
        // UNSPECIFIED specs make the content report its natural size before it has been laid out.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // With WRAP_CONTENT, getWidth() returns a negative constant, so the measured size is used:
        // a 300x120 popup beside a 60 px tall anchor at (900, 400) lands at x = 900-300-10 = 590,
        // y = 400-(120-60)/2 = 370.
        int popupWidth = this.getWidth() >= 0 ? this.getWidth() : content.getMeasuredWidth();
        int popupHeight = this.getHeight() >= 0 ? this.getHeight() : content.getMeasuredHeight();

        // show to the left of the anchor, vertically centred on it
        this.showAtLocation(c, popupGravity, mLocation[0] - popupWidth - LIST_PADDING, mLocation[1] - (popupHeight - c.getHeight())/2 );
    }

    /**
     * Null actions are ignored; duplicates are kept.
     */
    public void addAction(WXActionItem action) {
        if (action != null) {
            mActionItems.add(action);
            mIsDirty = true;
        }
    }

    /**
     * After clearing, three actions must be added again before show.
     */
    public void cleanAction() {
        if (!mActionItems.isEmpty()) {
            mActionItems.clear();
            mIsDirty = true;
        }
    }

    /**
     * Returns null instead of throwing for an index outside 0 to size-1.
     */
    public WXActionItem getAction(int position) {
        if (position < 0 || position >= mActionItems.size()) {
            return null;
        }
        return mActionItems.get(position);
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.mItemOnClickListener = onItemOnClickListener;
    }

    public interface OnItemOnClickListener {
        public void onItemClick(WXActionItem item, int position);
    }

}
