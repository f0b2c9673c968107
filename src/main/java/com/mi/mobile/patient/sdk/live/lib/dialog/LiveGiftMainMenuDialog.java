/*
 * Shows a dialog for picking a gift, a car gift or one of the user's own cars, and passes the
 * choice to a LiveOnClickGiftListener. Item lists come from the constructor or from YunvaLive and
 * are split into GridView pages inside a LiveScrollLayout, with one indicator ImageView per page
 * in a LivePageControlView. Tapping a grid item either opens a sub-item dialog for group items or
 * stores the item in the static selectGiftInfo or selectCarGiftInfo, which the give and buy
 * buttons then read. A popup list sets the quantity sent with a gift. Sub-dialogs report back
 * through onClickGift, which closes this dialog and forwards the choice.
 */
package com.mi.mobile.patient.sdk.live.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.R;
import com.mi.mobile.patient.sdk.live.lib.adapter.LiveCarGiftListAdapter;
import com.mi.mobile.patient.sdk.live.lib.adapter.LiveGiftInfoAdapter;
import com.mi.mobile.patient.sdk.live.lib.adapter.LiveMyUsingCarAdapter;
import com.mi.mobile.patient.sdk.live.lib.listener.LiveOnClickGiftListener;
import com.mi.mobile.patient.sdk.live.lib.model.LiveGiftCount;
import com.mi.mobile.patient.sdk.live.lib.model.LiveGiftCountAdapter;
import com.mi.mobile.patient.sdk.live.lib.widget.LivePageControlView;
import com.mi.mobile.patient.sdk.live.lib.widget.LiveScrollLayout;
import com.yunva.live.sdk.YunvaLive;
import com.yunva.live.sdk.gift.protocol.GiftInfo;
import com.yunva.live.sdk.interfaces.logic.model.MatInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog also acts as the LiveOnClickGiftListener handed to the sub-item dialogs, and as the
 * click handler for its three tab buttons.
 */
public class LiveGiftMainMenuDialog extends Dialog implements LiveOnClickGiftListener, View.OnClickListener{

    private final static String TAG = "GiftMainMenuDialog";
    /**
     * Receives the final gift and count. Every send path checks it for null, so with no listener
     * the buttons do nothing.
     */
    private LiveOnClickGiftListener mGiftListener;
    /**
     * Items per page for the GIFT and CARGIFT tabs. The MAT tab uses a fixed 4 instead.
     */
    private static final int PAGE_MAX_SIZE = 8;
    private static final String TYPE_GIFT = "GIFT";
    private static final String TYPE_CARGIFT = "CARGIFT";
    private static final String TYPE_MAT = "MAT";
    /**
     * Text color for the selected tab, read from resources in the constructor. Unselected tabs are
     * set to black.
     */
    private int live_sdk_tv_check_gift_color;

    /**
     * Points to the showing instance from onCreate until dismiss sets it back to null.
     */
    public static LiveGiftMainMenuDialog mLauncher = null;
    private LiveScrollLayout mScrollLayout;
    private LivePageControlView pageControl;

    /**
     * Each of these three adapter fields holds only the adapter of the last page built, because
     * every page creates its own adapter and overwrites the field.
     */
    private LiveMyUsingCarAdapter matInfoAdapter;
    private LiveGiftInfoAdapter giftInfoAdapter;
    private LiveCarGiftListAdapter carGiftListAdapter;

    /**
     * Static, so a selection is shared by all instances. Both are reset to null in onCreate, so a
     * new dialog starts with nothing selected.
     */
    public static GiftInfo selectGiftInfo;
    public static GiftInfo selectCarGiftInfo;
    /**
     * Backs the GIFT and CARGIFT pages. Each page holds a subList view of it, so the pages must be
     * rebuilt after any structural change to it, as onClick does.
     */
    private List<GiftInfo> mList = new ArrayList<GiftInfo>();
    private List<MatInfo> mMatList = new ArrayList<MatInfo>();

