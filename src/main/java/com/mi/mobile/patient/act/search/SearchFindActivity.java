/*
 * Runs the home search screen, where one input box drives one of seven result fragments chosen by
 * mFilterType. 0 means all, and 3–8 mean case, literature, treatment plan, drug, expert and
 * hospital, matching the row ids search_3_rl to search_8_rl. Tapping a row sets the filter and
 * calls refreshSearchUI to swap in that fragment and its hint. The search button calls
 * searchEvent, which passes the typed text to the matching fragment. The click handler,
 * refreshSearchUI, searchEvent and onKeyDown all branch on mFilterType, so a new type needs a case
 * in each; back from a type returns to filter 0 and clears, and back at filter 0 closes the
 * screen.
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
import com.mi.mobile.patient.act.search.index.IndexSearchAllFindFragment;
import com.mi.mobile.patient.act.search.index.IndexSearchDocumentFragment;
import com.mi.mobile.patient.act.search.index.IndexSearchDragFragment;
import com.mi.mobile.patient.act.search.index.IndexSearchExpertFragment;
import com.mi.mobile.patient.act.search.index.IndexSearchHospitalFragment;
import com.mi.mobile.patient.act.search.index.IndexSearchSickcaseFragment;
import com.mi.mobile.patient.act.search.index.IndexSearchTreatFragment;

/**
 * @description 首页搜索
 */
public class SearchFindActivity extends BaseFragmentActivity {

    /**
     * Results container and target of every fragment replace; it is hidden at filter 0 until
     * searchEvent shows it.
     */
    private LinearLayout mSearchContentLL;
    private EditText mInputEt;
    private TextView mSearchTv; // 开始查询按钮
    private ImageView mClearIv; // 输入框的clear
    private ImageView mBackIv; // 返回图标按钮
    private RelativeLayout mSearchIntroRl; // 类型选择器容器

    private RelativeLayout mSearchSickcaseRl;// 病例
    private RelativeLayout mSearchDocRl;// 文献
    private RelativeLayout mSearchTreatRl;// 治疗方案
    private RelativeLayout mSearchDragRl;// 药品
    private RelativeLayout mSearchExpertRl;// 专家
    private RelativeLayout mSearchHospitalRl;// 医院

    /**
     * This class only ever sets 0 or 3–8. Only the back icon or back key restore 0, and clearEvent
     * leaves the value unchanged.
     */
    private int mFilterType = 0; // 筛选类型，默认为0，即搜索所有

    /**
     * Built once in findViews and reused, so each type's results persist across swaps until
     * clearEvent calls its clearData.
     */
    IndexSearchAllFindFragment fragmentAll;
    IndexSearchSickcaseFragment fragmentSickcase;// 病例
    IndexSearchDocumentFragment fragmentDoc;// 文献
    IndexSearchTreatFragment fragmentTreat;// 治疗方案
    IndexSearchDragFragment fragmentDrag;// 药品
    IndexSearchExpertFragment fragmentExpert;// 专家
    IndexSearchHospitalFragment fragmentHospital;// 医院

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before findViews so that its lookups find the inflated views.
        super.setContentView(R.layout.act_search_find);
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

        // The rows are bound to ids 3 through 8, the same numbers the click handler stores in
        // mFilterType.
        mSearchSickcaseRl = (RelativeLayout) findViewById(R.id.search_3_rl);
        mSearchDocRl = (RelativeLayout) findViewById(R.id.search_4_rl);
        mSearchTreatRl = (RelativeLayout) findViewById(R.id.search_5_rl);
        mSearchDragRl = (RelativeLayout) findViewById(R.id.search_6_rl);
        mSearchExpertRl = (RelativeLayout) findViewById(R.id.search_7_rl);
        mSearchHospitalRl = (RelativeLayout) findViewById(R.id.search_8_rl);

