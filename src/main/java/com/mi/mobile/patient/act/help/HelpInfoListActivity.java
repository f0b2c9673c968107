/*
 * Shows a pull-to-refresh list of help posts fetched through HelpApi, with keyword search, tag and
 * case filters picked in a popup, and a reply bar with an emoticon pager that posts replies
 * through ReplyApi. onCreate finds and wires the views, then the reload paths (pull-down, search
 * icon, filter confirm, double-tap on the top bar, return from the create screen) each start
 * InfoGetAsyncTask, which replaces or appends to mData4Show, the list handed to
 * HelpInfoListAdapter. Filter choices live in the tag and case selection fields and are read by
 * the next fetch. InfoReplyPostAsyncTask updates the replied post in place and moves adopted
 * replies to the front.
 */
package com.mi.mobile.patient.act.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.api.HelpApi;
import com.mi.mobile.patient.api.ReplyApi;
import com.mi.mobile.patient.data.CircleData;
import com.mi.mobile.patient.data.CodeCfgData;
import com.mi.mobile.patient.data.HelpInfoData;
import com.mi.mobile.patient.data.ReplyData;
import com.mi.mobile.patient.fragments.adapter.ExpressionAdapter;
import com.mi.mobile.patient.fragments.adapter.ExpressionPagerAdapter;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.utils.DensityUtil;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.view.xlistview.XListView;
import com.mi.mobile.patient.widget.CustomListView;
import com.mi.mobile.patient.widget.LinearLayoutExt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 帮助信息列表界面
 */
public class HelpInfoListActivity extends BaseActivity implements XListView.IXListViewListener {

    private LinearLayoutExt mTopBarLL;
    private TextView mTopTitleTv;
    private Button mTopBackBtn;
    private TextView mTopRightTv;
    private Context mContext;
    private XListView mInfoXLv;
    /**
     * Backing list of the list view; the same reference is given to the adapter in setViews, so
     * each change here is followed by notifyDataSetChanged to show it.
     */
    private List<HelpInfoData> mData4Show = new ArrayList<HelpInfoData>();
    private HelpInfoListAdapter mAdapter;
    private RelativeLayout mEmptyContentRL;
    private TextView mEmptyContentTv;
    private InputMethodManager manager;
    private LinearLayout mBottomReplyLL;
    private PasteEditText mEditTextContent;
    private Button buttonSend;
    private LinearLayout emojiIconContainer;
    private ImageView iv_emoticons_normal;
    private ImageView iv_emoticons_checked;
    private ViewPager expressionViewpager;
    /**
     * Emoticon names ee_1 to ee_35 built in initData; must be set before getGridChildView slices
     * it into pages.
     */
    private List<String> reslist;
    private LinearLayout searchHelpRl;
    private EditText mInputEt;
    private ImageView mSearchIv;
    private String msearchCondition;
    private ImageView mSearchConditionIv;

