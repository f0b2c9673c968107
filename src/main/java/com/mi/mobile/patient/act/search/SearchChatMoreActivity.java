/*
 * Shows the results of one chat search type, chosen by the "type" intent extra (1 friend, 2 group,
 * 3 room, 4 dynamic, default 1), for the "keyword" extra. setViews builds only that type's
 * fragment, places it in the content container, asks it to search straight away and titles the
 * navbar with the type's hint text. The navbar back button finishes the screen.
 */
package com.mi.mobile.patient.act.search;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mi.mobile.patient.BaseFragmentActivity;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.search.chat.SearchChatDynamicFragment;
import com.mi.mobile.patient.act.search.chat.SearchChatFriendFragment;
import com.mi.mobile.patient.act.search.chat.SearchChatGroupFragment;
import com.mi.mobile.patient.act.search.chat.SearchChatRoomFragment;

/**
 * 更多搜索结果-画面
 */
public class SearchChatMoreActivity extends BaseFragmentActivity {
    private Button mTopBackBtn;
    private TextView mTopTitleTv;
    /**
     * A value outside 1–4 matches no case in setViews, so no fragment is added and the title stays
     * the friend hint.
     */
    private int mType = 1;
    /**
     * getStringExtra returns null when the extra is absent, so this empty default does not survive
     * a missing keyword.
     */
    private String keyword = "";

    SearchChatFriendFragment fragmentFriend;
    SearchChatGroupFragment fragmentGroup;
    SearchChatRoomFragment fragmentRoom;
    SearchChatDynamicFragment fragmentDynamic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_chat_more);
        // Both extras are read before setViews, because setViews uses them.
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
        String title = resourceString(R.string.chat_search_hint_friend);
        switch (mType) {
            case 1: {
                title = resourceString(R.string.chat_search_hint_friend);
                fragmentFriend = new SearchChatFriendFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentFriend).commit();
                // commit() only queues the transaction, so searchData reaches the fragment object
                // before the manager has attached it.
                fragmentFriend.searchData(keyword);
                break;
            }
            case 2: {
                title = resourceString(R.string.chat_search_hint_group);
                fragmentGroup = new SearchChatGroupFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentGroup).commit();
                fragmentGroup.searchData(keyword);

                break;
            }
            case 3: {
                title = resourceString(R.string.chat_search_hint_room);
                fragmentRoom = new SearchChatRoomFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentRoom).commit();
                fragmentRoom.searchData(keyword);

                break;
            }

            case 4: {
                title = resourceString(R.string.chat_search_hint_dynamic);
                fragmentDynamic = new SearchChatDynamicFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.search_signal_content_ll, fragmentDynamic).commit();
                fragmentDynamic.searchData(keyword);

                break;
            }

        }
        mTopTitleTv.setText(title);
    }

    /**
     * Only the navbar back button is registered with this listener, so it handles just that id.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_navbar_back_btn: {
                    finish();
                    break;
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
