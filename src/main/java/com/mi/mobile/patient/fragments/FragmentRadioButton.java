/*
 * A tab-style toggle: a RelativeLayout holding one centred TextView whose text, size, id, initial
 * state and two background resources come from custom_attr attributes. Each click flips the
 * checked flag, updateBg swaps background and text colour to match, and the listener receives the
 * stored id and the new state.
 */
package com.mi.mobile.patient.fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.mobile.patient.R;

public class FragmentRadioButton extends RelativeLayout {
    public FragmentRadioButton(Context context) {
        super(context);
    }

    public FragmentRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor creates tv_text and wires the click toggle; the other two
        // constructors leave tv_text unset.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        tv_text = new TextView(context);
        tv_text.setLayoutParams(layoutParams);
        addView(tv_text);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.custom_attr);
        // getResourceId gives 0 when index 0 holds literal text rather than a string reference, so
        // the else branch reads it as a plain string.
        int resId = ta.getResourceId(0,0);
        if(resId>0){
            tv_text.setText(ta.getResources().getString(resId));
        }else{
            tv_text.setText(ta.getString(0));
        }
        // Defaults to 12 when index 1 is absent; TextView treats the float as sp.
        tv_text.setTextSize(ta.getFloat(1,12));
        // Kept in a field because the click listener reports it; it stays -1 when index 6 is
        // missing, and setId is then skipped.
        id = ta.getResourceId(6,-1);
        if(id != -1){
            setId(id);
        }
        checked = ta.getBoolean(3,false);
        // Slot 0 is the unchecked background and slot 1 the checked one; updateBg picks by the
        // flag.
        bgs[0] = ta.getResourceId(5, R.color.tab_bg_normal);
        bgs[1] = ta.getResourceId(4, R.color.tab_bg_select);
        updateBg();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click always inverts the state, so tapping a checked button unchecks it; no
                // sibling is cleared here.
                checked = !checked;
                updateBg();
                if(onCheckedChangedListener != null){
                    onCheckedChangedListener.onCheckedChaged(id,checked);
                }
            }
        });
        ta.recycle();
    }

    public FragmentRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private TextView tv_text;
    private boolean checked = false;
    private int[] bgs = new int[2];
    private int id;
    private OnCheckedChangedListener onCheckedChangedListener;

    public void setText(String text) {
        tv_text.setText(text);
    }

    /**
     * The next updateBg overwrites this colour.
     */
    public void setTextColor(int resource) {
        tv_text.setTextColor(resource);
    }

    public void setTextSize(float size) {
        tv_text.setTextSize(size);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateBg();
    }
    /**
     * Like setUnCheckedBg and setBg, this only stores the id; the background changes at the next
     * setChecked or click.
     */
    public void setCheckedBg(int checkedBgResId){
        bgs[1] = checkedBgResId;
    }
    public void setUnCheckedBg(int unCheckedBgResId){
        bgs[0] = unCheckedBgResId;
    }
    private void updateBg() {
        if(checked){
            setBackgroundResource(bgs[1]);
            tv_text.setTextColor(Color.parseColor("#00bbd3"));
        }else{
            setBackgroundResource(bgs[0]);
            tv_text.setTextColor(Color.parseColor("#999999"));
        }
    }
    public void setBg(int[] bgs){
        // Arrays shorter than two are ignored, and entries past the second are unused.
        if(bgs.length >=2){
            this.bgs[0] = bgs[0];
            this.bgs[1] = bgs[1];
        }
    }

    public void setOnCheckChangedListener(OnCheckedChangedListener onCheckedChangedListener) {
        this.onCheckedChangedListener = onCheckedChangedListener;
    }

    public interface OnCheckedChangedListener{
        void onCheckedChaged(int id, boolean checked);
    }
}