    /**
     * Fixed quantity choices shown in the count popup. mGiftCount is the one in use and starts as
     * the first entry, 1.
     */
    private ArrayList<LiveGiftCount> mGiftCountList = new ArrayList<LiveGiftCount>();
    private LiveGiftCountAdapter mGiftCountAdapter;
    private ListView listView;
    private String currentType;	//礼物:GIFT , 座驾:CARGIFT , 我的座驾:MAT
    private Context context;
    private View popupView;
    private PopupWindow popupWindow;
    private TextView live_sdk_txt_count;
    private LiveGiftCount mGiftCount;
    private Window window = null;

    private Button live_sdk_btn_give_gift, live_sdk_btn_buy_car_gift;
    private Button live_sdk_btn_check_gift;
    private Button live_sdk_btn_my_car;
    private Button live_sdk_btn_check_car_gift;

    private LinearLayout live_sdk_ll_choice_gift_count, live_sdk_ll_choice_what_gift, live_sdk_ll_choice_what_car_togo;

    /**
     * Copies source into mList when it is not null; otherwise the first gift page is empty. Views
     * do not exist yet, so view setup waits for onCreate.
     */
    public LiveGiftMainMenuDialog(Context context, LiveOnClickGiftListener listener, List<GiftInfo> source) {
        super(context, R.style.GiftMianMenuDialog);
        this.context = context;
        mGiftListener = listener;
        mList.clear();
        // yunvaLive is declared further down the class, but it is assigned here, before any tab
        // click reads it.
        yunvaLive = YunvaLive.getInstance();
        if (source != null) {
            mList.addAll(source);
        }

        live_sdk_tv_check_gift_color = context.getResources().getColor(R.color.live_sdk_tv_check_gift);

        setGiftCountListData();

    }

    /**
     * Rebuilds the quantity list from scratch with six fixed counts: 1, 10, 30, 66, 188, 520.
     * Because mGiftCount is set to the first bean, the count label starts at 1.
     */
    private void setGiftCountListData() {
        mGiftCountList.clear();

        LiveGiftCount bean = new LiveGiftCount(1, "一心一意");
        mGiftCountList.add(bean);
        mGiftCount = bean;
        bean = new LiveGiftCount(10, "十全十美");
        mGiftCountList.add(bean);
        bean = new LiveGiftCount(30, "想你..");
        mGiftCountList.add(bean);
        bean = new LiveGiftCount(66, "一切顺利");
        mGiftCountList.add(bean);
        bean = new LiveGiftCount(188, "要抱抱");
        mGiftCountList.add(bean);
        bean = new LiveGiftCount(520, "我爱你");
        mGiftCountList.add(bean);

    }


