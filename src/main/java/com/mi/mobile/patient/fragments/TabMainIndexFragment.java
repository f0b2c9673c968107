/*
 * Hosts a three-page ViewPager of success cases, patient stories and medical news under a row of
 * radio-button tabs with a sliding indicator, plus a filter popup whose choices are sent to the
 * child fragment of the current page. onCreateView creates the child fragments and looks up views.
 * onActivityCreated then runs initView, which sizes the indicator, builds the tabs, attaches the
 * adapter and checks the first tab, and after that setListener. Tabs and pages are kept in step
 * both ways, and currentPos records the visible page. Filter selections live in fields that carry
 * over from one popup to the next until a reset clears them.
 */
package com.mi.mobile.patient.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.library.syncscrollview.SyncHorizontalScrollView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.more.MineDieaseActivity;
import com.mi.mobile.patient.act.search.SearchIndexActivity;
import com.mi.mobile.patient.common.DiseaseViewFilterAdapter;
import com.mi.mobile.patient.common.TagViewFilterAdapter;
import com.mi.mobile.patient.fragments.child.IndexMedicalNewsFragment;
import com.mi.mobile.patient.fragments.child.IndexStoryFragment;
import com.mi.mobile.patient.fragments.child.IndexSuccessfulCaseFragment;
import com.mi.mobile.patient.presenter.data.CircleData;
import com.mi.mobile.patient.presenter.data.CodeCfgData;
import com.mi.mobile.patient.utils.DensityUtil;
import com.mi.mobile.patient.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class TabMainIndexFragment extends Fragment {
	/**
	 * Each position constant indexes tabTitle, childFragments and the tab radio buttons, whose ids
	 * are set to the same index in initNavigationHSV.
	 */
	public static final int TAB_POS_CASE = 0;
	public static final int TAB_POS_STORY = 1;
	public static final int TAB_POS_NEWS = 2;
	/**
	 * These static fields outlive any one fragment instance. currentPos is reset to the first tab
	 * in initView.
	 */
	public static TabMainIndexFragment mInstance = null;
	/**
	 * These references are replaced in instantiateItem by whatever instance the fragment manager
	 * actually shows, so scrollTop, filterData and refreshData reach the displayed page.
	 */
	IndexSuccessfulCaseFragment fragmentLeft;
	IndexStoryFragment fragmentMid;
	IndexMedicalNewsFragment fragmentRight;
	private TabFragmentPagerAdapter mAdapter;
	private ViewPager mViewPager;//页卡内容
	private RadioGroup rg_nav_content;//顶部导航栏内容
	private ImageView iv_nav_left;//顶部导航左边导航箭头
	private ImageView iv_nav_right;//顶部导航右边导航箭头
	private ImageView iv_nav_indicator;//顶部游标
	public static String[] tabTitle = {
			"成功病案",
			"病友故事",
			"医讯"
	};//顶部标题
	/**
	 * Holds the left x of the tab the indicator last moved to. The next animation starts from
	 * here, since setFillAfter only draws the indicator in place and does not move its layout.
	 */
	private int currentIndicatorLeft = 0;
	private RelativeLayout mTabNavRl;//顶栏布局
	private SyncHorizontalScrollView mSyncHScrollView;//滚动控件
	private LayoutInflater mInflater;

	private int indicatorWidth;//指示器tab大小
	/**
	 * Static, so it keeps its value across instances until initView resets it. The tab click
	 * handlers, the filter popup, the filter buttons and refreshData all branch on it.
	 */
	public static int currentPos = TAB_POS_CASE;
	private LinearLayout mTopNewsLL;
	private LinearLayout mTopCaseLL;
	private LinearLayout mTopStoryLL;
	private ImageView mNewsSearchIv;
	private ImageView mCaseSearchIv;
	private ImageView mStorySearchIv;
	private TextView mNewsFilterBtn;
	private TextView mStoryFilterBtn;
	private TextView mCaseDiseaseTv;

	private Fragment[] childFragments;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Points the static field at this instance each time a view is built, so outside code can
		// reach the live fragment.
		mInstance = this;
		fragmentLeft = new IndexSuccessfulCaseFragment();
		fragmentMid = new IndexStoryFragment();
		fragmentRight = new IndexMedicalNewsFragment();
		// The array order must match TAB_POS_CASE, TAB_POS_STORY and TAB_POS_NEWS, because getItem
		// returns childFragments[position].
		childFragments = new Fragment[]{fragmentLeft,fragmentMid,fragmentRight};
		View rootView = inflater.inflate(R.layout.tabmain_index, container, false);

		mTabNavRl = (RelativeLayout)rootView.findViewById(R.id.rl_nav);
		mSyncHScrollView = (SyncHorizontalScrollView)rootView.findViewById(R.id.hsv_nav_view);
		rg_nav_content = (RadioGroup)rootView.findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView)rootView.findViewById(R.id.iv_nav_indicator);

		iv_nav_left = (ImageView)rootView.findViewById(R.id.iv_nav_left);
		iv_nav_right = (ImageView)rootView.findViewById(R.id.iv_nav_right);

		mViewPager = (ViewPager)rootView.findViewById(R.id.viewpager_nav_content);
		mTopNewsLL = (LinearLayout) rootView.findViewById(R.id.tabmain_index_topbar_right_news_ll);
		mTopCaseLL = (LinearLayout) rootView.findViewById(R.id.tabmain_index_topbar_right_case_ll);
		mTopStoryLL = (LinearLayout) rootView.findViewById(R.id.tabmain_index_topbar_right_story_ll);
		mNewsSearchIv = (ImageView)rootView.findViewById(R.id.news_search_iv);
		mCaseSearchIv = (ImageView)rootView.findViewById(R.id.case_search_iv);
		mStorySearchIv = (ImageView)rootView.findViewById(R.id.story_search_iv);
		mNewsFilterBtn = (TextView) rootView.findViewById(R.id.news_filter_btn);
		mStoryFilterBtn = (TextView) rootView.findViewById(R.id.story_filter_btn);
		mCaseDiseaseTv = (TextView) rootView.findViewById(R.id.case_disease_tv);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		setListener();
	}
	private void initView(){
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Each tab and the indicator get an equal share of the screen. For example, a 1080px-wide
		// screen with three titles gives 360px each.
		indicatorWidth = screenWidth/tabTitle.length;//计算游标宽度
		//设置游标宽度
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
		cursor_Params.width = indicatorWidth;
		iv_nav_indicator.setLayoutParams(cursor_Params);

		mSyncHScrollView.setSomeParam(mTabNavRl, iv_nav_left, iv_nav_right, getActivity());//滚动条监听

		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initNavigationHSV();//初始化标题导航条

		// Uses the child fragment manager because the pages are nested inside this fragment rather
		// than in the activity.
		mAdapter = new TabFragmentPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);

		((RadioButton)rg_nav_content.getChildAt(0)).performClick();//默认第一个tab被选中
		currentPos = TAB_POS_CASE;
	}

	private void initNavigationHSV() {
		// Clearing first keeps repeated calls from stacking duplicate buttons.
		rg_nav_content.removeAllViews();
		RadioButton rb = null;
		for(int i=0; i<tabTitle.length;i++){
			rb = (RadioButton)mInflater.inflate(R.layout.nav_radiogroup_item, null);
			// Using the loop index as the view id makes checkedId in onCheckedChanged equal to the
			// tab position. It is then used as both a child index and a pager item.
			rb.setId(i);  
			rb.setText(tabTitle[i]);
			rb.setLayoutParams(new LayoutParams(indicatorWidth, LayoutParams.MATCH_PARENT));
			rg_nav_content.addView(rb);
		}
		// Tapping a tab whose index already equals currentPos scrolls that page's list to the top.
		// Otherwise this listener does nothing.
		rg_nav_content.getChildAt(0).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				if (currentPos == 0) {
					fragmentLeft.scrollTop();
				}
			}
		});
		rg_nav_content.getChildAt(1).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				if (currentPos == 1) {
					fragmentMid.scrollTop();
				}
			}
		});
		rg_nav_content.getChildAt(2).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				if (currentPos == 2) {
					fragmentRight.scrollTop();
				}
			}
		});
		// The three search icons, the two filter buttons and the disease text all share one
		// listener that dispatches on the view id.
		mNewsSearchIv.setOnClickListener(onClick);
		mCaseSearchIv.setOnClickListener(onClick);
		mNewsFilterBtn.setOnClickListener(onClick);

		mStorySearchIv.setOnClickListener(onClick);
		mStoryFilterBtn.setOnClickListener(onClick);

		mCaseDiseaseTv.setOnClickListener(onClick);



	}
	/**
	 * Search opens SearchIndexActivity only when isTouristLogonMode returns false. Both filter
	 * buttons and the disease text open the same popup, which adapts itself to currentPos.
	 */
	private OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.news_search_iv:
	            case R.id.case_search_iv:
	            case R.id.story_search_iv:
		            //跳转到搜索界面
		            if (!BaseApplication.getInstance().isTouristLogonMode(getActivity(), ""))
		            {
			            Intent intent = new Intent();
			            intent.setClass(getActivity(), SearchIndexActivity.class);
			            getActivity().startActivity(intent);
		            }
		            break;
	            case R.id.news_filter_btn:
	            case R.id.story_filter_btn:
		            showSearchConditionWindow();
		            break;
	            case R.id.case_disease_tv:
		            //弹出框选择病种
		            showSearchConditionWindow();
		            break;
            }
        }
    };
	private void setListener(){
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {
				// Clicking the tab that matches a swiped-to page keeps the radio group checked to
				// the page. The child-count check skips positions that have no button.
				if(rg_nav_content!=null&&rg_nav_content.getChildCount()>position){
					//判断此时TAB是否被选中
					((RadioButton)rg_nav_content.getChildAt(position)).performClick();
				}
					
				currentPos = position;

				// Exactly one of the three top-bar groups is shown, matching the page now
				// selected.
				switch (position){
					case TAB_POS_CASE:
						mTopNewsLL.setVisibility(View.GONE);
						mTopCaseLL.setVisibility(View.VISIBLE);
						mTopStoryLL.setVisibility(View.GONE);
						break;
					case TAB_POS_STORY:
						mTopNewsLL.setVisibility(View.GONE);
						mTopCaseLL.setVisibility(View.GONE);
						mTopStoryLL.setVisibility(View.VISIBLE);
						break;
					case TAB_POS_NEWS:
						mTopNewsLL.setVisibility(View.VISIBLE);
						mTopCaseLL.setVisibility(View.GONE);
						mTopStoryLL.setVisibility(View.GONE);
						break;
				}
			}
		});
		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Because ids equal indices, an id with no matching child, such as -1 when the
				// group is cleared, returns null from getChildAt and is ignored.
				if(rg_nav_content.getChildAt(checkedId)!=null){
					// Slides the indicator horizontally from its last position to the checked
					// tab's left edge in 100 ms. setFillAfter keeps it drawn there once the
					// animation ends.
					TranslateAnimation animation = new TranslateAnimation(
								currentIndicatorLeft,  
			                ((RadioButton)rg_nav_content.getChildAt(checkedId)).getLeft(), 0f, 0f);  
			        animation.setInterpolator(new LinearInterpolator());  
			        animation.setDuration(100);
			        animation.setFillAfter(true);  
			        iv_nav_indicator.startAnimation(animation);
			        mViewPager.setCurrentItem(checkedId);
		            currentIndicatorLeft = ((RadioButton)rg_nav_content.getChildAt(checkedId)).getLeft();
		            // Tab 2 scrolls to its own left minus itself, which is 0. Tabs 0 and 1 ask for
		            // the negative of tab 2's left: with 360px tabs that is -720.
		            mSyncHScrollView.smoothScrollTo(
		            		(checkedId>1?((RadioButton)rg_nav_content.getChildAt(checkedId)).getLeft():0)-((RadioButton)rg_nav_content.getChildAt(2)).getLeft(), 0);
				}
			}
		});
	}
	/**
	 * getItem is only called when the manager holds no fragment for a position. instantiateItem
	 * can instead return an existing or restored fragment, so both the array and the typed fields
	 * are re-pointed to it.
	 */
	class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	return childFragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	Object item = super.instantiateItem(container, position);
        	childFragments[position] = (Fragment) item;
        	if (position == TAB_POS_CASE) fragmentLeft = (IndexSuccessfulCaseFragment) item;
        	else if (position == TAB_POS_STORY) fragmentMid = (IndexStoryFragment) item;
        	else if (position == TAB_POS_NEWS) fragmentRight = (IndexMedicalNewsFragment) item;
        	return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitle[position];
        }
        @Override
        public int getCount() {
            return tabTitle.length;
        }
	}
	// 弹出条件筛选框
	private PopupWindow mTagSelectWindow;
	private DiseaseViewFilterAdapter mSickcaseAdapter;
	private TagViewFilterAdapter mTagSearchAdapter;
	private int tagSelected = -1;
	private String tagSelectedValue;
	private int sickcaseSelected = -1;
	private String sickcaseSelectedValue;
	private String sickcaseSelectedId;
	private List<CodeCfgData> tagList = BaseApplication.mNewsCodeCfgDataList;
	private List<CircleData> sikcaseList = null;
	/**
	 * Builds a new PopupWindow on every call. The disease list comes from the logged-in user's
	 * circle data, or is empty when there is no user or no data. Previous selections are restored
	 * through the adapters' selected index.
	 */
	protected void showSearchConditionWindow() {

		// 所有疾病
		if (BaseApplication.loginUserInfo != null)
			sikcaseList = BaseApplication.loginUserInfo.getCircleData();
		if (sikcaseList == null)
		{
			sikcaseList = new ArrayList<>();
		}
		// 弹出标签搜索类别条件
		mTagSelectWindow = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mTagSelectWindow.setAnimationStyle(R.style.custom_popupwindow_scale_style);
		LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_filter_common, null, false);

		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.album_fade_in);//动画效果
		view.startAnimation(anim);//设置动画效果
		// 弹出框动画效果
		LinearLayout ll_popup = (LinearLayout)view.findViewById(R.id.help_tag_select_zone_main_layout);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.album_push_bottom_in_2));
		// 选择其他疾病
		TextView selectOtherTv = (TextView)view.findViewById(R.id.help_select_other_disease_tv);
		selectOtherTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mTagSelectWindow.dismiss();
				startActivity(new Intent(getActivity(), MineDieaseActivity.class));
			}
		});
		// 疾病类别
		CustomListView sickcaseListview = (CustomListView)view.findViewById(R.id.help_sickcase_select_zone_listview);
		mSickcaseAdapter = new DiseaseViewFilterAdapter(getActivity(), sikcaseList, sickcaseSelected);
		sickcaseListview.setDividerWidth(DensityUtil.dp2px(getActivity(), 12));
		sickcaseListview.setDividerHeight(DensityUtil.dp2px(getActivity(), 8));
		sickcaseListview.setAdapter(mSickcaseAdapter);
		sickcaseListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				// Tapping the already-selected disease clears it. Tapping any other disease
				// selects it and stores its circle name and remote id. refreshAdapter redraws the
				// highlight.
				if (sickcaseSelected == pos)
				{
					sickcaseSelected = -1;
					sickcaseSelectedValue = null;
					sickcaseSelectedId = null;
				}
				else
				{
					sickcaseSelected = pos;
					sickcaseSelectedValue = sikcaseList.get(pos).getCircleName();
					sickcaseSelectedId = sikcaseList.get(pos).getRemoteId();
				}
				mSickcaseAdapter.refreshAdapter(sickcaseSelected);
			}
		});
		// 标签信息
		if (currentPos == TAB_POS_NEWS)
		{
			tagList = BaseApplication.mNewsCodeCfgDataList;
		}
		else if (currentPos == TAB_POS_STORY)
		{
			tagList = BaseApplication.mStoryCodeCfgDataList;
		}

		CustomListView tagListview = (CustomListView)view.findViewById(R.id.help_tag_select_zone_listview);
		mTagSearchAdapter = new TagViewFilterAdapter(getActivity(), tagList, tagSelected);
		tagListview.setDividerWidth(DensityUtil.dp2px(getActivity(), 12));
		tagListview.setDividerHeight(DensityUtil.dp2px(getActivity(), 8));
		tagListview.setAdapter(mTagSearchAdapter);
		tagListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
			{
				// Same toggle rule as the disease list. The stored value is the tag's code key.
				if (tagSelected == pos)
				{
					tagSelected = -1;
					tagSelectedValue = null;
				}
				else
				{
					tagSelected = pos;
					tagSelectedValue = tagList.get(pos).getCodeKey();
				}
				mTagSearchAdapter.refreshAdapter(tagSelected);
			}
		});
		if (currentPos == TAB_POS_CASE)
		{
			LinearLayout tagZoneLL = (LinearLayout)view.findViewById(R.id.help_tag_select_zone_ll);
			tagZoneLL.setVisibility(View.GONE);
		}
		TextView tagReset = (TextView)view.findViewById(R.id.help_input_tag_reset);
		TextView tagSure = (TextView)view.findViewById(R.id.help_input_tag_sure);
		tagReset.setOnClickListener(tagSelectOnClick);
		tagSure.setOnClickListener(tagSelectOnClick);

		mTagSelectWindow.setContentView(view);

		// 设置popwindow背景
		ColorDrawable cd = new ColorDrawable(0x00000000);
		mTagSelectWindow.setBackgroundDrawable(cd);
		// Always anchored below the case top-bar group, whichever tab is current.
		mTagSelectWindow.showAsDropDown(mTopCaseLL);
		// These settings are applied after showing, and the update call makes them take effect on
		// the open window.
		mTagSelectWindow.setOutsideTouchable(false);
		mTagSelectWindow.setFocusable(true);
		mTagSelectWindow.update();
	}

	/**
	 * Reset dismisses the popup, clears every selection and reloads the current page with empty
	 * filters. Sure dismisses the popup and sends the chosen values: the case page gets the
	 * disease name, while the story and news pages get the disease remote id and the tag code key,
	 * either of which may be null.
	 */
	View.OnClickListener tagSelectOnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				case R.id.help_input_tag_reset:
					mTagSelectWindow.dismiss();
					tagSelected = -1;
					tagSelectedValue = null;
					sickcaseSelected = -1;
					sickcaseSelectedValue = null;
					sickcaseSelectedId = null;
					if (currentPos == TAB_POS_CASE){
						fragmentLeft.filterData("");
					}else if (currentPos == TAB_POS_STORY){
						fragmentMid.filterData("","");
					}else if (currentPos == TAB_POS_NEWS){
						fragmentRight.filterData("","");
					}
					break;
				case R.id.help_input_tag_sure:
					mTagSelectWindow.dismiss();
					if (currentPos == TAB_POS_CASE){
						fragmentLeft.filterData(sickcaseSelectedValue);
					}else if (currentPos == TAB_POS_STORY){
						fragmentMid.filterData(sickcaseSelectedId,tagSelectedValue);
					}else if (currentPos == TAB_POS_NEWS){
						fragmentRight.filterData(sickcaseSelectedId,tagSelectedValue);
					}
					break;
			}
		}
	};
	/**
	 * Clears the stored selections only. It does not touch the popup or re-filter any page.
	 */
	public void resetTagSelect()
	{
		tagSelected = -1;
		tagSelectedValue = null;
		sickcaseSelected = -1;
		sickcaseSelectedValue = null;
		sickcaseSelectedId = null;
	}
	/**
	 * Reloads only the current page's fragment. The news tab has no action here.
	 */
	public void refreshData(){
		switch (currentPos){
			case TAB_POS_CASE:
				fragmentLeft.refreshData();
				break;
			case TAB_POS_STORY:
				fragmentMid.refreshData();
				break;
			case TAB_POS_NEWS:
				break;
		}
	}


}
