/*
 * Popup from the dlg_lovebean_get layout that dims the host activity's window to half opacity as
 * soon as it is constructed and restores full opacity when dismissed. Callers set the amount shown
 * with setLovebeanNum. Tapping the view text opens WebViewActivity on ConstData.DOU_INTRO_URL, and
 * an ACTION_UP above pop_layout's top dismisses the popup.
 */
package com.mi.mobile.patient.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.webview.WebViewActivity;

//爱心豆获取成功对话框
public class LoveBeanGetDialog extends PopupWindow {
	private View mMenuView; 
	/**
	 * Host activity: its window alpha is changed here, and it starts the web page activity.
	 */
	private Activity mAct;
	private TextView mNumTv;
	private TextView mViewTv;
	
	public LoveBeanGetDialog(Activity context) { 
		super(context);
		
		mAct = context;
		
        LayoutInflater inflater = (LayoutInflater) context  
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);  
        mMenuView = inflater.inflate(R.layout.dlg_lovebean_get, null);  
        
        context.getWindowManager().getDefaultDisplay().getHeight();  
		context.getWindowManager().getDefaultDisplay().getWidth();
		
		mViewTv = (TextView) mMenuView.findViewById(R.id.lovebean_get_view_tv);
		mNumTv = (TextView) mMenuView.findViewById(R.id.lovebean_get_num_tv);
		
		//设置弹出窗体的View
        this.setContentView(mMenuView);  
        //设置弹出窗体的宽  
        this.setWidth(LayoutParams.WRAP_CONTENT);
        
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
                // Touch y is relative to the root view and getTop to pop_layout's parent;
                // returning true consumes every touch on the root view.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();  
                int y = (int) event.getY();  
                if(event.getAction() == MotionEvent.ACTION_UP){  
                    if(y < height){  
                        dismiss();  
                    }  
                }               
                return true;  
            }  
        });
        
        mViewTv.setOnClickListener(new View.OnClickListener(){
        	@Override
            public void onClick(View view) {
        		// Passes the page address, a title from the about_item_1_1 string and show_more
        		// set to false as intent extras.
        		Intent intent = new Intent(mAct, WebViewActivity.class);  
                intent.putExtra("web_url", ConstData.DOU_INTRO_URL);  
                intent.putExtra("web_name", BaseApplication.getInstance().resourceString(R.string.about_item_1_1));
                intent.putExtra("show_more", false);
        		mAct.startActivity(intent);
            }
        });
        
        //监听popupwindow消失-重置背景透明
        setOnDismissListener(new poponDismissListener());
	}
	
	public void setLovebeanNum(int beanNum) {
		// Concatenation appends the suffix directly to the number, so 12 shows as "12爱心豆".
		mNumTv.setText(beanNum + "爱心豆");
	}
	
	/**
	 * Called with 0.5f at creation and with 1f from the dismiss listener.
	 */
	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mAct.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mAct.getWindow().setAttributes(lp);
	}
	
	class poponDismissListener implements OnDismissListener{

		@Override
		public void onDismiss() {
			// Restores full window opacity whenever the popup closes.
			backgroundAlpha(1f);
		}
	}
}