        fragmentAll = new IndexSearchAllFindFragment();
        fragmentSickcase = new IndexSearchSickcaseFragment();
        fragmentDoc = new IndexSearchDocumentFragment();
        fragmentTreat = new IndexSearchTreatFragment();
        fragmentDrag = new IndexSearchDragFragment();
        fragmentExpert = new IndexSearchExpertFragment();
        fragmentHospital = new IndexSearchHospitalFragment();
    }

    private void setViews() {
        mBackIv.setOnClickListener(onClick);
        mSearchSickcaseRl.setOnClickListener(onClick);
        mSearchDocRl.setOnClickListener(onClick);
        mSearchTreatRl.setOnClickListener(onClick);
        mSearchDragRl.setOnClickListener(onClick);
        mSearchExpertRl.setOnClickListener(onClick);
        mSearchHospitalRl.setOnClickListener(onClick);

        mSearchTv.setOnClickListener(onClick);
        mClearIv.setOnClickListener(onClick);
        // The first fragment shown is fragmentAll, matching the starting filter of 0.
        getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentAll).commit();

    }

    /**
     * Empties the input, hides the clear icon, clears the six typed fragments (not fragmentAll),
     * then redraws for the current filter. From the clear icon on filter 6 the drug fragment stays
     * shown, now empty; on the back path the filter is already 0, so the type list returns.
     */
    private void clearEvent() {
        mInputEt.setText("");
        mClearIv.setVisibility(View.GONE);
        fragmentSickcase.clearData();
        fragmentDoc.clearData();
        fragmentTreat.clearData();
        fragmentDrag.clearData();
        fragmentExpert.clearData();
        fragmentHospital.clearData();
        refreshSearchUI();
    }

    public View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.search_back_iv: {
                    // Must be reset before clearEvent, because its refreshSearchUI picks the
                    // screen from this value.
                    mFilterType = 0;
                    clearEvent();
                    break;
                }
                case R.id.search_clear_iv: {
                    clearEvent();
                    break;
                }
                case R.id.search_event_tv: {
                    // Hidden even at filter 0, so once a search runs the all-types fragment takes
                    // the type list's place.
                    mSearchIntroRl.setVisibility(View.GONE);
                    closeInputMethod(v);
                    searchEvent();
                    break;
                }
                case R.id.search_3_rl: {
                    // Picking a row only swaps the fragment and hint; searching waits for the
                    // search button.
                    mFilterType = 3;
                    refreshSearchUI();
                    break;
                }
                case R.id.search_4_rl: {
                    mFilterType = 4;
                    refreshSearchUI();
                    break;
                }
                case R.id.search_5_rl: {
                    mFilterType = 5;
                    refreshSearchUI();
                    break;
                }
                case R.id.search_6_rl: {
                    mFilterType = 6;
                    refreshSearchUI();
                    break;
                }
                case R.id.search_7_rl: {
                    mFilterType = 7;
                    refreshSearchUI();
                    break;
                }
                case R.id.search_8_rl: {
                    mFilterType = 8;
                    refreshSearchUI();
                    break;
                }
            }
        }
    };

    /**
     * 更新显示UI
     */
    private void refreshSearchUI() {
        // Case 0 shows the type list and hides the results and back icon; cases 3–8 do the reverse
        // and set that type's hint. Any other value, such as 1 or 2, matches no case and changes
        // nothing.
        switch (mFilterType) {
            case 0: {
                mSearchContentLL.setVisibility(View.GONE);
                mBackIv.setVisibility(View.GONE);
                mSearchIntroRl.setVisibility(View.VISIBLE);
                mInputEt.setHint(resourceString(R.string.index_search_hint_all));
                // commit() queues the swap, so it is applied on a later main-thread pass, not
                // inside this call.
                getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentAll).commit();
                break;
            }
            case 3: {
                mSearchContentLL.setVisibility(View.VISIBLE);
                mBackIv.setVisibility(View.VISIBLE);
                mSearchIntroRl.setVisibility(View.GONE);
                mInputEt.setHint(resourceString(R.string.index_search_hint_sickcase));
                getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentSickcase).commit();
                break;
            }
            case 4: {
                mSearchContentLL.setVisibility(View.VISIBLE);
                mBackIv.setVisibility(View.VISIBLE);
                mSearchIntroRl.setVisibility(View.GONE);
                mInputEt.setHint(resourceString(R.string.index_search_hint_doc));
                getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentDoc).commit();

                break;
            }
            case 5: {
                mSearchContentLL.setVisibility(View.VISIBLE);
                mBackIv.setVisibility(View.VISIBLE);
                mSearchIntroRl.setVisibility(View.GONE);
                mInputEt.setHint(resourceString(R.string.index_search_hint_treat));
                getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentTreat).commit();
                break;
            }

            case 6: {
                mSearchContentLL.setVisibility(View.VISIBLE);
                mBackIv.setVisibility(View.VISIBLE);
                mSearchIntroRl.setVisibility(View.GONE);
                mInputEt.setHint(resourceString(R.string.index_search_hint_drag));
                getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentDrag).commit();
                break;
            }
            case 7: {
                mSearchContentLL.setVisibility(View.VISIBLE);
                mBackIv.setVisibility(View.VISIBLE);
                mSearchIntroRl.setVisibility(View.GONE);
                mInputEt.setHint(resourceString(R.string.index_search_hint_expert));
                getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentExpert).commit();
                break;
            }

            case 8: {
                mSearchContentLL.setVisibility(View.VISIBLE);
                mBackIv.setVisibility(View.VISIBLE);
                mSearchIntroRl.setVisibility(View.GONE);
                mInputEt.setHint(resourceString(R.string.index_search_hint_hospital));
                getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentHospital).commit();
                break;
            }
        }
    }

    /**
     * 查询事件
     */
    private void searchEvent() {
        // Makes the clear icon and results visible, then reads the box; empty input is passed on
        // as an empty string.
        mClearIv.setVisibility(View.VISIBLE);
        mSearchContentLL.setVisibility(View.VISIBLE);
        String inputStr = mInputEt.getText().toString();
        // Sends the text to one fragment chosen by filter. For example, filter 7 with input abc
        // calls fragmentExpert.searchData("abc"); a filter outside 0 and 3–8 sends nothing.
        switch (mFilterType) {
            case 0: {
                fragmentAll.searchData(inputStr);
                break;
            }
            case 3: {
                fragmentSickcase.searchData(inputStr);
                break;
            }
            case 4: {
                fragmentDoc.searchData(inputStr);
                break;
            }
            case 5: {
                fragmentTreat.searchData(inputStr);
                break;
            }
            case 6: {
                fragmentDrag.searchData(inputStr);
                break;
            }
            case 7: {
                fragmentExpert.searchData(inputStr);
                break;
            }
            case 8: {
                fragmentHospital.searchData(inputStr);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: on a type it acts like the back icon, and at filter 0
        // it finishes the activity. Other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFilterType != 0) {
                mFilterType = 0;
                clearEvent();
            } else {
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