    /**
     * The order matters here. setContentView must run before any findViewById, and mGiftCount must
     * already be set by the constructor before the count label is filled. The dialog opens on the
     * GIFT tab with the count row visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(true);
        setContentView(R.layout.live_sdk_gift_main_menu_dialog);
        mLauncher = this;
        selectGiftInfo = null;
        selectCarGiftInfo = null;

        // Sizes and places the window before the views are wired.
        windowDeploy();

        live_sdk_txt_count = (TextView) findViewById(R.id.live_sdk_txt_count);
        live_sdk_btn_give_gift = (Button) findViewById(R.id.live_sdk_btn_give_gift);
        live_sdk_btn_buy_car_gift = (Button) findViewById(R.id.live_sdk_btn_buy_car_gift);
        mScrollLayout = (LiveScrollLayout)findViewById(R.id.live_sdk_scrollLayout);
        live_sdk_btn_check_car_gift = (Button)findViewById(R.id.live_sdk_btn_check_car_gift);

        live_sdk_ll_choice_gift_count = (LinearLayout) findViewById(R.id.live_sdk_ll_choice_gift_count);
        live_sdk_ll_choice_what_gift = (LinearLayout) findViewById(R.id.live_sdk_ll_choice_what_gift);
        live_sdk_btn_my_car = (Button) findViewById(R.id.live_sdk_btn_my_car);
        live_sdk_ll_choice_what_car_togo = (LinearLayout) findViewById(R.id.live_sdk_ll_choice_what_car_togo);
        live_sdk_ll_choice_what_car_togo.setVisibility(View.GONE);
        live_sdk_ll_choice_gift_count.setVisibility(View.VISIBLE);
        live_sdk_ll_choice_what_gift.setVisibility(View.GONE);
        live_sdk_btn_my_car.setOnClickListener(this);
        live_sdk_btn_check_car_gift.setOnClickListener(this);
        live_sdk_btn_check_gift = (Button) findViewById(R.id.live_sdk_btn_check_gift);
        live_sdk_btn_check_gift.setOnClickListener(this);
        live_sdk_btn_check_gift.setSelected(true);
        live_sdk_btn_check_gift.setTextColor(live_sdk_tv_check_gift_color);

        pageControl = (LivePageControlView) findViewById(R.id.live_sdk_pageControl);
        mScrollLayout.setOnScreenChangeListener(new LiveScrollLayout.OnScreenChangeListener() {
            public void onScreenChange(int currentIndex) {

            }
        });

        live_sdk_txt_count.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showWindow(v);
            }
        });

        // Sends the selected gift with the chosen quantity. The dialog is dismissed before the
        // callback, so mLauncher is already null when the listener runs.
        live_sdk_btn_give_gift.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mGiftListener != null) {
                    if (selectGiftInfo != null) {
                        dismiss();
                        mGiftListener.onClickGift(selectGiftInfo, mGiftCount.getCount());
                    } else {
                        Toast.makeText(context, "请选择礼物.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Car gifts are always sent with a count of 1, whatever the quantity popup shows.
        live_sdk_btn_buy_car_gift.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mGiftListener != null) {
                    if (selectCarGiftInfo != null) {
                        dismiss();
                        mGiftListener.onClickGift(selectCarGiftInfo,1);
                    } else {
                        Toast.makeText(context, "请选择座驾.", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        live_sdk_txt_count.setText(""+ mGiftCount.getCount());
        initGiftPage(TYPE_GIFT);

    }


    /**
     * Switches tabs. Each case shows one option row, marks one button as selected and colored,
     * reloads the matching list from YunvaLive, and rebuilds the pages. If yunvaLive is null, only
     * the button and row state change.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_sdk_btn_check_gift:
                live_sdk_ll_choice_gift_count.setVisibility(View.VISIBLE);
                live_sdk_ll_choice_what_gift.setVisibility(View.GONE);
                live_sdk_ll_choice_what_car_togo.setVisibility(View.GONE);
                live_sdk_btn_check_gift.setSelected(true);
                live_sdk_btn_check_car_gift.setSelected(false);
                live_sdk_btn_my_car.setSelected(false);
                live_sdk_btn_check_car_gift.setTextColor(Color.BLACK);
                live_sdk_btn_my_car.setTextColor(Color.BLACK);
                live_sdk_btn_check_gift.setTextColor(live_sdk_tv_check_gift_color);

                if(yunvaLive != null){
                    mList.clear();
                    // The list returned by getGiftInfoList is added with addAll, which throws if
                    // it is null.
                    List<GiftInfo> giftInfoList_gift = yunvaLive.getGiftInfoList(false,null);
                    mList.addAll(giftInfoList_gift);
                    initGiftPage(TYPE_GIFT);
                    // Only the last page's adapter is notified. The freshly built pages already
                    // hold the new data.
                    if (giftInfoAdapter != null) {
                        giftInfoAdapter.notifyDataSetChanged();
                    }
                }

                break;
            case R.id.live_sdk_btn_check_car_gift:
                live_sdk_btn_check_car_gift.setSelected(true);
                live_sdk_btn_check_gift.setSelected(false);
                live_sdk_btn_my_car.setSelected(false);
                live_sdk_ll_choice_what_car_togo.setVisibility(View.GONE);
                live_sdk_ll_choice_gift_count.setVisibility(View.GONE);
                live_sdk_ll_choice_what_gift.setVisibility(View.VISIBLE);

                live_sdk_btn_check_gift.setTextColor(Color.BLACK);
                live_sdk_btn_my_car.setTextColor(Color.BLACK);
                live_sdk_btn_check_car_gift.setTextColor(live_sdk_tv_check_gift_color);

                if(yunvaLive != null){
                    mList.clear();
                    List<GiftInfo> giftInfoList = yunvaLive.getCarGiftInfoList(false,null);
                    mList.addAll(giftInfoList);
                    initGiftPage(TYPE_CARGIFT);
                    if (carGiftListAdapter != null) {
                        carGiftListAdapter.notifyDataSetChanged();
                    }
                }

                break;

            case R.id.live_sdk_btn_my_car:
                live_sdk_ll_choice_gift_count.setVisibility(View.GONE);
                live_sdk_ll_choice_what_gift.setVisibility(View.GONE);
                live_sdk_ll_choice_what_car_togo.setVisibility(View.VISIBLE);
                live_sdk_btn_check_gift.setSelected(false);
                live_sdk_btn_check_car_gift.setSelected(false);
                live_sdk_btn_my_car.setSelected(true);
                live_sdk_btn_check_car_gift.setTextColor(Color.BLACK);
                live_sdk_btn_my_car.setTextColor(live_sdk_tv_check_gift_color);
                live_sdk_btn_check_gift.setTextColor(Color.BLACK);

                // The MAT tab fills mMatList rather than mList, so the gift pages' subList views
                // are not touched here.
                if(yunvaLive != null){
                    mMatList.clear();
                    List<MatInfo> matList = yunvaLive.getMatInfoList(false);
                    mMatList.addAll(matList);
                    initGiftPage(TYPE_MAT);
                    if (matInfoAdapter != null) {
                        matInfoAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Clears mLauncher so other code that checks it no longer sees this dialog as open.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        mLauncher = null;
    }

    /**
     * Pins the dialog to the bottom-left corner at half the screen width; for example, a 1080 px
     * wide display gives a 540 px dialog.
     */
    public void windowDeploy() {
        window = getWindow(); // 得到对话框
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM | Gravity.LEFT;
        WindowManager wm = window.getWindowManager();
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高

        wl.width = d.getWidth() / 2;
        window.setAttributes(wl);
    }


