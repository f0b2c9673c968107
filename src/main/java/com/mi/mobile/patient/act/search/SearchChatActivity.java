/*
 * Runs a chat search screen in which one input box drives one of five result fragments, chosen by
 * the integer mFilterType (0 all, 1 friend, 2 group, 3 room, 4 dynamic). Tapping a type row sets
 * the filter and calls refreshSearchUI, which swaps that type's fragment into the content
 * container and changes the hint. Tapping the search button calls searchEvent, which hands the
 * typed text to the fragment for the current filter. The click handler, refreshSearchUI,
 * searchEvent and onKeyDown all branch on mFilterType, so a new type needs a matching case in
 * each; back from a type returns to filter 0, and back at filter 0 closes the screen.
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
import com.mi.mobile.patient.act.search.chat.SearchChatAllFragment;
import com.mi.mobile.patient.act.search.chat.SearchChatDynamicFragment;
import com.mi.mobile.patient.act.search.chat.SearchChatFriendFragment;
import com.mi.mobile.patient.act.search.chat.SearchChatGroupFragment;
import com.mi.mobile.patient.act.search.chat.SearchChatRoomFragment;

public class SearchChatActivity extends BaseFragmentActivity {
    /**
     * Container for the results. Its id is also the target of every fragment replace, and
     * refreshSearchUI hides it at filter 0 until searchEvent shows it again.
     */
    private LinearLayout mSearchContentLL;
    private EditText mInputEt;
    private TextView mSearchTv; // 开始查询按钮
    private ImageView mClearIv; // 输入框的clear
    private ImageView mBackIv; // 返回图片按钮
    private TextView mResultNumTv; // 搜索到的结果数量
    private RelativeLayout mSearchIntroRl; // 类型选择器容器

    private RelativeLayout mSearchFriendRl; // 选择搜索好友条目
    private RelativeLayout mSearchGroupRl; // 选择搜索群聊天条目
    private RelativeLayout mSearchRoomRl; // 选择搜索讨论组条目
    private RelativeLayout mSearchDynamicRl; // 选择搜索个人动态条目

    /**
     * The type rows set this only to 1–4, and only the back icon or back key set it back to 0.
     * clearEvent keeps whatever value it finds, so clearing while on a type stays on that type.
     */
    private int mFilterType = 0; // 筛选类型，默认为0，即搜索所有

    /**
     * The five fragments are built once in findViews and then reused. Replace always puts back the
     * same instance, so a type's results stay until clearEvent calls its clearData.
     */
    SearchChatAllFragment fragmentAll;
    SearchChatFriendFragment fragmentFriend;
    SearchChatGroupFragment fragmentGroup;
    SearchChatRoomFragment fragmentRoom;
    SearchChatDynamicFragment fragmentDynamic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, whose findViewById lookups would otherwise
        // return null.
        super.setContentView(R.layout.act_search_chat);
        findViews();
        setViews();
    }

    private void findViews() {
        mSearchContentLL = (LinearLayout) findViewById(R.id.search_signal_content_ll);
        mInputEt = (EditText) findViewById(R.id.search_input_et);
        mSearchTv = (TextView) findViewById(R.id.search_event_tv);
        mClearIv = (ImageView) findViewById(R.id.search_clear_iv);
        mResultNumTv = (TextView) findViewById(R.id.search_result_num_tv);
        mBackIv = (ImageView) findViewById(R.id.search_back_iv);
        mSearchIntroRl = (RelativeLayout) findViewById(R.id.search_intro_rl);

        mSearchFriendRl = (RelativeLayout) findViewById(R.id.search_1_rl);
        mSearchGroupRl = (RelativeLayout) findViewById(R.id.search_2_rl);
        mSearchRoomRl = (RelativeLayout) findViewById(R.id.search_3_rl);
        mSearchDynamicRl = (RelativeLayout) findViewById(R.id.search_4_rl);

        fragmentAll = new SearchChatAllFragment();
        fragmentFriend = new SearchChatFriendFragment();
        fragmentGroup = new SearchChatGroupFragment();
        fragmentRoom = new SearchChatRoomFragment();
        fragmentDynamic = new SearchChatDynamicFragment();
    }

    private void setViews() {
        mBackIv.setOnClickListener(onClick);
        mSearchFriendRl.setOnClickListener(onClick);
        mSearchGroupRl.setOnClickListener(onClick);
        mSearchRoomRl.setOnClickListener(onClick);
        mSearchDynamicRl.setOnClickListener(onClick);
        mSearchTv.setOnClickListener(onClick);
        mClearIv.setOnClickListener(onClick);
        // Starts on fragmentAll to match the initial filter of 0.
        getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentAll).commit();
    }

    /**
     * Empties the input, hides the clear icon, calls clearData on the four typed fragments (not
     * fragmentAll), then redraws for the current filter. With filter 2 the group fragment stays
     * shown, now empty; when the back path has already set the filter to 0, the type list comes
     * back instead.
     */
    private void clearEvent() {
        mInputEt.setText("");
        mClearIv.setVisibility(View.GONE);
        fragmentFriend.clearData();
        fragmentGroup.clearData();
        fragmentRoom.clearData();
        fragmentDynamic.clearData();
        refreshSearchUI();
    }

    public View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.search_back_iv: {
                    // Reset before clearEvent, because clearEvent's refreshSearchUI reads the
                    // filter to decide which screen to show.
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
                    // the place of the type list.
                    mSearchIntroRl.setVisibility(View.GONE);
                    closeInputMethod(v);
                    searchEvent();
                    break;
                }
                case R.id.search_1_rl: {
                    // Choosing a type only switches the fragment and hint; no search runs until
                    // the search button is pressed.
                    mFilterType = 1;
                    refreshSearchUI();
                    break;
                }
                case R.id.search_2_rl: {
                    mFilterType = 2;
                    refreshSearchUI();
                    break;
                }
                case R.id.search_3_rl: {
                    mFilterType = 3;
                    refreshSearchUI();
                    break;
                }

                case R.id.search_4_rl: {
                    mFilterType = 4;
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
        // Case 0 hides the results and back icon and shows the type list; cases 1–4 do the reverse
        // and set that type's hint. A value outside 0–4 matches no case and leaves the screen as
        // it is.
        switch (mFilterType) {
            case 0: {
                mSearchContentLL.setVisibility(View.GONE);
                mBackIv.setVisibility(View.GONE);
                mSearchIntroRl.setVisibility(View.VISIBLE);
                mInputEt.setHint(resourceString(R.string.chat_search_hint_all));
                // commit() queues the transaction, so the swap takes effect on a later pass of the
                // main thread rather than within this call.
                getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentAll).commit();

                break;
            }

            case 1: {
                mSearchContentLL.setVisibility(View.VISIBLE);
                mBackIv.setVisibility(View.VISIBLE);
                mSearchIntroRl.setVisibility(View.GONE);
                mInputEt.setHint(resourceString(R.string.chat_search_hint_friend));
                getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentFriend).commit();
                break;
            }
            case 2: {
                mSearchContentLL.setVisibility(View.VISIBLE);
                mBackIv.setVisibility(View.VISIBLE);
                mSearchIntroRl.setVisibility(View.GONE);
                mInputEt.setHint(resourceString(R.string.chat_search_hint_group));
                getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentGroup).commit();
                break;
            }
            case 3: {
                mSearchContentLL.setVisibility(View.VISIBLE);
                mBackIv.setVisibility(View.VISIBLE);
                mSearchIntroRl.setVisibility(View.GONE);
                mInputEt.setHint(resourceString(R.string.chat_search_hint_room));
                getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentRoom).commit();

                break;
            }

            case 4: {
                mSearchContentLL.setVisibility(View.VISIBLE);
                mBackIv.setVisibility(View.VISIBLE);
                mSearchIntroRl.setVisibility(View.GONE);
                mInputEt.setHint(resourceString(R.string.chat_search_hint_dynamic));
                getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentDynamic).commit();
                break;
            }
        }
    }

    /**
     * 查询事件
     */
    private void searchEvent() {
        // Shows the clear icon and results, then passes the text to one fragment chosen by filter;
        // an empty box is sent as an empty string, not null. For example, filter 3 with input abc
        // calls fragmentRoom.searchData("abc").
        mClearIv.setVisibility(View.VISIBLE);
        mSearchContentLL.setVisibility(View.VISIBLE);
        String inputStr = mInputEt.getText().toString();
        switch (mFilterType) {
            case 0: {
                fragmentAll.searchData(inputStr);
                break;
            }
            case 1: {
                fragmentFriend.searchData(inputStr);
                break;
            }
            case 2: {
                fragmentGroup.searchData(inputStr);
                break;
            }
            case 3: {
                fragmentRoom.searchData(inputStr);
                break;
            }

            case 4: {
                fragmentDynamic.searchData(inputStr);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here: on a type it returns to filter 0 like the back
        // icon, and at filter 0 it finishes the activity. Other keys go to the base class.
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
