/*
 * Shows a fund list in which, when the banner flag is on, row 0 becomes an auto-cycling banner
 * strip and every other row is one fund card built from a FundData entry. getView inflates a new
 * row on every call and fills in either the banner or the card. Images are looked up in
 * BaseApplication.photoHm first, with ImageLoader as the fallback. Taps on a card go through
 * myOnClickListener, which reads the row index from the card's tag, opens the fund detail screen
 * and records that index in TabMainFundFragment.mTmpPos. Taps on banner images open a screen
 * chosen by the banner type, and banner touch events go to an optional OnBannerTouchListner so the
 * host can toggle its swipe-to-refresh.
 */
package com.mi.mobile.patient.fragments.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.fund.FundDetailActivity;
import com.mi.mobile.patient.act.fund.FundStarActivity;
import com.mi.mobile.patient.act.webview.WebViewActivity;
import com.mi.mobile.patient.fragments.TabMainFundFragment;
import com.mi.mobile.patient.presenter.data.BannerImage;
import com.mi.mobile.patient.presenter.data.FundData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.widget.ImageCycleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TabMainFundListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater = null;
    /**
     * Kept by reference from the constructor, so edits the caller makes to that list are what
     * getCount and getView read.
     */
    private List<FundData> mDataList;
    private List<BannerImage> mBannerList;
    /**
     * Holds a row's subviews; getView fills a fresh holder on each call and tags the row with it,
     * but never reads it back.
     */
    static class ViewHolder {
        public ImageCycleView bannerCycleView;
        public RelativeLayout fundItemLayout;
        public RelativeLayout fundBannerLayout;
        public ImageView photoIv;
        public TextView totalTv;
        public TextView statusTv;
        public TextView contentTv;
        public TextView progressTv;
        public TextView fundInfoTv;
        public TextView titleTv;
        public ImageView unreadIv;
        public ProgressBar progressBar;
        public TextView lineTv;
    }
    private OnBannerTouchListner onBannerTouchListner;
    private boolean isShowBanner = true;
    /**
     * The click handler attached to each card; the constructor sets it to myOnClickListener.
     */
    private View.OnClickListener mOnclickListener;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fund_item_rl: {
                    // The tag is the Integer set in getView, so parsing its string form yields the
                    // row index, e.g. tag 3 gives pos 3, the fourth FundData.
                    int pos = Integer.parseInt(String.valueOf(v.getTag()));
                    FundData fundData = mDataList.get(pos);
                    Intent intent = new Intent(mContext, FundDetailActivity.class);
                    intent.putExtra("projectNo", fundData.getProjectNo());
                    intent.putExtra("projectTitle", fundData.getTitle());
                    mContext.startActivity(intent);
                    // Recorded after the detail screen is started, so the fund fragment can tell
                    // which row was opened.
                    TabMainFundFragment.mTmpPos = pos;
                    break;
                }
            }
        }
    };
    /**
     * Lets the host react when the banner pager is touched, receiving the flag forwarded from
     * ImageCycleView.
     */
    public interface OnBannerTouchListner {
        void onSwipeRefreshEnabled(Boolean touchable);
    }
    public TabMainFundListAdapter(Context context, List<FundData> dataList,List<BannerImage> bannerList, boolean showBanner) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Null lists become empty ones, so getCount and the banner lookups never dereference null.
        if(dataList==null){
            mDataList = new ArrayList<FundData>();
        }else {
            mDataList = dataList;
        }
        if(bannerList==null){
            mBannerList = new ArrayList<BannerImage>();
        }else {
            mBannerList = bannerList;
        }
        mOnclickListener = myOnClickListener;
        isShowBanner = showBanner;
    }

    /**
     * One row per FundData; in banner mode row 0 still counts, so the FundData at index 0 fills
     * the banner's slot and is never drawn.
     */
    public int getCount() {
        return mDataList.size();
    }

    /**
     * Returns the index itself, not the FundData, so callers of getItem get an Integer.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored: every call inflates a new fund_list_item, so no state from a
     * recycled row can carry over, at the cost of one inflate per row.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = mInflater.inflate(R.layout.fund_list_item, null);
        holder.fundItemLayout = (RelativeLayout) view.findViewById(R.id.fund_item_rl);
        holder.statusTv = (TextView) view.findViewById(R.id.fund_item_status_tv);
        holder.unreadIv = (ImageView) view.findViewById(R.id.fund_item_new_iv);
        holder.photoIv = (ImageView) view.findViewById(R.id.fund_item_photo_iv);
        holder.titleTv = (TextView) view.findViewById(R.id.fund_item_title_tv);
        holder.fundInfoTv = (TextView) view.findViewById(R.id.fund_item_info_tv);
        holder.contentTv = (TextView) view.findViewById(R.id.fund_item_content_tv);
        holder.totalTv = (TextView) view.findViewById(R.id.fund_item_amount_tv);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.fund_item_progress_pb);
        holder.progressTv = (TextView) view.findViewById(R.id.fund_item_progress_tv);
        holder.lineTv = (TextView) view.findViewById(R.id.line_tv);
        holder.fundBannerLayout = (RelativeLayout) view.findViewById(R.id.list_item_banner_rl);
        holder.bannerCycleView = (ImageCycleView) view.findViewById(R.id.cycle_banner_view);
        view.setTag(holder);
        // Only row 0 in banner mode shows the banner; with isShowBanner false, row 0 is an
        // ordinary card.
        if (position==0&&isShowBanner){
            holder.lineTv.setVisibility(View.GONE);
            holder.fundItemLayout.setVisibility(View.GONE);
            holder.fundBannerLayout.setVisibility(View.VISIBLE);
            //-----------------------------------------Banner轮播数据-----------------------------------------//
            holder.bannerCycleView.refreshAdapter();
            // Both callbacks read mBannerList when they run, so they use whatever the list holds
            // when a banner is clicked or drawn.
            holder.bannerCycleView.setImageResources(mBannerList, "2",new ImageCycleView.ImageCycleViewListener() {
                @Override
                public void onImageClick(int position, View imageView) {
                    BannerImage bannerImage = mBannerList.get(position);
                    // Type 1 opens the fund detail for the banner's project and type 2 opens the
                    // star screen. Type 3 opens the web page only when a URL is present; any other
                    // type, or type 3 with an empty URL, does nothing.
                    if (bannerImage.getType()==1){
                        Intent intent = new Intent(mContext, FundDetailActivity.class);
                        intent.putExtra("projectNo",  bannerImage.getProjectNo());
                        mContext.startActivity(intent);
                    }else if (bannerImage.getType()==2){
                        Intent intent = new Intent(mContext, FundStarActivity.class);
                        mContext.startActivity(intent);
                    }else if (bannerImage.getType()==3&& !StringUtil.isEmpty(bannerImage.getWebUrl())){
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("web_url", bannerImage.getWebUrl());
                        intent.putExtra("web_name", "外部链接");
                        intent.putExtra("show_more", true);
                        intent.putExtra("share_inner", false);
                        intent.putExtra("is_fund", true);
                        intent.putExtra("share_title", bannerImage.getShareTitle());
                        intent.putExtra("share_content", bannerImage.getShareContent());
                        intent.putExtra("share_photo", bannerImage.getSharePhoto());
                        mContext.startActivity(intent);
                    }
                }
                @Override
                public void displayImage(int position, ImageView imageView) {
                    // A null entry or an empty image URL falls back to the default banner, set as
                    // the background rather than as the image.
                    if (mBannerList.get(position)!=null&&!StringUtil.isEmpty(mBannerList.get(position).getImageUrl())){
                        // Bitmaps already in the app-wide photoHm map, keyed by URL, are shown
                        // directly; otherwise ImageLoader fetches the URL and shows a loading
                        // placeholder meanwhile.
                        Bitmap bitmap = BaseApplication.photoHm.get(mBannerList.get(position).getImageUrl());
                        if(bitmap !=null){
                            imageView.setImageBitmap(bitmap);
                        }else{
                            imageLoader.displayImage(mBannerList.get(position).getImageUrl(), imageView, DisplayImageOptionConfig.optionInfoImage(R.drawable.default_banner_fund_loading), new AnimateFirstDisplayListener());
                        }
                    }else {
                        imageView.setBackgroundResource(R.drawable.default_banner_fund);
                    }
                }
            });
            // The field is read when each touch event arrives, so a listener set after the row is
            // built still receives it.
            holder.bannerCycleView.setOnImageCycleViewPaperTouchListner(new ImageCycleView.OnImageCycleViewPaperTouchListner() {
                @Override
                public void onParentSwipeRefreshEnabled(Boolean isTouch) {
                    if (onBannerTouchListner!=null){
                        onBannerTouchListner.onSwipeRefreshEnabled(isTouch);
                    }
                }
            });
        }else {

            holder.fundItemLayout.setVisibility(View.VISIBLE);
            holder.fundBannerLayout.setVisibility(View.GONE);

            // Row positions map one-to-one onto list indexes, so position must be below
            // mDataList.size().
            FundData data = mDataList.get(position);

            // 图片
            if (data.getPhoto() != null && !data.getPhoto().equals("")) {
                // 从结构体中获取网络图片地址
                Bitmap bitmap = BaseApplication.photoHm
                        .get(data.getPhoto());
                // Same cache-then-loader order as the banner images, with the case default icon as
                // both the placeholder and the image used when there is no photo URL.
                if(bitmap !=null){
                    holder.photoIv.setImageBitmap(bitmap);
                }else{
                    imageLoader.displayImage(data.getPhoto(), holder.photoIv, DisplayImageOptionConfig.optionInfoImage(R.drawable.icon_case_default), new AnimateFirstDisplayListener());
                }
            } else {
                holder.photoIv.setImageResource(R.drawable.icon_case_default);
            }

            // The unread badge shows if either a new dynamic or a new record is flagged.
            if (data.isHasNewDynamic() || data.isHasNewRecord()) {
                holder.unreadIv.setVisibility(View.VISIBLE);
            } else {
                holder.unreadIv.setVisibility(View.GONE);
            }
            holder.titleTv.setText(data.getTitle()+"");
            holder.contentTv.setText("用途：" + data.getUserFor());
            holder.totalTv.setText(data.getMoneyTotal() + "");
            // Example: 500 finished and 12 donors gives "500 /12人".
            String fundInfo  =  data.getMoneyFinished()+" /"+data.getDonorNum()+"人";
            holder.fundInfoTv.setText(fundInfo);
            // The label uses getProgress while the bar uses getProgressNum; the two values come
            // from separate getters.
            holder.progressTv.setText(data.getProgress()+"%");
            holder.progressBar.setProgress(data.getProgressNum());
            // Status codes 1 to 5 map to string resources; any other code leaves the status text
            // as the freshly inflated layout sets it.
            switch (data.getStatus()) {
                case 1:
                    holder.statusTv.setText(BaseApplication.getInstance().resourceString(R.string.fund_status_in_progress));
                    break;
                case 2:
                    holder.statusTv.setText(BaseApplication.getInstance().resourceString(R.string.fund_status_finished));
                    break;
                case 3:
                    holder.statusTv.setText(BaseApplication.getInstance().resourceString(R.string.fund_status_offline));
                    break;
                case 4:
                    holder.statusTv.setText(BaseApplication.getInstance().resourceString(R.string.fund_status_in_appling));
                    break;
                case 5:
                    holder.statusTv.setText(BaseApplication.getInstance().resourceString(R.string.fund_status_in_apply_failed));
                    break;
                default:
                    break;
            }
            // The row index is stored as the tag so myOnClickListener can recover which FundData
            // was tapped.
            holder.fundItemLayout.setTag(position);
            holder.fundItemLayout.setOnClickListener(mOnclickListener);
            // The last row hides its divider; with 5 entries, position 4 has none and the card
            // rows below it show one.
            if (position==mDataList.size()-1){//列表默认分隔线
                holder.lineTv.setVisibility(View.GONE);
            }else {
                holder.lineTv.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }
    /**
     * Can be called at any time, since touch events check the field only when they arrive.
     */
    public void setOnBannerTouchListner(OnBannerTouchListner listner){
        onBannerTouchListner = listner;
    }
}
