/*
 * Shows a bottom-left dialog, half the screen wide, in which the user pages through gifts in grids
 * of eight, picks one, picks a quantity from a popup list, and passes both to a
 * LiveOnClickGiftListener. The constructor copies the gifts and builds the six quantity choices,
 * with 1 as the default. onCreate wires the views, places the window, and builds one GridView page
 * plus one indicator image for each eight gifts. A grid tap stores the gift in the static
 * selectGiftInfo, a popup tap replaces mGiftCount, and the give button reads both. The static
 * mLauncher points at the dialog from onCreate until dismiss.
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
import com.mi.mobile.patient.sdk.live.lib.adapter.LiveGiftInfoSubitemAdapter;
import com.mi.mobile.patient.sdk.live.lib.listener.LiveOnClickGiftListener;
import com.mi.mobile.patient.sdk.live.lib.model.LiveGiftCount;
import com.mi.mobile.patient.sdk.live.lib.model.LiveGiftCountAdapter;
import com.mi.mobile.patient.sdk.live.lib.widget.LivePageControlView;
import com.mi.mobile.patient.sdk.live.lib.widget.LiveScrollLayout;
import com.yunva.live.sdk.gift.protocol.GiftInfo;

import java.util.ArrayList;
import java.util.List;

// 礼物详细选择
public class LiveGiftSubitemMenuDialog extends Dialog {
    private static final String TAG = "GiftSubitemMenuDialog";
    private LiveScrollLayout mScrollLayout;
    private LivePageControlView pageControl;
    /**
     * Own copy of the gifts passed in; a null list leaves it empty, which yields zero pages.
     */
    private List<GiftInfo> mList = new ArrayList<GiftInfo>();
    private Context context;
    /**
     * Page size used by initGiftPage; with setNumColumns(4), each full page is two rows of four.
     */
    private static final int PAGE_MAX_SIZE = 8;// 每页显示数据个数.

    /**
     * Static handle to the dialog being shown: set in onCreate, cleared in dismiss, and shared by
     * every instance.
     */
    public static LiveGiftSubitemMenuDialog mLauncher = null;
    /**
     * Static, so it is shared across instances; the give button refuses to send until a grid tap
     * sets it.
     */
    public static GiftInfo selectGiftInfo;// 当前选择的礼物.
    private TextView live_sdk_txt_count;
    private Button live_sdk_btn_give_gift;

    private LiveOnClickGiftListener mGiftListener;

    // 礼物数量选择
    private LiveGiftCount mGiftCount;// 当前选择的数量
    private LiveGiftCountAdapter mGiftCountAdapter;
    private ListView listView;
    private PopupWindow popupWindow;// 弹框窗口
    /**
     * The fixed quantity choices built by setGiftCountListData and shown in the popup list.
     */
    private ArrayList<LiveGiftCount> mGiftCountList = new ArrayList<LiveGiftCount>();// 数量集合

    private View popupView;

    public LiveGiftSubitemMenuDialog(Context context, List<GiftInfo> list, LiveOnClickGiftListener giftListener) {
        super(context, R.style.GiftSubitemMenuDialog);
        this.context = context;
        this.mList.clear();
        if (list != null) {
            this.mList.addAll(list);
        }
        this.mGiftListener = giftListener;
        // Must run here, before onCreate, because onCreate reads mGiftCount.getCount() to fill the
        // count label; it leaves mGiftCount on the 1 entry.
        setGiftCountListData();
    }

    private void setGiftCountListData() {
        mGiftCountList.clear();
        LiveGiftCount gc1 = new LiveGiftCount(1, "一心一意");
        mGiftCountList.add(gc1);
        mGiftCount = gc1;
        LiveGiftCount gc2 = new LiveGiftCount(10, "十全十美");
        mGiftCountList.add(gc2);
        LiveGiftCount gc3 = new LiveGiftCount(30, "想你..");
        mGiftCountList.add(gc3);
        LiveGiftCount gc4 = new LiveGiftCount(66, "一切顺利");
        mGiftCountList.add(gc4);
        LiveGiftCount gc5 = new LiveGiftCount(188, "要抱抱");
        mGiftCountList.add(gc5);
        LiveGiftCount gc6 = new LiveGiftCount(520, "我爱你");
        mGiftCountList.add(gc6);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.live_sdk_gift_subitem_menu_dialog);
        // Cleared before any grid exists, so a gift chosen in an earlier dialog cannot be sent
        // from this one.
        selectGiftInfo = null;
        mLauncher = this;

        // 窗口位置调整.
        windowDeploy();

        live_sdk_txt_count = (TextView) findViewById(R.id.live_sdk_txt_count);
        live_sdk_btn_give_gift = (Button) findViewById(R.id.live_sdk_btn_give_gift);

        mScrollLayout = (LiveScrollLayout) findViewById(R.id.live_sdk_scrollLayout);
        mScrollLayout.setOnScreenChangeListener(new LiveScrollLayout.OnScreenChangeListener() {
            @Override
            public void onScreenChange(int currentIndex) {
            }
        });

        live_sdk_txt_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindow(v);
            }
        });

        live_sdk_btn_give_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap does nothing; with a listener but no selection, a short
                // toast asks for a gift.
                if (mGiftListener != null) {
                    if (selectGiftInfo != null) {
                        // Dismissing first means mLauncher is already null when the listener runs;
                        // the count is from the last popup row tapped, or 1.
                        dismiss();
                        mGiftListener.onClickGift(selectGiftInfo, mGiftCount.getCount());
                    } else {
                        Toast.makeText(context, "请选择礼物.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // 默认选择1个
        live_sdk_txt_count.setText(mGiftCount.getCount() + "");
        // 初始化礼物分页
        initGiftPage();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mLauncher = null;
    }

    private Window window = null;
    @SuppressWarnings("deprecation")
    public void windowDeploy() {
        window = getWindow(); // 得到对话框窗口
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM | Gravity.LEFT; // 设置重力
        WindowManager m = window.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        // Half the default display width in pixels, e.g. 1080 gives 540; the height is not changed
        // here.
        wl.width = d.getWidth() / 2; // 宽度为屏幕宽度一半
        window.setAttributes(wl);
    }

    /**
     * 初始化礼物列表分页
     */
    private void initGiftPage() {
        int pageCount = 0;
        // Float division rounded up: 19 gifts give ceil(2.375) = 3 pages, and 0 gifts give 0, so
        // no grids or indicators are added and the first-indicator step below is skipped.
        pageCount = (int) Math.ceil(mList.size() * 1.0f / PAGE_MAX_SIZE);
        pageControl = (LivePageControlView) findViewById(R.id.live_sdk_pageControl);
        for (int i = 0; i < pageCount; i++) {
            // Page i covers [i*8, min((i+1)*8, size)), so 19 gifts give pages of 8, 8 and 3. These
            // sublists are views backed by mList, so mList must not be structurally changed while
            // the pages exist.
            List<GiftInfo> subList = mList.subList(i * PAGE_MAX_SIZE, Math.min((i + 1) * PAGE_MAX_SIZE, mList.size()));
            GridView appPage = new GridView(context);
            appPage.setAdapter(new LiveGiftInfoSubitemAdapter(context, subList));
            appPage.setNumColumns(4);
            appPage.setCacheColorHint(0);
            appPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // Every page shares the one listener, which finds the tapped gift through that page's
            // own adapter.
            appPage.setOnItemClickListener(listener);
            appPage.setGravity(Gravity.CENTER);

            mScrollLayout.addView(appPage);
            // One indicator per page, added in the same order as the grids, so a child index in
            // pageControl matches the same child index in mScrollLayout.
            pageControl.addView(initPageIndicator(context));
        }
        // 第一个标记为当前页
        if (pageControl.getChildCount() > 0) {
            ((ImageView) pageControl.getChildAt(0)).setImageResource(R.drawable.live_sdk_page_indicator);
        }

        // 数据加载完毕
        mScrollLayout.setOnScreenChangeListenerDataLoad(new LiveScrollLayout.OnScreenChangeListenerDataLoad() {
            @Override
            public void onScreenChange(int currentIndex) {
            }

            @Override
            public void onScreenComplete(int currentIndex) {
                // 改变图标
                int pageCount = pageControl.getChildCount();
                int index = 0;
                // Gives only the page at currentIndex the live_sdk_page_indicator image and resets
                // every other one to live_sdk_page_indicator_focused, the image initPageIndicator
                // starts them with.
                for (index = 0; index < pageCount; index++) {
                    ImageView imageView = (ImageView) pageControl.getChildAt(index);
                    int imageID = R.drawable.live_sdk_page_indicator_focused;
                    if (index == currentIndex) {
                        imageID = R.drawable.live_sdk_page_indicator;
                    }
                    imageView.setImageResource(imageID);
                }
                // 刷新数据
                ViewGroup viewGroup = (ViewGroup) mScrollLayout.getChildAt(currentIndex);
                // Assumes currentIndex is a valid child of mScrollLayout and that each child is a
                // GridView with a LiveGiftInfoSubitemAdapter, as initGiftPage is the only code
                // here that adds children.
                GridView gridView = (GridView) viewGroup;
                LiveGiftInfoSubitemAdapter adapter = (LiveGiftInfoSubitemAdapter) gridView.getAdapter();
                // Rebinds the newly shown page's items so they are redrawn once the scroll
                // settles.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 初始化页面标记图标
     */
    private ImageView initPageIndicator(Context context) {
        ImageView image = new ImageView(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                      LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, not dp, so indicator spacing varies with screen density.
        llp.setMargins(5, 5, 5, 5);
        image.setLayoutParams(llp);
        image.setImageResource(R.drawable.live_sdk_page_indicator_focused);
        return image;
    }

    public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // The item comes from the tapped page's adapter, so pos is relative to that page, not
            // to mList.
            GiftInfo bean = (GiftInfo) parent.getItemAtPosition(pos);
            if (bean != null) {
                // The selection is global, not per page; only the tapped page's adapter is
                // notified here, and other pages rebind when scrolled to through onScreenComplete.
                selectGiftInfo = bean;
                // 通知数据刷新.
                BaseAdapter ba = (BaseAdapter) parent.getAdapter();
                ba.notifyDataSetChanged();
            }
        }
    };

    // 功能1：选择礼物数量弹出窗口.
    // 显示窗体(类似下啦列表菜单)
    private void showWindow(View v) {
        // 一个自定义的布局，作为显示的内容
        popupView = LayoutInflater.from(context).inflate(R.layout.live_sdk_gift_count_select_window, null);
        // A new view, adapter and PopupWindow are built on each tap of the count label, all over
        // the same mGiftCountList.
        listView = (ListView) popupView.findViewById(R.id.live_sdk_listView);
        mGiftCountAdapter = new LiveGiftCountAdapter(context, mGiftCountList);
        listView.setAdapter(mGiftCountAdapter);
        // 创建PopupWindow对象
        // 需要指定宽度和高度
        popupWindow = new PopupWindow(v);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置背景图片
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 设置获得焦点
        popupWindow.setFocusable(true);
        popupWindow.setContentView(popupView);

        // Centres the popup under the label: xoff = label width/2 - list width/2, so a 200-pixel
        // list under a 120-pixel label gives -100 + 60 = -40. This needs the list's layout width
        // to be a fixed pixel value rather than a wrap or match constant.
        int w = listView.getLayoutParams().width;
        int xoff = 0;// 浮框相对宿主水平居中
        xoff = -w / 2;
        xoff += v.getWidth() / 2;
        popupWindow.showAsDropDown(v, xoff, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The tapped row replaces mGiftCount, which the give button reads later, and the
                // label shows its count.
                mGiftCount = (LiveGiftCount) parent.getItemAtPosition(pos);
                live_sdk_txt_count.setText(mGiftCount.getCount() + "");
                popupWindow.dismiss();
                // Dropping the reference after dismiss means the next tap builds a fresh popup.
                popupWindow = null;
            }
        });
    }

}
