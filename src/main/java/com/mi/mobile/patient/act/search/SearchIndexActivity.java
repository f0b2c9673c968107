/*
 * Hosts a search screen whose input box searches either all content or one category, showing one
 * fragment per mode in a single container. The mFilterType field holds the mode (0 all, 1 news, 2
 * successful cases, 9 stories). Clicks on the category rows set the mode and call refreshSearchUI,
 * which swaps the fragment, hint and visibility. The search button reads the input and passes it
 * to the fragment matching the same mode. The back icon and the hardware back key both return to
 * mode 0 through clearEvent, and the back key finishes the activity only when already in mode 0.
 */
package com.mi.mobile.patient.act.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.mobile.patient.BaseFragmentActivity;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.search.index.IndexSearchAllFragment;
import com.mi.mobile.patient.act.search.index.IndexSearchNewsFragment;
import com.mi.mobile.patient.act.search.index.IndexSearchStoryFragment;
import com.mi.mobile.patient.act.search.index.IndexSearchSuccessfulcaseFragment;

public class SearchIndexActivity extends BaseFragmentActivity {
	private EditText mInputEt;
	private TextView mSearchTv;
	private LinearLayout mSearchContentLL;
	/**
	 * Current search mode; refreshSearchUI and searchEvent handle only 0, 1, 2 and 9, and any
	 * other value leaves both the UI and the search untouched.
	 */
	private int mFilterType = 0;
	private RelativeLayout mSearchNewsRl,mSearchSuccessfulcaseRl,mSearchStoryRl,mSearchIntroRl;
	private ImageView mClearIv,mBackIv;
	/**
	 * All four fragments are created once in findViews and reused, so switching modes shows the
	 * same instance again rather than a new one.
	 */
	IndexSearchAllFragment fragmentAll;
	IndexSearchNewsFragment fragmentNews;
	IndexSearchSuccessfulcaseFragment fragmentSuccessfulcase;
	IndexSearchStoryFragment fragmentStory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_search_index);
		
		findViews();
		setViews();
	}

	private void findViews() {
		mSearchContentLL = (LinearLayout) findViewById(R.id.search_signal_content_ll);
		mInputEt = (EditText) findViewById(R.id.search_input_et);
		mSearchTv = (TextView) findViewById(R.id.search_event_tv);
		mClearIv = (ImageView) findViewById(R.id.search_clear_iv);
		mBackIv = (ImageView) findViewById(R.id.search_back_iv);
		mSearchIntroRl = (RelativeLayout) findViewById(R.id.search_intro_rl);
		mSearchNewsRl = (RelativeLayout) findViewById(R.id.search_1_rl);
		mSearchSuccessfulcaseRl = (RelativeLayout) findViewById(R.id.search_2_rl);
		mSearchStoryRl = (RelativeLayout) findViewById(R.id.search_3_rl);
		
		// setViews adds fragmentAll, so findViews must run first or that transaction would be
		// given null.
		fragmentAll = new IndexSearchAllFragment();
		fragmentNews = new IndexSearchNewsFragment();
		fragmentSuccessfulcase = new IndexSearchSuccessfulcaseFragment();
		fragmentStory = new IndexSearchStoryFragment();
	}

    private void setViews() {
    	mBackIv.setOnClickListener(onClick);
		mSearchNewsRl.setOnClickListener(onClick);
		mSearchSuccessfulcaseRl.setOnClickListener(onClick);
		mSearchStoryRl.setOnClickListener(onClick);
		mSearchTv.setOnClickListener(onClick);
		mClearIv.setOnClickListener(onClick);
		
		// The container starts with the all-content fragment via add; refreshSearchUI later uses
		// replace, which removes whatever fragment the container holds so only one is shown.
		getSupportFragmentManager().beginTransaction().add(R.id.search_signal_content_ll, fragmentAll).commit();
		
	}
    /**
     * Shared by all six clickable views, each case mapping a view id to a mode change or an
     * action. Example: tapping search_3_rl sets mode 9, so refreshSearchUI shows fragmentStory
     * with the story hint.
     */
    public View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_1_rl:
				mFilterType = 1;
				refreshSearchUI();
				break;
			case R.id.search_2_rl:
				mFilterType = 2;
				refreshSearchUI();
				break;
			case R.id.search_3_rl:
				mFilterType = 9;
				refreshSearchUI();
				break;
			case R.id.search_back_iv:
				// 回退键
				mFilterType = 0;
				// The mode is set to 0 before clearEvent because clearEvent ends in
				// refreshSearchUI, which then restores the all-content view; the clear icon below
				// keeps the current mode instead.
				clearEvent();
				break;
			case R.id.search_clear_iv:
				clearEvent();
				break;
			case R.id.search_event_tv:
				//搜索
				//收起键盘
				mSearchIntroRl.setVisibility(View.GONE);
				// The intro and keyboard are hidden before searchEvent, which then makes the
				// result container and clear icon visible.
				closeInputMethod(v);
				searchEvent();
				break;

			default:
				break;
			}
		}
	};
	
	
	/**
	 * Empties the input, hides the clear icon, has the three category fragments clear their data,
	 * then redraws for the current mode; mFilterType is not changed here, so callers wanting the
	 * default view set it to 0 first.
	 */
	private void clearEvent(){
		mInputEt.setText("");
		mClearIv.setVisibility(View.GONE);
		fragmentNews.clearData();
		fragmentSuccessfulcase.clearData();
		fragmentStory.clearData();
		refreshSearchUI();
	}
	
	/**
	 * 刷新搜索UI
	 */
	private void refreshSearchUI() {
		// Each non-zero mode shows the container and back icon and hides the intro; mode 0 does
		// the opposite, so the container stays hidden until searchEvent shows it again.
		switch (mFilterType) {
		case 0:
			mSearchContentLL.setVisibility(View.GONE);
			mBackIv.setVisibility(View.GONE);
			mSearchIntroRl.setVisibility(View.VISIBLE);
			mInputEt.setHint(resourceString(R.string.index_search_hint_all));
			getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentAll).commit();
			break;
		case 1:
			mSearchContentLL.setVisibility(View.VISIBLE);
			mBackIv.setVisibility(View.VISIBLE);
			mSearchIntroRl.setVisibility(View.GONE);
			mInputEt.setHint(resourceString(R.string.index_search_hint_news));
			getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentNews).commit();
			break;
		case 2:
			mSearchContentLL.setVisibility(View.VISIBLE);
			mBackIv.setVisibility(View.VISIBLE);
			mSearchIntroRl.setVisibility(View.GONE);
			mInputEt.setHint(resourceString(R.string.index_search_hint_successfulcase));
			getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentSuccessfulcase).commit();
			break;
		case 9:
			mSearchContentLL.setVisibility(View.VISIBLE);
			mBackIv.setVisibility(View.VISIBLE);
			mSearchIntroRl.setVisibility(View.GONE);
			mInputEt.setHint(resourceString(R.string.index_search_hint_story));
			getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentStory).commit();
			break;
		default:
			break;
		}
	}
	
	private void searchEvent() {
		mClearIv.setVisibility(View.VISIBLE);
		mSearchContentLL.setVisibility(View.VISIBLE);
		// The text is passed on as typed, including an empty string when the box is blank.
		String inputStr = mInputEt.getText().toString();
		switch (mFilterType) {
		case 0:
			fragmentAll.searchData(inputStr);
			break;
		case 1:
			fragmentNews.searchData(inputStr);
			break;
		case 2:
			fragmentSuccessfulcase.searchData(inputStr);
			break;
		case 9:
			fragmentStory.searchData(inputStr);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key: in a category mode it resets to mode 0 and clears, and only a
		// press in mode 0 closes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//按下了返回键
			if(mFilterType != 0){
				mFilterType = 0;
				clearEvent();
			}else{
				finish();
			}
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
