/*
 * Draws a row of page dots for a LiveScrollLayout. The pages are shown in groups of six, with the
 * current page highlighted. Arrow images appear when earlier or later groups exist. Binding reads
 * the page count and current index, draws once, then redraws on each screen-change callback.
 */
package com.mi.mobile.patient.sdk.live.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mi.mobile.patient.R;

public class LivePageControlView extends LinearLayout {
	
	private Context context;
	private int count;

	/**
	 * The page count is read only here, so pages added to the layout later are not counted until
	 * it is bound again. Binding also registers this view as the layout's screen-change listener.
	 */
	public void bindScrollViewGroup(LiveScrollLayout scrollViewGroup) {
		this.count = scrollViewGroup.getChildCount();
		generatePageControl(scrollViewGroup.getCurrentScreenIndex());
		scrollViewGroup.setOnScreenChangeListener(new LiveScrollLayout.OnScreenChangeListener() {
			@Override
			public void onScreenChange(int currentIndex) {
				generatePageControl(currentIndex);
			}
		});
	}

	public LivePageControlView(Context context) {
		super(context);
		init(context);
	}

	public LivePageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	/**
	 * 生成对应序号的点点点
	 */
	 private void generatePageControl(int currentIndex) {
        // The views are rebuilt from scratch on every call; without this, dots from earlier
        // screens would pile up.
        removeAllViews();
        int pageNum = 6;
        int pageNo = currentIndex + 1;
        int pageSum = count;
        if (pageSum > 1) {//导航点多于1则显示
            // Start of the six-page group that holds pageNo. pageNo 6 gives 6%6==0, so (1-1)*6=0.
            // pageNo 7 gives (7/6)*6=6, so pages 7 to 12 are shown.
            int currentNum = (pageNo % pageNum == 0 ? (pageNo / pageNum) - 1 : pageNo / pageNum) * pageNum;
            if (currentNum < 0) {
                currentNum = 0;
            }
            if (pageNo > pageNum) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.live_sdk_zuo);
                addView(imageView);
            }
            for (int i = 0; i < pageNum; i++) {
                if (currentNum + i + 1 > pageSum){
                    break;
                }
                if (pageSum < 2){
                    continue;
                }
                ImageView imageView = new ImageView(context);
                if (currentNum + i + 1 == pageNo) {
                    imageView.setImageResource(R.drawable.live_sdk_page_indicator_focused);
                } else {
                    imageView.setImageResource(R.drawable.live_sdk_page_indicator);
                }
                addView(imageView);
            }
            // The right arrow appears only when pages remain past this group; for example, 10
            // pages with group start 0 gives 10 > 6.
            if (pageSum > currentNum + pageNum) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.live_sdk_you);
                addView(imageView);
            }

        }
	}
}