    private PopupWindow mTagSelectWindow;
    private TagViewSearchAdapter mTagSearchAdapter;
    /**
     * Captured from the application-wide lists when the activity is constructed, so the popup
     * shows the tags and cases present at that moment.
     */
    private List<CodeCfgData> tagList = BaseApplication.mCodeCfgDataList;
    /**
     * Index of the chosen tag in the popup, or -1 for none; paired with tagSelectedValue, which is
     * null when nothing is chosen.
     */
    private int tagSelected = -1;
    private String tagSelectedValue;
    private SickcaseViewAdapter mSickcaseAdapter;
    private List<CircleData> sikcaseList = BaseApplication.loginUserInfo.getCircleData();
    /**
     * Index of the chosen case in the popup, or -1 for none; sickcaseSelectedValue holds the
     * chosen circle name, or null.
     */
    private int sickcaseSelected = -1;
    private String sickcaseSelectedValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_helpinfo);
        mContext = this;
        // findViews must run before setViews, because setViews and initData call methods on the
        // found views.
        findViews();
        setViews();
        // Initial load: no last id, mode 0 (replace the list) and an empty keyword, so only the
        // current filter fields narrow it.
        new InfoGetAsyncTask().execute("", "0", "");
    }

    private void initData() {
        // Reslist must be filled before the two grid pages are built, since getGridChildView reads
        // it.
        reslist = getExpressionRes(35);
        List<View> views = new ArrayList<View>();
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        views.add(gv1);
        views.add(gv2);
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
        // The input manager is stored here and used by hideKeyboard, so hideKeyboard only works
        // after initData has run.
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    private void findViews() {
        mTopBarLL = (LinearLayoutExt) findViewById(R.id.common_navbar_ext_ll);
        mTopTitleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
        mTopBackBtn = (Button) findViewById(R.id.common_navbar_back_btn);
        mTopRightTv = (TextView) findViewById(R.id.common_navbar_right_tv);

        mInfoXLv = (XListView) findViewById(R.id.helpinfo_mlv);

        mEmptyContentRL = (RelativeLayout) findViewById(R.id.common_empty_rl);
        mEmptyContentTv = (TextView) findViewById(R.id.common_empty_tv);

        mBottomReplyLL = (LinearLayout) findViewById(R.id.helpinfo_bottom_reply_ll);
        mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
        buttonSend = (Button) findViewById(R.id.btn_send);
        emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
        expressionViewpager = (ViewPager) findViewById(R.id.vPager);

        searchHelpRl = (LinearLayout) findViewById(R.id.search_help_rl);
        mInputEt = (EditText) findViewById(R.id.search_help_et);
        mSearchIv = (ImageView) findViewById(R.id.search_help_iv);
        mSearchConditionIv = (ImageView) findViewById(R.id.search_help_condition_iv);

    }


    private void setViews() {

        // Double-tapping the top bar runs onTouch, which scrolls to the top and reloads.
        mTopBarLL.setTouchListener(onTouch);
        mTopTitleTv.setText(resourceString(R.string.info_help_title));
        mTopBackBtn.setOnClickListener(onClick);
        mTopRightTv.setVisibility(View.VISIBLE);
        mTopRightTv.setText(resourceString(R.string.tabmain_item_help));
        mTopRightTv.setBackgroundResource(R.drawable.nav_btn_bg);
        mTopRightTv.setOnClickListener(onClick);

        // Pull-up loading starts disabled; InfoGetAsyncTask turns it on only when the API reports
        // a next page.
        mInfoXLv.setPullLoadEnable(false);
        mInfoXLv.setPullRefreshEnable(true);
        mInfoXLv.setXListViewListener(this);
        // The adapter also receives the reply bar and its edit text.
        mAdapter = new HelpInfoListAdapter(this, mData4Show, mBottomReplyLL, mEditTextContent);
        mInfoXLv.setAdapter(mAdapter);

        // Called after findViews has set expressionViewpager, which initData fills with the two
        // emoticon pages.
        initData();
        buttonSend.setOnClickListener(onClick);
        iv_emoticons_normal.setOnClickListener(onClick);
        iv_emoticons_checked.setOnClickListener(onClick);
        mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        // Tapping the text box switches from the emoticon panel back to text entry by hiding the
        // panel and restoring the normal icon.
        mEditTextContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                iv_emoticons_checked.setVisibility(View.INVISIBLE);
                emojiIconContainer.setVisibility(View.GONE);
            }
        });
        mEditTextContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Any touch on the window hides the keyboard, reply bar and emoticon panel; returning
        // false lets the touch continue to its normal handling.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                mBottomReplyLL.setVisibility(View.GONE);
                emojiIconContainer.setVisibility(View.GONE);
                return false;
            }
        });
        // Same as the window listener, but for touches on the list itself; returning false keeps
        // list scrolling and item clicks working.
        mInfoXLv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                mBottomReplyLL.setVisibility(View.GONE);
                emojiIconContainer.setVisibility(View.GONE);
                return false;
            }
        });

        searchHelpRl.setVisibility(View.VISIBLE);
        mSearchIv.setOnClickListener(onClick);
        mSearchConditionIv.setOnClickListener(onClick);
    }

    /**
     * 停止刷新、停止加载动作
     */
    private void onLoad() {
        // Ends both the pull-down and pull-up indicators, since the same task serves both, and
        // stamps the refresh time; called after every fetch, successful or not.
        mInfoXLv.stopRefresh();
        mInfoXLv.stopLoadMore();
        mInfoXLv.setRefreshTime(MSDateUtil.getCurrentDate());
    }

    /**
     * 下拉刷新：开启异步请求，重新获取数据并刷新界面
     */
    @Override
    public void onRefresh() {
        // An empty search box gives an empty keyword, so pull-down keeps the current search text
        // and filters while reloading from the start.
        String keyword = "";
        String inputText = mInputEt.getText().toString();
        if (inputText != null && !"".equals(inputText)) {
            keyword = inputText;
        }
        new InfoGetAsyncTask().execute("", "0", keyword);
    }

    /**
     * 上拉加载更多：开启异步请求更多数据并刷新界面
     */
    @Override
    public void onLoadMore() {
        String keyword = "";
        String inputText = mInputEt.getText().toString();
        if (inputText != null && !"".equals(inputText)) {
            keyword = inputText;
        }
        // Passes the remote id of the last shown post as the paging cursor with mode 2, so the
        // result is appended; pull-up is only enabled after a fetch reported a next page.
        new InfoGetAsyncTask().execute(mData4Show.get(mData4Show.size() - 1).getRemoteId(), "2", keyword);
    }

    /**
     * 根据该回复的remoteid获取回复所在帖子的position
     *
     * @param remoteId
     * @return
     */
    private int getReplyPosition(String remoteId) {
        // Linear search by remote id; if no post matches, or a post's id is null, the method falls
        // back to position 0.
        int position = 0;
        for (int i = 0; i < mData4Show.size(); i++) {
            if (mData4Show.get(i).getRemoteId() != null && mData4Show.get(i).getRemoteId().equals(remoteId)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * 刷新ListView
     */
    private void refreshListView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // With no posts the shared empty-content panel and tip text are shown in place of the
        // list.
        if (mData4Show.size() == 0) {
            mEmptyContentRL.setVisibility(View.VISIBLE);
            mEmptyContentTv.setText(resourceString(R.string.content_empty_tips));
        } else {
            mEmptyContentRL.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stops the shared application media player when leaving the screen; any exception is
            // caught and printed so pausing cannot fail because of it.
            if (BaseApplication.getMediaPlayer().isPlaying()) {
                BaseApplication.getMediaPlayer().stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared list before stopping playback and requesting garbage collection.
        mData4Show.clear();
        try {
            if (BaseApplication.getMediaPlayer().isPlaying()) {
                BaseApplication.getMediaPlayer().stop();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_emoticons_normal: // 点击显示表情框
                    iv_emoticons_normal.setVisibility(View.INVISIBLE);
                    iv_emoticons_checked.setVisibility(View.VISIBLE);
                    emojiIconContainer.setVisibility(View.VISIBLE);
                    hideKeyboard();
                    break;
                case R.id.iv_emoticons_checked:  // 点击隐藏表情框
                    iv_emoticons_normal.setVisibility(View.VISIBLE);
                    iv_emoticons_checked.setVisibility(View.INVISIBLE);
                    emojiIconContainer.setVisibility(View.GONE);
                    break;
                case R.id.btn_send:
                    // Send only proceeds when isTouristLogonMode returns false; an empty box gives
                    // a toast instead of a request.
                    if (!BaseApplication.getInstance().isTouristLogonMode(HelpInfoListActivity.this, "")) {
                        String content = mEditTextContent.getText().toString();
                        if (content != null && !content.equals("")) {
                            // The target post id and the reply-to user id come from state held by
                            // the adapter, not from this activity.
                            String remoteId = mAdapter.getInfoRemoteId();
                            String userId = mAdapter.getReplyUserId();
                            new InfoReplyPostAsyncTask().execute(remoteId, userId, content);
                        } else {
                            Toast.makeText(BaseApplication.getInstance(), "内容不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.common_navbar_back_btn:
                    finish();
                    break;
                case R.id.search_help_iv:
                    // Searches with the box text as is, so an empty box reloads without a keyword;
                    // mode 0 replaces the list.
                    String inputText = mInputEt.getText().toString();
                    closeInputMethod(v);
                    new InfoGetAsyncTask().execute("", "0", inputText==null?"":inputText);
                    break;
                case R.id.search_help_condition_iv:
                    // Opens the filter popup below the search bar; the choices made there apply on
                    // the next fetch started by its confirm or reset buttons.
                    showSearchConditionWindow();
                    closeInputMethod(v);
                    break;
                case R.id.common_navbar_right_tv://点击跳转来求助界面
                    if (!BaseApplication.getInstance().isTouristLogonMode(HelpInfoListActivity.this, "")) {
                        // Request code 100 is matched in onActivityResult to reload the list after
                        // the create screen closes.
                        Intent intent = new Intent(HelpInfoListActivity.this, HelpCreateActivity.class);
                        startActivityForResult(intent, 100);
                    }
                    break;
            }
        }
    };

    private LinearLayoutExt.TouchListener onTouch = new LinearLayoutExt.TouchListener() {

        @Override
        public void onDoubleClickListner() {
            // Scrolls to the first row only when there is one, then reloads from the start with
            // the current keyword.
            if (mData4Show.size() > 0) {
                mInfoXLv.setSelection(0);
            }

            String keyword = "";
            String inputText = mInputEt.getText().toString();
            if (inputText != null && !"".equals(inputText)) {
                keyword = inputText;
            }
            new InfoGetAsyncTask().execute("", "0", keyword);
        }
    };

    /**
     * Builds one emoticon grid page: page 1 holds reslist[0..19] (ee_1 to ee_20) plus the delete
     * key, 21 cells; page 2 holds reslist[20..34] (ee_21 to ee_35) plus the delete key, 16 cells.
     */
    private View getGridChildView(int i) {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (i == 1) {
            List<String> list1 = reslist.subList(0, 20);
            list.addAll(list1);
        } else if (i == 2) {
            list.addAll(reslist.subList(20, reslist.size()));
        }
        // The last cell of each page is the delete key, recognised by its name in the click
        // handler.
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell value is an emoticon name such as ee_3, or the delete key name.
                String filename = (String) expressionAdapter.getItem(position);
                try {
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class clz = Class.forName("com.mi.mobile.patient.hxutils.SmileUtils");
                        Field field = clz.getField(filename);
                        mEditTextContent.append(SmileUtils.getSmiledText(HelpInfoListActivity.this,
                                (String) field.get(null)));
                    } else { // 删除文字或者表情
                        if (!TextUtils.isEmpty(mEditTextContent.getText())) {

                            // Delete acts on the text before the cursor; at cursor 0 nothing is
                            // removed.
                            int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
                            if (selectionStart > 0) {
                                String body = mEditTextContent.getText().toString();
                                String tempStr = body.substring(0, selectionStart);
                                // Example: text ab[k] with [k] a SmileUtils key and cursor at 5
                                // gives i = 2, cs = [k], and chars 2 to 5 are removed as one
                                // emoticon; if cs is not a key, or there is no [ before the
                                // cursor, only the char at 4 is removed.
                                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i, selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                        mEditTextContent.getEditableText().delete(i, selectionStart);
                                    else
                                        mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                } else {
                                    mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return view;
    }

    public List<String> getExpressionRes(int getSum) {
        List<String> reslist = new ArrayList<String>();
        // Names run from 1 to getSum inclusive, e.g. getSum 35 gives ee_1 to ee_35.
        for (int x = 1; x <= getSum; x++) {
            String filename = "ee_" + x;

            reslist.add(filename);

        }
        return reslist;

    }

    private class InfoGetAsyncTask extends AsyncTask<String, String, String> {

        HelpApi infoApi = new HelpApi();
        int refreshType = 0; // 刷新方式，0、1：重新加载，2：上拉加载

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks the top bar as loading and shows a blocking dialog; both are undone in
            // onPostExecute.
            mTopBarLL.setLoading(true);
            showDialog(resourceString(R.string.tips_loading));
        }

        @Override
        protected String doInBackground(String... params) {
            String lastId = params[0];//当前最后一条数据的ID
            // Params are: last post id as the paging cursor, the mode as a number string, and the
            // keyword.
            refreshType = Integer.valueOf(params[1]);
            String keyword = params[2]; //搜索关键字
            // The tag and case filters are read from the activity fields when the request runs, so
            // a filter changed in the popup applies to the next fetch.
            return infoApi.helpInfoGet("" + lastId, keyword, tagSelectedValue, sickcaseSelectedValue);
        }

        @Override
        protected void onPostExecute(String result) {
            dismissDialog();
            onLoad();
            mTopBarLL.setLoading(false);
            // Success is signalled by this exact string; any other result is shown as a toast and
            // the list is left unchanged.
            if (result.equals("Request Success")) {//是否成功请求数据
                switch (refreshType) {
                    case 0:
                    case 1:
                        // Modes 0 and 1 replace the shown posts; mode 2 keeps them and appends the
                        // new page.
                        mData4Show.clear();//清空当前数据
                        break;
                    case 2:
                        break;
                    default:
                        break;
                }
                List<HelpInfoData> list = infoApi.getInfoList();// 获取返回的数据
                for (int i = 0; i < list.size(); i++) {
                    mData4Show.add(list.get(i));
                }
                // Pull-up is enabled only while the API reports another page, so onLoadMore is
                // only triggered after a successful fetch.
                if (infoApi.hasNextPage()) {
                    mInfoXLv.setPullLoadEnable(true);
                } else {
                    mInfoXLv.setPullLoadEnable(false);
                }
                refreshListView();
            } else {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }

    }

    // 回复操作
    private class InfoReplyPostAsyncTask extends AsyncTask<String, String, String> {

        ReplyApi replyApi = new ReplyApi();
        String remoteId;
        String userId;
        String content;
        /**
         * Index of the replied post in mData4Show, found in doInBackground from the post id.
         */
        int pos = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(resourceString(R.string.tips_loading));
        }

        @Override
        protected String doInBackground(String... params) {
            remoteId = params[0];
            userId = params[1];
            content = params[2];
            pos = getReplyPosition(remoteId);
            // The reply is posted with the post id, the text, a fixed type value 3 and the
            // reply-to user id.
            return replyApi.replyPost(remoteId, content, 3, userId);
        }

        @Override
        protected void onPostExecute(String result) {
            dismissDialog();
            if (result.equals("Request Success")) {
                ReplyData data = replyApi.getReplyData();
                // A returned reply bumps the post's reply count and is inserted at the head of its
                // reply list.
                if (data != null) {
                    mData4Show.get(pos).setReplyNum(mData4Show.get(pos).getReplyNum() + 1);
                    mData4Show.get(pos).getReplyList().add(0, data);

                }
                // Rebuilds the reply list with adopted replies first, each inserted at index 0;
                // e.g. [A, b, C] with A and C adopted becomes [C, A, b], so adopted replies
                // reverse order and a new non-adopted reply sits after them.
                List<ReplyData> tempRelpyDatas = mData4Show.get(pos).getReplyList();
                List<ReplyData> temp2 = new ArrayList<>();
                if (tempRelpyDatas != null && !tempRelpyDatas.isEmpty()) {
                    for (ReplyData replyData : tempRelpyDatas) {
                        if (replyData.getAdopted()) {
                            temp2.add(0, replyData);
                        } else {
                            temp2.add(replyData);
                        }
                    }
                    mData4Show.get(pos).getReplyList().clear();
                    mData4Show.get(pos).getReplyList().addAll(temp2);
                }
                // Clears the box and closes the reply bar and emoticon panel only on success, so
                // failed text stays for another try.
                mEditTextContent.setText("");

                hideKeyboard();
                mBottomReplyLL.setVisibility(View.GONE);
                emojiIconContainer.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();

                Toast.makeText(BaseApplication.getInstance(), "评论成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    private void hideKeyboard() {
        // Skips hiding when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN, and needs a
        // focused view to get the window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the whole list without a keyword when returning from the create screen,
        // regardless of resultCode.
        switch (requestCode) {
            case 100:// 发布求助后返回
                new InfoGetAsyncTask().execute("", "0", "");
                break;
        }
    }

    protected void showSearchConditionWindow() {
        // A new popup is built on each open, so the adapters are recreated from the current
        // selection indexes.
        mTagSelectWindow = new PopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTagSelectWindow.setAnimationStyle(R.style.custom_popupwindow_scale_style);
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.act_helpinfo_select, null, false);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.album_fade_in);//加载动画
        view.startAnimation(animation);
        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.help_tag_select_zone_main_layout);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.album_push_bottom_in_2));
        //---病例相关
        CustomListView sickcaseListview=(CustomListView)view.findViewById(R.id.help_sickcase_select_zone_listview);
        // The case adapter receives the current index so the previous choice is shown highlighted.
        mSickcaseAdapter = new SickcaseViewAdapter(mContext,sikcaseList,sickcaseSelected);
        sickcaseListview.setDividerWidth(DensityUtil.dp2px(mContext, 12));
        sickcaseListview.setDividerHeight(DensityUtil.dp2px(this, (float) 8.0));
        sickcaseListview.setAdapter(mSickcaseAdapter);
        sickcaseListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
                // Tapping the chosen case again clears it; tapping another replaces it, so at most
                // one case is chosen.
                if (sickcaseSelected == pos) {
                    sickcaseSelected = -1;
                    sickcaseSelectedValue=null;
                } else {
                    sickcaseSelected = pos;
                    sickcaseSelectedValue=sikcaseList.get(pos).getCircleName();
                }
                mSickcaseAdapter.refreshAdapter(sickcaseSelected);
            }
        });

        //--标签相关
        CustomListView tagListview = (CustomListView) view.findViewById(R.id.help_tag_select_zone_listview);
        // Same pattern as the case list, but the stored value is the tag's code key.
        mTagSearchAdapter = new TagViewSearchAdapter(mContext, tagList, tagSelected);
        tagListview.setDividerWidth(DensityUtil.dp2px(mContext, 12));
        tagListview.setDividerHeight(DensityUtil.dp2px(this, (float) 8.0));
        tagListview.setAdapter(mTagSearchAdapter);
        tagListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Toggle as for cases: same index clears to -1 and null, another index selects it.
                if (tagSelected == pos) {
                    tagSelected = -1;
                    tagSelectedValue=null;
                } else {
                    tagSelected = pos;
                    tagSelectedValue=tagList.get(pos).getCodeKey();
                }
                mTagSearchAdapter.refreshAdapter(tagSelected);
            }
        });

        TextView tagReset = (TextView) view.findViewById(R.id.help_input_tag_reset);
        TextView tagSure = (TextView) view.findViewById(R.id.help_input_tag_sure);
        tagReset.setOnClickListener(tagSelectOnClick);
        tagSure.setOnClickListener(tagSelectOnClick);
        mTagSelectWindow.setContentView(view);
        // A ColorDrawable background is set on the popup window.
        ColorDrawable cd = new ColorDrawable(0x000000);
        mTagSelectWindow.setBackgroundDrawable(cd);
        mTagSelectWindow.showAsDropDown(searchHelpRl);
        // Outside touches are not passed through, and the focusable window takes input until a
        // button dismisses it.
        mTagSelectWindow.setOutsideTouchable(false);
        mTagSelectWindow.setFocusable(true);
        mTagSelectWindow.update();

    }

    /**
     * Reset clears both filters and the search condition before refreshing; confirm keeps the
     * chosen filters; both dismiss the popup and refresh with the current keyword.
     */
    View.OnClickListener tagSelectOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.help_input_tag_reset:
                    mTagSelectWindow.dismiss();
                    msearchCondition = "";
                    tagSelected = -1;
                    tagSelectedValue=null;
                    sickcaseSelected=-1;
                    sickcaseSelectedValue=null;
                    onRefresh();
                    break;
                case R.id.help_input_tag_sure:
                    mTagSelectWindow.dismiss();
                    onRefresh();
                    break;
            }
        }
    };

}
