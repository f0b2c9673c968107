/*
 * Shows the results of one search category for a keyword handed in through the launching intent.
 * onCreate reads the "type" extra (default 1) and the "keyword" extra, then setViews picks the
 * fragment for that type, places it in the content container, starts its search with the keyword
 * and sets the navigation bar title to the category name. Types 1 to 9 each have a case; for any
 * other value no fragment is placed and the title stays the news label. The navigation bar's back
 * button closes the activity.
 */
package com.mi.mobile.patient.act.search;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mi.mobile.patient.BaseFragmentActivity;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.search.index.IndexSearchAllFragment;
import com.mi.mobile.patient.act.search.index.IndexSearchDocumentFragment;
import com.mi.mobile.patient.act.search.index.IndexSearchDragFragment;
import com.mi.mobile.patient.act.search.index.IndexSearchExpertFragment;
import com.mi.mobile.patient.act.search.index.IndexSearchHospitalFragment;
import com.mi.mobile.patient.act.search.index.IndexSearchNewsFragment;
import com.mi.mobile.patient.act.search.index.IndexSearchSickcaseFragment;
import com.mi.mobile.patient.act.search.index.IndexSearchStoryFragment;
import com.mi.mobile.patient.act.search.index.IndexSearchSuccessfulcaseFragment;
import com.mi.mobile.patient.act.search.index.IndexSearchTreatFragment;

public class SearchIndexMoreActivity extends BaseFragmentActivity {
	
	/**
	 * Category code from the intent: 1 news, 2 successful cases, 3 case records, 4 documents, 5
	 * treatment methods, 6 drugs, 7 experts, 8 hospitals, 9 stories.
	 */
	private int mType = 1;
	private String keyword = "";
	/**
	 * Only the fragment matching mType is created in setViews; the others stay null.
	 */
	IndexSearchAllFragment fragmentAll;
	IndexSearchNewsFragment fragmentNews;
	IndexSearchSuccessfulcaseFragment fragmentSuccessfulcase;
	IndexSearchSickcaseFragment fragmentSickcase;
	IndexSearchDocumentFragment fragmentDoc;
	IndexSearchTreatFragment fragmentTreat;
	IndexSearchDragFragment fragmentDrag;
	IndexSearchExpertFragment fragmentExpert;
	IndexSearchHospitalFragment fragmentHospital;
	IndexSearchStoryFragment fragmentStory;
	private Button mTopBackBtn;
    private TextView mTopTitleTv;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_index_more);
		
		// A missing "type" extra falls back to 1, the news category; getStringExtra returns null
		// when "keyword" is absent, and that null is what the chosen fragment's searchData
		// receives.
		mType = getIntent().getIntExtra("type", 1);
		keyword = getIntent().getStringExtra("keyword");
		findViews();
		setViews();
	}

	private void findViews() {
		mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
        mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
	}

    private void setViews() {
    	mTopBackBtn.setOnClickListener(onClick);
		// Starts as the news label so that an unhandled mType still yields a title.
		String title = resourceString(R.string.index_search_hint_news);
    	// Every case follows the same steps: set the title, build a new fragment, replace the
    	// container's content with it, then hand it the keyword. Example: type 7 builds
    	// IndexSearchExpertFragment and titles the page with the expert label.
    	switch (mType) {
		case 1:
			//新闻
			title = resourceString(R.string.index_search_hint_news);
			fragmentNews = new IndexSearchNewsFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentNews).commit();
			fragmentNews.searchData(keyword);
			break;
		case 2:
			//成功案例
			title = resourceString(R.string.index_search_hint_successfulcase);
			fragmentSuccessfulcase = new IndexSearchSuccessfulcaseFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentSuccessfulcase).commit();
			fragmentSuccessfulcase.searchData(keyword);
			break;
		case 3:
			//病例
			title = resourceString(R.string.index_search_hint_sickcase);
			fragmentSickcase = new IndexSearchSickcaseFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentSickcase).commit();
			fragmentSickcase.searchData(keyword);
			break;
		case 4:
			//文档
			title = resourceString(R.string.index_search_hint_doc);
			fragmentDoc = new IndexSearchDocumentFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentDoc).commit();
			fragmentDoc.searchData(keyword);
			break;
		case 5:
			//诊疗方法
			title = resourceString(R.string.index_search_hint_treat);
			fragmentTreat = new IndexSearchTreatFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentTreat).commit();
			fragmentTreat.searchData(keyword);
			break;
		case 6:
			//药品
			title = resourceString(R.string.index_search_hint_drag);
			fragmentDrag = new IndexSearchDragFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentDrag).commit();
			fragmentDrag.searchData(keyword);
			break;
		case 7:
			//专家
			title = resourceString(R.string.index_search_hint_expert);
			fragmentExpert = new IndexSearchExpertFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentExpert).commit();
			fragmentExpert.searchData(keyword);
			break;
		case 8:
			//医院
			title = resourceString(R.string.index_search_hint_hospital);
			fragmentHospital = new IndexSearchHospitalFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentHospital).commit();
			fragmentHospital.searchData(keyword);
			break;
		case 9:
			//故事
			title = resourceString(R.string.index_search_hint_story);
			fragmentStory = new IndexSearchStoryFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentStory).commit();
			fragmentStory.searchData(keyword);
			break;
		default:
			break;
		}
    	
    	// Runs after the switch, so the title shows whichever case matched, or the news label when
    	// none did.
    	mTopTitleTv.setText(title);
	}
    /**
     * Only the navigation back button is given this listener, so its id is the only case needed.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				// 返回
				finish();
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