    /**
     * Records the tab type, then either builds the paged gift or car-gift grids or hands off to
     * initMatPage. Old pages and indicators are removed first, so calling it again replaces the
     * content instead of adding to it.
     */
    private void initGiftPage(String type) {

        this.currentType = type;

        if (!TYPE_MAT.equals(type)) {
            mScrollLayout.removeAllViews();
            pageControl.removeAllViews();

            // Page count rounded up. For example, 17 items give ceil(2.125) = 3 pages, holding
            // items 0–7, 8–15 and 16. An empty list gives 0 pages and no indicators.
            int sumPage = (int) Math.ceil(mList.size()*1.0f / PAGE_MAX_SIZE);
            for (int i = 0; i < sumPage; i++) {
                // The upper bound is capped at mList.size(), so the last page can be short without
                // going out of range.
                List<GiftInfo> giftInfoListTempList = mList.subList(i * PAGE_MAX_SIZE, Math.min((i + 1) * PAGE_MAX_SIZE,  mList.size()));
                GridView appPage = new GridView(context);
                if (TYPE_GIFT.equals(type)) {
                    giftInfoAdapter = new LiveGiftInfoAdapter(context, giftInfoListTempList);
                    appPage.setAdapter(giftInfoAdapter);
                }
                if (TYPE_CARGIFT.equals(type)) {
                    carGiftListAdapter = new LiveCarGiftListAdapter(context, giftInfoListTempList);
                    appPage.setAdapter(carGiftListAdapter);
                }

                appPage.setNumColumns(4);
                appPage.setCacheColorHint(0);
                appPage.setSelector(new ColorDrawable(0));
                // Both GIFT and CARGIFT grids share the listener field, which reads the tapped
                // GiftInfo from the page's own adapter.
                appPage.setOnItemClickListener(listener);
                appPage.setGravity(Gravity.CENTER);
                mScrollLayout.addView(appPage);
                pageControl.addView(initPageIndicator(context));
            }
            // All indicators are created with the focused drawable, so only the first one is
            // switched to live_sdk_page_indicator to mark page 0.
            if (pageControl.getChildCount() > 0) {
                ((ImageView) pageControl.getChildAt(0)).setImageResource(R.drawable.live_sdk_page_indicator);
            }

            // Once a scroll settles, the settled page's indicator gets live_sdk_page_indicator and
            // all others get the focused drawable, matching the first-page setup. Only that page's
            // adapter is refreshed.
            mScrollLayout.setOnScreenChangeListenerDataLoad(new LiveScrollLayout.OnScreenChangeListenerDataLoad() {
                public void onScreenChange(int currentIndex) {
                }

                public void onScreenComplete(int currentIndex) {
                    int childCount = pageControl.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        ImageView imageView = (ImageView) pageControl.getChildAt(i);
                        imageView.setImageResource(R.drawable.live_sdk_page_indicator_focused);
                        if (i == currentIndex) {
                            imageView.setImageResource(R.drawable.live_sdk_page_indicator);
                        }
                    }
                    GridView gridView = (GridView) mScrollLayout.getChildAt(currentIndex);
                    if (gridView != null) {
                        if (gridView.getAdapter() instanceof LiveGiftInfoAdapter){
                            ((LiveGiftInfoAdapter) gridView.getAdapter()).notifyDataSetChanged();
                        }
                        if (gridView.getAdapter() instanceof LiveCarGiftListAdapter){
                            ((LiveCarGiftListAdapter) gridView.getAdapter()).notifyDataSetChanged();
                        }
                    }
                }
            });
            // Both the GIFT and CARGIFT tabs jump back to the first page, matching the indicator
            // marked current above.
            if(TYPE_CARGIFT.equals(type) || TYPE_GIFT.equals(type)){
                mScrollLayout.setmCurScreen(0);
                mScrollLayout.snapToDestination();
            }
        }
        else{
            initMatPage();
        }
    }

    /**
     * Same paging as initGiftPage, but for mMatList with 4 items per page. For example, 6 cars
     * give ceil(1.5) = 2 pages of 4 and 2. No item click listener is set; each adapter gets a
     * click callback that dismisses the dialog.
     */
    private void initMatPage() {
        mScrollLayout.removeAllViews();
        pageControl.removeAllViews();

        int sumPage = (int) Math.ceil(mMatList.size()*1.0f / 4);
        for (int i = 0; i < sumPage; i++) {
            List<MatInfo> giftInfoListTempList = mMatList.subList(i * 4, Math.min((i + 1) * 4,  mMatList.size()));
            GridView appPage = new GridView(context);
            // Whatever action the adapter ties to this callback ends with this dialog closing.
            matInfoAdapter = new LiveMyUsingCarAdapter(context, giftInfoListTempList, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            appPage.setAdapter(matInfoAdapter);

            appPage.setNumColumns(4);
            appPage.setCacheColorHint(0);
            appPage.setSelector(new ColorDrawable(0));
            appPage.setGravity(Gravity.CENTER);
            mScrollLayout.addView(appPage);
            pageControl.addView(initPageIndicator(context));
        }
        if (pageControl.getChildCount() > 0) {
            ((ImageView) pageControl.getChildAt(0)).setImageResource(R.drawable.live_sdk_page_indicator);
        }

        mScrollLayout.setOnScreenChangeListenerDataLoad(new LiveScrollLayout.OnScreenChangeListenerDataLoad() {
            public void onScreenChange(int currentIndex) {
            }

            public void onScreenComplete(int currentIndex) {
                int childCount = pageControl.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ImageView imageView = (ImageView) pageControl.getChildAt(i);
                    imageView.setImageResource(R.drawable.live_sdk_page_indicator_focused);
                    if (i == currentIndex) {
                        imageView.setImageResource(R.drawable.live_sdk_page_indicator);
                    }
                }
                GridView gridView = (GridView) mScrollLayout.getChildAt(currentIndex);
                if (gridView != null) {
                    if (gridView.getAdapter() instanceof LiveMyUsingCarAdapter) {
                        ((LiveMyUsingCarAdapter) gridView.getAdapter()).notifyDataSetChanged();
                    }
                }
            }
        });
        // Always returns to the first page, matching the indicator marked above.
        mScrollLayout.setmCurScreen(0);
        mScrollLayout.snapToDestination();
    }

    /**
     * Builds one page dot with 5-unit margins on every side. It starts with the focused drawable,
     * and the callers switch the current page's dot.
     */
    private ImageView initPageIndicator(Context context) {
        ImageView image = new ImageView(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.setMargins(5, 5, 5, 5);
        image.setLayoutParams(llp);
        image.setImageResource(R.drawable.live_sdk_page_indicator_focused);
        return image;
    }

    /**
     * Handles taps on GIFT and CARGIFT grid items. Items whose node is "1" are groups: they open a
     * sub-item dialog with their son list, or show a toast when that list is null or empty. Any
     * other item is stored as the selection according to its type.
     */
    public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            GiftInfo bean = (GiftInfo) parent.getItemAtPosition(position);
            if (bean != null) {
                if ("1".equals(bean.getNode())) {
                    if ("4".equals(bean.getType())) {
                        if (bean.getSonGiftInfoList() != null
                                && bean.getSonGiftInfoList().size() > 0) {
                            LiveCarGiftSubitemMenuDialog menu = null;
                            // The sub-dialog is opened only when no instance of it is recorded as
                            // showing, which stops repeated taps from stacking copies.
                            if (LiveCarGiftSubitemMenuDialog.mLauncher == null
                                    || !LiveCarGiftSubitemMenuDialog.mLauncher
                                    .isShowing()) {
                                menu = new LiveCarGiftSubitemMenuDialog(context,
                                        bean.getSonGiftInfoList(),
                                        LiveGiftMainMenuDialog.this);
                                menu.show();
                            }
                        } else {
                            Toast.makeText(context, "没有更多座驾了",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }else if("1".equals(bean.getType())){
                        if (bean.getSonGiftInfoList() != null
                                && bean.getSonGiftInfoList().size() > 0) {
                            LiveGiftSubitemMenuDialog menu = null;
                            if (LiveGiftSubitemMenuDialog.mLauncher == null
                                    || !LiveGiftSubitemMenuDialog.mLauncher
                                    .isShowing()) {
                                menu = new LiveGiftSubitemMenuDialog(context,
                                        bean.getSonGiftInfoList(),
                                        LiveGiftMainMenuDialog.this);
                                menu.show();
                            }
                        } else {
                            Toast.makeText(context, "没有更多礼物了",Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Type "1" goes into selectGiftInfo and type "4" into selectCarGiftInfo. Items
                    // of any other type are ignored. The tapped page's adapter is refreshed after
                    // the selection changes.
                    if ("1".equals(bean.getType())) {
                        selectGiftInfo = bean;
                        ((BaseAdapter)parent.getAdapter()).notifyDataSetChanged();
                    }else if ("4".equals(bean.getType())) {
                        selectCarGiftInfo = bean;
                        ((BaseAdapter)parent.getAdapter()).notifyDataSetChanged();
                    }
                }
            }
        }
    };


    /**
     * Called by the sub-item dialogs. It closes this dialog, then forwards the item and count
     * unchanged to the outer listener.
     */
    @Override
    public void onClickGift(GiftInfo obj, int num) {
        this.dismiss();
        if (mGiftListener != null) {
            mGiftListener.onClickGift(obj, num);
        }
    }

    private YunvaLive yunvaLive;

    /**
     * Builds a new popup and adapter on every tap of the count label, using the shared
     * mGiftCountList.
     */
    private void showWindow(View v) {
        popupView = LayoutInflater.from(context).inflate(R.layout.live_sdk_gift_count_select_window, null);
        listView = (ListView) popupView.findViewById(R.id.live_sdk_listView);

        mGiftCountAdapter = new LiveGiftCountAdapter(context, mGiftCountList);

        listView.setAdapter(mGiftCountAdapter);

        popupWindow = new PopupWindow(v);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup has a background, is outside-touchable and is focusable, so a tap outside it
        // or the back key closes it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(popupView);

        // The offset centers the list under the label. For example, a list width of 200 and a
        // label width of 80 give -100 + 40 = -60. This assumes the list's layout width is a fixed
        // pixel value.
        int listW = listView.getLayoutParams().width;
        popupWindow.showAsDropDown(v, -listW / 2 + v.getWidth() / 2, 0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a quantity updates both mGiftCount, which the give button sends, and
                // the label. The popup is then closed and released.
                mGiftCount = (LiveGiftCount) parent.getItemAtPosition(position);
                live_sdk_txt_count.setText(""+ mGiftCount.getCount());
                popupWindow.dismiss();
                popupWindow = null;
            }
        });

    }
}
