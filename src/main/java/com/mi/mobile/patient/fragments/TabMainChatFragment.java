/*
 * Shows three child fragments in a ViewPager under a row of radio-button tabs with a sliding
 * indicator. onCreateView builds the children and finds the views, then onActivityCreated runs
 * initView and setListener in that order. A tab tap and a page swipe both end in the RadioGroup's
 * change listener, which animates the indicator, selects the page and scrolls the tab strip; the
 * page-change listener also records currentPos and toggles the publish button. A result from the
 * publish screen is parsed and handed to the page-1 fragment, and refresh forwards to the page on
 * screen.
 */
package com.mi.mobile.patient.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.library.syncscrollview.SyncHorizontalScrollView;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.dynamic.DynamicPublishActivity;
import com.mi.mobile.patient.act.search.SearchChatActivity;
import com.mi.mobile.patient.fragments.child.ChatDynamicFragment;
import com.mi.mobile.patient.fragments.child.ChatMessageFragment;
import com.mi.mobile.patient.fragments.child.FriendFragment;
import com.mi.mobile.patient.presenter.data.DynamicData;
import com.mi.mobile.patient.presenter.json.DynamicJson;
import com.mi.mobile.patient.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TabMainChatFragment extends Fragment {
    /**
     * Its length of three sets the indicator width, the number of radio buttons and the page
     * count, while the listeners below hard-code children 0, 1 and 2.
     */
    public static String[] tabTitle = {"消息", "病友圈", "通讯录"};
    private LayoutInflater mInflater;
    private SyncHorizontalScrollView mSyncHScrollView;
    private RelativeLayout mTabNavRl;
    private RadioGroup rg_nav_content;
    private ImageView iv_nav_indicator;
    private ImageView iv_nav_left;
    private ImageView iv_nav_right;
    private ViewPager mViewPager;
    private TabFragmentPagerAdapter mAdapter;
    private ImageView mTopSearchIv;
    private TextView mDynamicCreateBtn;
    private View mTopLineView;

    /**
     * Static, so it is shared by every instance; the tab click listeners and refresh read it to
     * know which page is showing.
     */
    public static int currentPos = 0;

    /**
     * ViewPager切换页面的时候Tab页指示器滚动距离
     */
    private int currentIndicatorLeft = 0;
    private int indicatorWidth;

    /**
     * These start as the new instances made in onCreateView and are re-pointed by the adapter's
     * instantiateItem to the fragments actually attached.
     */
    ChatMessageFragment fragmentLeft;
    ChatDynamicFragment fragmentMid;
    FriendFragment fragmentRight;
    private Fragment[] childFragments;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentLeft = new ChatMessageFragment();
        fragmentMid = new ChatDynamicFragment();
        fragmentRight = new FriendFragment();
        childFragments = new Fragment[]{fragmentLeft,fragmentMid,fragmentRight};
        View rootView = inflater.inflate(R.layout.tabmain_chat, container, false);
        mTabNavRl = (RelativeLayout) rootView.findViewById(R.id.rl_nav);
        mSyncHScrollView = (SyncHorizontalScrollView) rootView.findViewById(R.id.hsv_nav_view);
        rg_nav_content = (RadioGroup) rootView.findViewById(R.id.rg_nav_content);
        iv_nav_indicator = (ImageView) rootView.findViewById(R.id.iv_nav_indicator);
        iv_nav_left = (ImageView) rootView.findViewById(R.id.iv_nav_left);
        iv_nav_right = (ImageView) rootView.findViewById(R.id.iv_nav_right);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager_nav_content);

        mTopSearchIv = (ImageView) rootView.findViewById(R.id.chat_search_iv);
        mDynamicCreateBtn = (TextView) rootView.findViewById(R.id.dynamic_create_btn);

        mTopLineView = rootView.findViewById(R.id.chat_line_view);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first: its performClick on tab 0 checks that button while the group
        // has no change listener yet, so the first selection neither animates the indicator nor
        // moves the pager.
        initView();
        setListener();
    }

    private void initView() {
        //设置Tab标题栏指示器的宽
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // E.g. a 1080-pixel-wide screen gives 360 per tab; each radio button gets the same width,
        // so the indicator spans exactly one tab.
        indicatorWidth = dm.widthPixels / tabTitle.length;
        ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
        cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽
        iv_nav_indicator.setLayoutParams(cursor_Params);
        mSyncHScrollView.setSomeParam(mTabNavRl, iv_nav_left, iv_nav_right, getActivity());
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initNavigationHSV();
        mAdapter = new TabFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        ((RadioButton) rg_nav_content.getChildAt(0)).performClick();
        currentPos = 0;
    }

    private void initNavigationHSV() {
        rg_nav_content.removeAllViews();
        for (int i = 0; i < tabTitle.length; i++) {
            RadioButton rb = (RadioButton) mInflater.inflate(
                    R.layout.nav_radiogroup_item, null);
            // Ids equal the index, so checkedId doubles as child index and page number in the
            // group listener.
            rb.setId(i);
            rb.setText(tabTitle[i]);
            rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            rg_nav_content.addView(rb);
        }

        // A click listener does not stop the RadioButton from checking itself; this only adds
        // scroll-to-top when the tab already shown is tapped again. Tab 2 gets no such handler.
        rg_nav_content.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (currentPos == 0) {
                    fragmentLeft.scrollTop();
                }
            }
        });

        rg_nav_content.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (currentPos == 1) {
                    fragmentMid.scrollTop();
                }
            }
        });

        mDynamicCreateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The publish screen opens only when isTouristLogonMode returns false; request
                // code 100 is matched in onActivityResult.
                if(!BaseApplication.getInstance().isTouristLogonMode(getActivity(),"")){
                    Intent intent = new Intent(getActivity(), DynamicPublishActivity.class);
                    startActivityForResult(intent, 100);
                }
            }
        });

        mTopSearchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(!BaseApplication.getInstance().isTouristLogonMode(getActivity(),"")){
                    Intent intent = new Intent(getActivity(), SearchChatActivity.class);
                    startActivity(intent);
                }
            }
        });
    }


    private void setListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clicking the matching button routes a swipe through the group listener so the
                // indicator follows; that listener then calls setCurrentItem with the page already
                // shown.
                if (rg_nav_content != null && rg_nav_content.getChildCount() > position) {
                    ((RadioButton) rg_nav_content.getChildAt(position)).performClick();
                }
                // Set after performClick, so a tab click listener still sees the old page: swiping
                // from 0 to 1 leaves currentPos at 0 during tab 1's click, and no scrollTop fires.
                currentPos = position;
                // The publish button and its divider line show only on page 1.
                if (position != 1) {
                    mDynamicCreateBtn.setVisibility(View.GONE);
                    mTopLineView.setVisibility(View.GONE);
                } else {
                    mDynamicCreateBtn.setVisibility(View.VISIBLE);
                    mTopLineView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // getChildAt returns null for an id outside 0 to 2, and then nothing happens.
                if (rg_nav_content.getChildAt(checkedId) != null) {
                    // Runs from the last recorded left to the chosen button's left; with 360-pixel
                    // tabs, going from tab 0 to tab 1 moves 0 to 360 in 100 ms, and fill-after
                    // keeps the indicator there.
                    TranslateAnimation animation = new TranslateAnimation(
                            currentIndicatorLeft,
                            ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft(),
                            0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    // 执行位移动画
                    iv_nav_indicator.startAnimation(animation);
                    mViewPager.setCurrentItem(checkedId); // ViewPager 跟随一起 切换
                    // 记录当前 下标的距最左侧的 距离
                    currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft();
                    // Target is the chosen button's left for tab 2 and 0 otherwise, minus tab 2's
                    // left: with 360-pixel tabs that is 720 - 720 = 0 for tab 2 and -720 for tabs
                    // 0 and 1.
                    mSyncHScrollView.smoothScrollTo(
                            (checkedId > 1 ? ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft() : 0)
                                    - ((RadioButton) rg_nav_content.getChildAt(2)).getLeft(), 0);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // Expects a successful return to carry extras with a jsonStr string holding an
                    // object with a dynamic member; a null or empty string is skipped, and
                    // malformed JSON is only printed.
                    Bundle extras = data.getExtras();
                    String dynamicnJson = extras.getString("jsonStr");
                    LogUtil.log("i", "dynamicnJson=======>>>>>>>>>>>", "" + dynamicnJson);
                    if (dynamicnJson != null && !dynamicnJson.equals("")) {
                        DynamicJson json = new DynamicJson();
                        try {
                            DynamicData dynamic = json.paserDynamic(new JSONObject(dynamicnJson).optJSONObject("dynamic"));
                            // Only a non-null parse result reaches the page-1 fragment.
                            if (dynamic != null) {
                                fragmentMid.dynamicAddRefresh(dynamic);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    public void refresh() {
        // Only pages 0 and 2 are refreshed; on page 1 this does nothing.
        if (currentPos == 0) {
            if (fragmentLeft != null) {
                fragmentLeft.refresh();
            }
        } else if (currentPos == 2) {
            if (fragmentRight != null) {
                fragmentRight.refresh();
            }
        }

    }

    class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the manager holds no fragment for the position; the array index
            // matches the page.
            return childFragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment the manager already holds, such as one restored after
            // recreation, so the array and typed fields are updated to it and refresh, scrollTop
            // and dynamicAddRefresh reach the attached instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            childFragments[position] = fragment;
            if (position == 0) {
                fragmentLeft = (ChatMessageFragment) fragment;
            } else if (position == 1) {
                fragmentMid = (ChatDynamicFragment) fragment;
            } else if (position == 2) {
                fragmentRight = (FriendFragment) fragment;
            }
            return fragment;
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
}
