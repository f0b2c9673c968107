/*
 * Shows a focusable popup from the dlg_custom layout with up to two option rows, sized to three
 * fifths of the screen width, and dims the host activity's window to half opacity as soon as it is
 * constructed. Callers get the option row layouts from the getters to attach their own click
 * handling, label them with setOptionInfo, and can hide the second row with setSignalView. Any
 * dismissal, including an ACTION_UP above pop_layout's top, runs the dismiss listener that
 * restores full window opacity.
 */
package com.mi.mobile.patient.view.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mi.mobile.patient.R;

public class CustomPopDialog extends PopupWindow{
	private View mMenuView; 
	private TextView mOption01TopTv;
	private TextView mOption02TopTv;
	private LinearLayout mOption01LL;
	private LinearLayout mOption02LL;
	/**
	 * Host activity whose window alpha is changed at construction and again on dismiss.
	 */
	private Activity mAct;
	
	public CustomPopDialog(Activity context) {  
		super(context);
		
		mAct = context;
		
        LayoutInflater inflater = (LayoutInflater) context  
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);  
        mMenuView = inflater.inflate(R.layout.dlg_custom, null);  
        
        context.getWindowManager().getDefaultDisplay().getHeight();  
		// Display width; the popup width multiplies by 3 before dividing by 5 to keep integer
		// precision, so a 1080 px display gives 3240/5 = 648 px.
		int weight = context.getWindowManager().getDefaultDisplay().getWidth();
		
		mOption01LL = (LinearLayout) mMenuView.findViewById(R.id.option_01_ll);
		mOption02LL = (LinearLayout) mMenuView.findViewById(R.id.option_02_ll);
		mOption01TopTv = (TextView) mMenuView.findViewById(R.id.option_01_top_tv);
		mOption02TopTv = (TextView) mMenuView.findViewById(R.id.option_02_top_tv);
		
		//设置弹出窗体的View  
        this.setContentView(mMenuView);  
        //设置弹出窗体的宽  
        this.setWidth(weight*3/5); 

        //设置弹出窗体的高  
        this.setHeight(LayoutParams.WRAP_CONTENT);  
        //设置弹出窗体可获得焦点 
        this.setFocusable(true);  
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.customdlg_style);  
        //实例化一个ColorDrawable颜色为透明  
        ColorDrawable dw = new ColorDrawable(0x00000000);   
        //设置弹出窗体的背景  
        this.setBackgroundDrawable(dw);  
        
        //背景半透明
        backgroundAlpha(0.5f);
        
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框  
        mMenuView.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                // Compares the touch y, relative to the root view, with pop_layout's top edge;
                // returning true consumes every touch delivered to the root view.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();  
                int y = (int) event.getY();  
                if(event.getAction() == MotionEvent.ACTION_UP){  
                    if(y<height){  
                        dismiss();  
                    }  
                }               
                return true;  
            }  
        });
        
        //监听popupwindow消失-重置背景透明
        setOnDismissListener(new poponDismissListener());
	} 
	
	public void setSignalView() {
		mOption02LL.setVisibility(View.GONE);
	}
	
	public void setOptionInfo(String top01Str, String top02Str) {
		// Null or empty text hides the label with GONE; nothing here shows it again, so a later
		// call with text sets the text but leaves it hidden.
		if (top01Str == null || top01Str.equals("")) {
			mOption01TopTv.setVisibility(View.GONE);
		} else {
			mOption01TopTv.setText(top01Str);
		}
		if (top02Str == null || top02Str.equals("")) {
			mOption02TopTv.setVisibility(View.GONE);
		} else {
			mOption02TopTv.setText(top02Str);
		}
	}
	
	public LinearLayout getTopOptionLL() {
		return mOption01LL;
	}
	public LinearLayout getBottomOptionLL() {
		return mOption02LL;
	}

	/**
	 * Changes the whole activity window, not just the popup; setAttributes applies the modified
	 * parameters.
	 */
	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mAct.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mAct.getWindow().setAttributes(lp);
	}
	
	class poponDismissListener implements OnDismissListener{

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
}
