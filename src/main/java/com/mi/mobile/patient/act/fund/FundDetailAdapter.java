/*
 * Backs a fundraising detail list that shows either a feed of posts or a list of donation records,
 * chosen by mCurrentItemType, which changes only through refreshAdapter. getView hands each row to
 * getDynamicView or getDonationView according to that mode, and each builder inflates a row, fills
 * it from the lists and attaches click handlers. Taps end up in the two host listener interfaces,
 * in new activities, or in background tasks that edit mDynamicList in place and then call
 * notifyDataSetChanged: OptionAsyncTask for a praise and deleteReplyAsyncTask for a reply
 * deletion. The reply handlers read post and reply indexes back from "row,slot" tags written
 * during binding. They share mRemoteId, mUserId and mReplyId as scratch state.
 */
package com.mi.mobile.patient.act.fund;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.DateUtils;
import com.mi.library.roundimage.RoundedImageView;
import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.contacts.ContactCardActivity;
import com.mi.mobile.patient.act.dynamic.DynamicDetailActivity;
import com.mi.mobile.patient.common.AttachGridAdapter;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.presenter.api.ReplyApi;
import com.mi.mobile.patient.presenter.data.BannerImage;
import com.mi.mobile.patient.presenter.data.DynamicData;
import com.mi.mobile.patient.presenter.data.FundData;
import com.mi.mobile.patient.presenter.data.FundRecordData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.service.AsyncRequestListener;
import com.mi.mobile.patient.service.OptionAsyncTask;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.mi.mobile.patient.view.wxcomment.WXActionItem;
import com.mi.mobile.patient.view.wxcomment.WXPopup;
import com.mi.mobile.patient.view.wxcomment.WXUtil;
import com.mi.mobile.patient.widget.TextViewExt;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @desc  众筹详情的adapter
 */
public class FundDetailAdapter extends BaseAdapter {

    /**
     * Mode value for the post feed. It is also returned from getItemViewType, so it must stay a
     * valid type index below getViewTypeCount, which is 2.
     */
    public static final int FUND_ITEM_TYPE_DYN = 0;

    /**
     * Mode value for the donation list. getCount, getItem and getView read mDonationList only
     * while mCurrentItemType holds this value.
     */
    public static final int FUND_ITEM_TYPE_DON = 1;

    // 动态评论回调
    private FundDynamicReplyListener fundDynamicReplyListener;

    /**
     * Host callback for the thank-you SMS button. It may stay null, and then sendDonationSms does
     * nothing.
     */
    private DonationSendSmsListener donationSendSmsListener;

    /**
     * Receives reply requests from the post popup, the reply slot layouts and the reply text
     * views. Null is allowed, and those taps are then dropped.
     */
    public void setFundDynamicReplyListener(FundDynamicReplyListener fundDynamicReplyListener) {
        this.fundDynamicReplyListener = fundDynamicReplyListener;
    }

    /**
     * Registers the receiver of thank-you button taps, which is called with the tapped donation
     * row's position.
     */
    public void setDonationSendSmsListener(DonationSendSmsListener donationSendSmsListener){
        this.donationSendSmsListener = donationSendSmsListener;
    }

    // 图片加载器
    private ImageLoader imageLoader = ImageLoader.getInstance();
    // 上下文
    private Context mContext;

    // 贴子id
    private String mRemoteId;
    // 评论id
    private String mReplyId;
    // 用户id
    private String mUserId;

    /**
     * Created from mContext in the constructor and used for every row inflation.
     */
    private LayoutInflater mInflater;
    /**
     * Points at myOncClickListener. The post content, donor avatars and SMS buttons all share it,
     * and it tells them apart by view id.
     */
    private View.OnClickListener mOnclickListener;

    /**
     * The current list mode. It starts on the post feed and changes only in refreshAdapter.
     */
    private int mCurrentItemType = FUND_ITEM_TYPE_DYN;

    /**
     * Its isLauncher flag decides which variant of the donation row is bound.
     */
    private FundData mFundDetailData;
    /**
     * Held by reference. The praise and delete handlers change its entries in place, so the
     * caller's list sees those changes too.
     */
    private List<DynamicData> mDynamicList;
    /**
     * Held by reference, like mDynamicList, and indexed directly by donation row position.
     */
    private List<FundRecordData> mDonationList;

    List<BannerImage> mPicList = new ArrayList<>();

    /**
     * Read only on the last donation row. When it is positive and the viewer is the launcher, the
     * bottom divider is shown.
     */
    private Integer mDonationUnThxNum = 0;

    /**
     * Keeps the given references as they are. Field initialisers run before the constructor body,
     * so myOncClickListener already exists when it is copied here.
     */
    public FundDetailAdapter(Context context,FundData fundData, List<DynamicData> dynamicList, List<FundRecordData> donationList){
        mContext = context;
        mFundDetailData = fundData;
        mDynamicList = dynamicList;
        mDonationList = donationList;
        mOnclickListener = myOncClickListener;

        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The count comes from whichever list the current mode selects, so the list for that mode
        // must be non-null.
        return mCurrentItemType == FUND_ITEM_TYPE_DYN ? mDynamicList.size()
                : mDonationList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type, the current mode, whatever the position. The list
        // therefore never mixes post rows and donation rows.
        return mCurrentItemType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int pos) {
        // Goes through getItemViewType, so it reads from the list that matches the current mode.
        // pos must be within that list's bounds.
        return  getItemViewType(pos) == FUND_ITEM_TYPE_DYN ? mDynamicList.get(pos)
                : mDonationList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The row position doubles as the id, so ids change whenever the lists are replaced or
        // edited.
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is passed on, but both builders inflate a new row on every call, so recycled
        // rows are not reused.
        return  mCurrentItemType == FUND_ITEM_TYPE_DYN ? getDynamicView(convertView, position)
                : getDonationView(convertView, position);
    }

    // 动态的View
    private View getDynamicView(View convertView, final int position) {
        // A new holder is filled and set as the view's tag. The binding below works through this
        // local reference and never reads a tag back.
        DynamicViewHolder dynamicViewHolder = new DynamicViewHolder();
        View view = mInflater.inflate(R.layout.act_fund_detail_dynamic, null);
        dynamicViewHolder.mFundDynamicTopLayout = (RelativeLayout) view
                .findViewById(R.id.fund_dynamic_top_layout);
        dynamicViewHolder.mFundDynamicTimeline = view
                .findViewById(R.id.fund_dynamic_item_timeline);
        dynamicViewHolder.mFundDynamicItemLayout = (LinearLayout) view
                .findViewById(R.id.fund_dynamic_item_item_ll);
        dynamicViewHolder.mFundDynamicTime = (TextView) view
                .findViewById(R.id.fund_dynamic_item_time);
        dynamicViewHolder.mFundDynamicName = (TextView) view
                .findViewById(R.id.fund_dynamic_item_name);
        dynamicViewHolder.mFundDynamicHeader = (RoundedImageView) view
                .findViewById(R.id.fund_dynamic_item_item_header_iv);
        dynamicViewHolder.mFundDynamicContent = (TextView) view
                .findViewById(R.id.fund_dynamic_item_2_content_tv);
        dynamicViewHolder.mFundDynamicContentIv = (ImageView) view
                .findViewById(R.id.fund_dynamic_item_2_content_iv);
        dynamicViewHolder.mFundDynamicGridView = (ExpandGridView) view
                .findViewById(R.id.fund_dynamic_gridview);

        dynamicViewHolder.mFundDynamicReply = (TextView) view
                .findViewById(R.id.fund_dynamic_reply);
        dynamicViewHolder.mFundDynamicCommentIv = (ImageView) view
                .findViewById(R.id.comment_iv);
        dynamicViewHolder.mFundDynamicReplyLayout = (LinearLayout) view
                .findViewById(R.id.fund_dynamic_item_reply_ll);
        dynamicViewHolder.mFundDynamicPraiseLayout = (RelativeLayout) view
                .findViewById(R.id.fund_dynamic_item_reply_praise_rl);
        dynamicViewHolder.mFundDynamicPraisenames = (TextView) view
                .findViewById(R.id.fund_dynamic_item_reply_praisenames_tv);

        dynamicViewHolder.reply1Rl = (LinearLayout) view
                .findViewById(R.id.fund_dynamic_item_reply_1_rl);
        dynamicViewHolder.reply2Rl = (LinearLayout) view
                .findViewById(R.id.fund_dynamic_item_reply_2_rl);
        dynamicViewHolder.reply3Rl = (LinearLayout) view
                .findViewById(R.id.fund_dynamic_item_reply_3_rl);
        dynamicViewHolder.reply4Rl = (LinearLayout) view
                .findViewById(R.id.fund_dynamic_item_reply_4_rl);
        dynamicViewHolder.reply5Rl = (LinearLayout) view
                .findViewById(R.id.fund_dynamic_item_reply_5_rl);
        dynamicViewHolder.reply1ContentTv = (TextViewExt) view
                .findViewById(R.id.fund_dynamic_item_reply_1_content_tv);
        dynamicViewHolder.reply2ContentTv = (TextViewExt) view
                .findViewById(R.id.fund_dynamic_item_reply_2_content_tv);
        dynamicViewHolder.reply3ContentTv = (TextViewExt) view
                .findViewById(R.id.fund_dynamic_item_reply_3_content_tv);
        dynamicViewHolder.reply4ContentTv = (TextViewExt) view
                .findViewById(R.id.fund_dynamic_item_reply_4_content_tv);
        dynamicViewHolder.reply5ContentTv = (TextViewExt) view
                .findViewById(R.id.fund_dynamic_item_reply_5_content_tv);
        dynamicViewHolder.mFundDynamicBottomDivider = view
                .findViewById(R.id.fund_dynamic_item_bottom_divider);
        view.setTag(dynamicViewHolder);



        // The header block appears only above the first post.
        if (position == 0) {
            dynamicViewHolder.mFundDynamicTopLayout.setVisibility(View.VISIBLE);
        } else {
            dynamicViewHolder.mFundDynamicTopLayout.setVisibility(View.GONE);
        }

        // The bottom divider appears only on the last post, so the feed ends with one closing
        // divider.
        if (position == mDynamicList.size() - 1) {
            dynamicViewHolder.mFundDynamicBottomDivider.setVisibility(View.VISIBLE);
        } else {
            dynamicViewHolder.mFundDynamicBottomDivider.setVisibility(View.GONE);
        }

        // getItem returns a DynamicData here, because getView calls this builder only in post
        // mode.
        final DynamicData info = (DynamicData) getItem(position);
        UserData user = info.getUserData();

        // Avatar lookup order: first the bitmap map on BaseApplication keyed by avatar URL, then
        // the image loader with the default avatar as placeholder. An empty URL shows the default
        // avatar directly.
        if(!StringUtil.isEmpty(user.getAvatar())) {
            Bitmap photoBitmap = BaseApplication.photoHm.get(user.getAvatar());
            if(photoBitmap!=null) {
                dynamicViewHolder.mFundDynamicHeader.setImageBitmap(photoBitmap);
            }else{
                imageLoader.displayImage(user.getAvatar(), dynamicViewHolder.mFundDynamicHeader, DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar),new HeaderFirstDisplayListener());
            }
        }else{
            dynamicViewHolder.mFundDynamicHeader.setImageResource(R.drawable.default_avatar);
        }

        // An empty nick leaves whatever text the inflated layout holds.
        if (!StringUtil.isEmpty(user.getNick())) {
            dynamicViewHolder.mFundDynamicName.setText(user.getNick());
        }

        // createTime is parsed as a numeric timestamp string. If parsing or formatting throws, the
        // raw string is shown as it is.
        String timeStr = info.getCreateTime();
        try {
            timeStr = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long
                    .parseLong(timeStr)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dynamicViewHolder.mFundDynamicTime.setText(timeStr);

        // The pay icon is hidden first and shown again only for paid posts below.
        dynamicViewHolder.mFundDynamicContentIv.setVisibility(View.GONE);
        // Content counts as absent when it is empty or equals the app's placeholder string
        // resource, and then the text view is hidden.
        if (StringUtil.isEmpty(info.getContent())
                || mContext.getResources().getString(R.string.dynamic_input_content_is_empty)
                .equals(info.getContent())) {
            dynamicViewHolder.mFundDynamicContent.setVisibility(View.GONE);
        } else {
            dynamicViewHolder.mFundDynamicContent.setVisibility(View.VISIBLE);
            dynamicViewHolder.mFundDynamicContent.setText(info.getContent());
            // The post's remote id stored in the tag is what myOncClickListener sends to
            // DynamicDetailActivity.
            dynamicViewHolder.mFundDynamicContent.setTag(info.getRemoteId());
            dynamicViewHolder.mFundDynamicContent.setOnClickListener(mOnclickListener);

            // Pay types 1 and 2 show the icon and replace the plain text with SmileUtils'
            // spannable, built from the content and the amount after five spaces. Other types keep
            // the plain text.
            if (info.getFundPayType() == 1
                    || info.getFundPayType() == 2) {
                dynamicViewHolder.mFundDynamicContentIv.setVisibility(View.VISIBLE);

                dynamicViewHolder.mFundDynamicContent.setText(SmileUtils.getFundDynamicText(mContext, info.getContent(), "     " + info.getFundPayAmount()),
                        TextView.BufferType.SPANNABLE);
            }
        }

        // The reply and praise block is hidden only when both the reply list and the praise list
        // are null or empty.
        if (((info.getReplyList() == null || info.getReplyList().size() == 0))
                && (info.getPraiseUserList() == null || info.getPraiseUserList().size() == 0)) {
            dynamicViewHolder.mFundDynamicReplyLayout.setVisibility(View.GONE);
        } else {
            dynamicViewHolder.mFundDynamicReplyLayout.setVisibility(View.VISIBLE);
        }

        // 显示赞列表
        if (info.getPraiseUserList() == null || info.getPraiseUserList().isEmpty()) {
            dynamicViewHolder.mFundDynamicPraiseLayout.setVisibility(View.GONE);
        } else {
            dynamicViewHolder.mFundDynamicPraiseLayout.setVisibility(View.VISIBLE);
            // Shows the names string prepared by DynamicData, not a join done here.
            dynamicViewHolder.mFundDynamicPraisenames.setText(info.getPraiseUserStr());
        }

        // 显示评论数
        if (info.getReplyList() != null && !info.getReplyList().isEmpty()) {
            // The count text uses the reply list size: three replies format fund_dynamic_reply_num
            // with 3, and a null or empty list formats it with 0.
            dynamicViewHolder.mFundDynamicReply.setText(mContext.getResources().getString(
                    R.string.fund_dynamic_reply_num, info.getReplyList().size()));
        } else {
            dynamicViewHolder.mFundDynamicReply.setText(mContext.getResources().getString(
                    R.string.fund_dynamic_reply_num, 0));
        }

        // Looked up directly rather than through the holder. A tap on it opens the action popup
        // anchored at the comment icon.
        final RelativeLayout comment_rl = (RelativeLayout) view.findViewById(R.id.comment_rl);
        final ImageView comment_iv = dynamicViewHolder.mFundDynamicCommentIv;
        comment_rl.setVisibility(View.VISIBLE);
        comment_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 弹出操作框

                WXPopup mPop = new WXPopup(mContext, WXUtil.dip2px(mContext, 160),
                        WXUtil.dip2px(mContext, 40));
                // The order of addAction fixes the actionPos values: 0 is collect, 1 is praise and
                // 2 is comment. Inserting an item shifts the cases in the switch below.
                mPop.addAction(new WXActionItem(mContext, " 收藏", R.drawable.icon_collect_no_48));
                // Only the praise icon reflects the current state; the label stays the same.
                if (info.isPraised()) {
                    mPop.addAction(new WXActionItem(mContext, "  赞",
                            R.drawable.icon_praise_yes_38));
                } else {
                    mPop.addAction(new WXActionItem(mContext, "  赞",
                            R.drawable.icon_praise_no_38));

                }
                mPop.addAction(new WXActionItem(mContext, " 评论", R.drawable.icon_reply_38));
                mPop.setItemOnClickListener(new WXPopup.OnItemOnClickListener() {
                    @Override
                    public void onItemClick(WXActionItem item, int actionPos) {

                        // When isTouristLogonMode returns true, no action runs. mContext must be
                        // an Activity for this cast to succeed.
                        if (!BaseApplication
                                .getInstance()
                                .isTouristLogonMode((Activity) mContext,
                                        "")) {
                            switch (actionPos) {

                                // Praise. position and info are captured from this bind, and the
                                // success handler updates the entry at that position in
                                // mDynamicList.
                                case 1: {
                                    // 点赞
                                    OptionAsyncTask optionAsyncTask = new OptionAsyncTask(mContext);

                                    optionAsyncTask.setAsyncRequestListener(new AsyncRequestListener() {
                                        @Override
                                        public void requestSuccess(String result) {
                                            // 更改列表
                                            mDynamicList.get(position).setPraised(true);
                                            // Adds one to the stored praise count locally instead
                                            // of reloading it from the server.
                                            mDynamicList.get(position).setPraiseHNum(mDynamicList.get(position).getPraiseHNum() + 1);
                                            // A UserData holding only the current user's nick is
                                            // put at the front of the praise list.
                                            // getPraiseUserList must be non-null at this point.
                                            UserData praiseUser = new UserData();
                                            praiseUser.setNick(PreferenceUtils.getInstance().getNickName());
                                            mDynamicList.get(position).getPraiseUserList().add(0,
                                                    praiseUser);
                                            UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "donate_item_praise");
                                            // Rebinding redraws the row with the new praise icon,
                                            // count and names.
                                            notifyDataSetChanged();
                                        }

                                        // A failed request is ignored, and the list is left
                                        // unchanged.
                                        @Override
                                        public void requestError(String result) {

                                        }
                                    });
                                    // Sends the post's remote id together with the fixed arguments
                                    // "1" and "6".
                                    optionAsyncTask.execute(mDynamicList.get(position).getRemoteId(), "1", "6");

                                }
                                break;
                                // Comment on the post itself. The host gets an empty name and an
                                // empty user id with the post id, whereas reply taps pass the
                                // author's name and id.
                                case 2:
                                    if (fundDynamicReplyListener != null) {
                                        fundDynamicReplyListener.replyDynamic("", info.getRemoteId(),"");
                                    }
                                    break;
                                // Index 0, the collect item, falls through to here and does
                                // nothing.
                                default:
                                    break;
                            }
                        }
                    }
                });
                // hideComment and the animation style are applied before show, which anchors the
                // popup to the comment icon.
                mPop.hideComment();
                mPop.setAnimationStyle(R.style.cricleBottomAnimation);
                mPop.show(comment_iv);
            }
        });

        // 显示图片
        if (info.getFileList() != null && info.getFileList().size() > 0) {
            // Both focus flags are turned off so the nested grid does not take focus away from the
            // list row.
            dynamicViewHolder.mFundDynamicGridView.setFocusable(false);
            dynamicViewHolder.mFundDynamicGridView.setFocusableInTouchMode(false);
            // A new AttachGridAdapter is built from the post's file list on every bind.
            AttachGridAdapter fileGridAdapterSick = new AttachGridAdapter(mContext,
                    info.getFileList());
            dynamicViewHolder.mFundDynamicGridView.setAdapter(fileGridAdapterSick);
            dynamicViewHolder.mFundDynamicGridView.setVisibility(View.VISIBLE);
        } else {
            dynamicViewHolder.mFundDynamicGridView.setVisibility(View.GONE);
        }

        // All five slots start hidden, and the loop below reveals one slot per reply.
        dynamicViewHolder.reply1Rl.setVisibility(View.GONE);
        dynamicViewHolder.reply2Rl.setVisibility(View.GONE);
        dynamicViewHolder.reply3Rl.setVisibility(View.GONE);
        dynamicViewHolder.reply4Rl.setVisibility(View.GONE);
        dynamicViewHolder.reply5Rl.setVisibility(View.GONE);

        if (info.getReplyList() != null && info.getReplyList().size() > 0) {
            // The loop walks every reply, but the switch has cases only for indexes 0 to 4. A post
            // with 7 replies shows the first five and skips the other two, while the count text
            // above still says 7.
            for (int i = 0; i < info.getReplyList().size(); i++) {
                switch (i) {
                    case 0:
                        dynamicViewHolder.reply1Rl.setVisibility(View.VISIBLE);
                        //为昵称显示备注名
                        String nickName1 = UserUtils.getUserRemarkName(info.getReplyList().get(0).getUserData().getNick(),info.getReplyList().get(0).getUserData().getUserObjId());
                        // The target nick stays empty unless the reply has a to-user with a
                        // non-empty nick. Both names pass through UserUtils.getUserRemarkName with
                        // the user id, and getSmiledText joins author and target with 回复 between
                        // them.
                        String nick1 = "";
                        UserData toUserData1 = info.getReplyList().get(0).getToUserData();
                        if(toUserData1!=null&&toUserData1.getNick()!=null&&!toUserData1.getNick().equals("")){
                            nick1 = UserUtils.getUserRemarkName(toUserData1.getNick(),toUserData1.getUserObjId());
                        }

                        dynamicViewHolder.reply1ContentTv.setText(SmileUtils
                                        .getSmiledText(mContext, info.getReplyList().get(0)
                                                .getContent(), nickName1,"回复",nick1),
                                TextView.BufferType.SPANNABLE);

                        // Long-press delete is enabled only when the reply author's id equals the
                        // logged-in user's id from PreferenceUtils. The flag is only ever set to
                        // true here, on a freshly inflated view.
                        if (info.getReplyList().get(0).getUserData().getUserObjId()
                                .equals(PreferenceUtils.getInstance().getUserObjId())) {//删除
                            dynamicViewHolder.reply1ContentTv.setDeleteAvaliable(true);
                        }
                        // The copy text is the raw reply content, without the names.
                        dynamicViewHolder.reply1ContentTv.setCopyMsg(info.getReplyList().get(0)
                                .getContent());
                        break;
                    case 1:
                        // Second slot, filled by the same steps as the first from reply index 1.
                        dynamicViewHolder.reply2Rl.setVisibility(View.VISIBLE);
                        //为昵称显示备注名
                        String nickName2 = UserUtils.getUserRemarkName(info.getReplyList().get(1).getUserData().getNick(),info.getReplyList().get(1).getUserData().getUserObjId());
                        String nick2 = "";
                        UserData toUserData2 = info.getReplyList().get(1).getToUserData();
                        if(toUserData2!=null&&toUserData2.getNick()!=null&&!toUserData2.getNick().equals("")){
                            nick2 = UserUtils.getUserRemarkName(toUserData2.getNick(),toUserData2.getUserObjId());
                        }

                        dynamicViewHolder.reply2ContentTv.setText(SmileUtils
                                        .getSmiledText(mContext, info.getReplyList().get(1)
                                                .getContent(), nickName2,"回复",nick2),
                                TextView.BufferType.SPANNABLE);


                        // As in slot one, delete is enabled only for the viewer's own reply.
                        if (info.getReplyList().get(1).getUserData().getUserObjId()
                                .equals(PreferenceUtils.getInstance().getUserObjId())) {
                            dynamicViewHolder.reply2ContentTv.setDeleteAvaliable(true);
                        }
                        dynamicViewHolder.reply2ContentTv.setCopyMsg(info.getReplyList().get(1)
                                .getContent());
                        break;
                    case 2:
                        // Third slot, from reply index 2, filled the same way.
                        dynamicViewHolder.reply3Rl.setVisibility(View.VISIBLE);
                        //为昵称显示备注名
                        String nickName3 = UserUtils.getUserRemarkName(info.getReplyList().get(2).getUserData().getNick(),info.getReplyList().get(2).getUserData().getUserObjId());
                        String nick3 = "";
                        UserData toUserData3 = info.getReplyList().get(2).getToUserData();
                        if(toUserData3!=null&&toUserData3.getNick()!=null&&!toUserData3.getNick().equals("")){
                            nick3 = UserUtils.getUserRemarkName(toUserData3.getNick(),toUserData3.getUserObjId());
                        }
                        dynamicViewHolder.reply3ContentTv.setText(SmileUtils
                                        .getSmiledText(mContext, info.getReplyList().get(2)
                                                .getContent(), nickName3,"回复",nick3),
                                TextView.BufferType.SPANNABLE);


                        if (info.getReplyList().get(2).getUserData().getUserObjId()
                                .equals(PreferenceUtils.getInstance().getUserObjId())) {
                            dynamicViewHolder.reply3ContentTv.setDeleteAvaliable(true);
                        }
                        dynamicViewHolder.reply3ContentTv.setCopyMsg(info.getReplyList().get(2)
                                .getContent());
                        break;
                    case 3:
                        // Fourth slot, from reply index 3. The nick is read into a temporary
                        // first, but the result matches the other slots.
                        dynamicViewHolder.reply4Rl.setVisibility(View.VISIBLE);
                        //为昵称显示备注名
                        String tempNickName4 = info.getReplyList().get(3).getUserData().getNick();
                        String nickName4 = UserUtils.getUserRemarkName(tempNickName4,info.getReplyList().get(3).getUserData().getUserObjId());
                        UserData toNick4UserData = info.getReplyList().get(3).getToUserData();
                        String nick4 = "";
                        if(toNick4UserData!=null&&toNick4UserData.getNick()!=null&&!toNick4UserData.getNick().equals("")){
                            nick4 = UserUtils.getUserRemarkName(toNick4UserData.getNick(),toNick4UserData.getUserObjId());
                        }

                        dynamicViewHolder.reply4ContentTv.setText(SmileUtils
                                        .getSmiledText(mContext, info.getReplyList().get(3)
                                                .getContent(), nickName4,"回复",nick4),
                                TextView.BufferType.SPANNABLE);


                        if (info.getReplyList().get(3).getUserData().getUserObjId()
                                .equals(PreferenceUtils.getInstance().getUserObjId())) {
                            dynamicViewHolder.reply4ContentTv.setDeleteAvaliable(true);
                        }
                        dynamicViewHolder.reply4ContentTv.setCopyMsg(info.getReplyList().get(3)
                                .getContent());

                        break;
                    case 4:
                        // Fifth and last slot, from reply index 4; replies after it are never
                        // shown.
                        dynamicViewHolder.reply5Rl.setVisibility(View.VISIBLE);
                        //为昵称显示备注名
                        String nickName5 = UserUtils.getUserRemarkName(info.getReplyList().get(4).getUserData().getNick(),info.getReplyList().get(4).getUserData().getUserObjId());
                        String nick5 = "";
                        UserData toUserData5 = info.getReplyList().get(4).getToUserData();
                        if(toUserData5!=null&&toUserData5.getNick()!=null&&!toUserData5.getNick().equals("")){
                            nick5 = UserUtils.getUserRemarkName(toUserData5.getNick(),toUserData5.getUserObjId());
                        }

                        dynamicViewHolder.reply5ContentTv.setText(SmileUtils
                                        .getSmiledText(mContext, info.getReplyList().get(4)
                                                .getContent(), nickName5,"回复",nick5),
                                TextView.BufferType.SPANNABLE);


                        if (info.getReplyList().get(4).getUserData().getUserObjId()
                                .equals(PreferenceUtils.getInstance().getUserObjId())) {
                            dynamicViewHolder.reply5ContentTv.setDeleteAvaliable(true);
                        }
                        dynamicViewHolder.reply5ContentTv.setCopyMsg(info.getReplyList().get(4)
                                .getContent());
                        break;
                }
            }
        } else {
            // Reached when there are no replies. The slots were already hidden above, so this only
            // repeats that state.
            dynamicViewHolder.reply1Rl.setVisibility(View.GONE);
            dynamicViewHolder.reply2Rl.setVisibility(View.GONE);
            dynamicViewHolder.reply3Rl.setVisibility(View.GONE);
            dynamicViewHolder.reply4Rl.setVisibility(View.GONE);
            dynamicViewHolder.reply5Rl.setVisibility(View.GONE);
        }

        // Tags have the form "row,slot": "4,2", for example, is the third reply of the fifth post.
        // replyEvent and extListener split on the comma to find the post and the reply. Hidden
        // slots get tags too.
        dynamicViewHolder.reply1Rl.setTag(position + "," + 0);
        dynamicViewHolder.reply2Rl.setTag(position + "," + 1);
        dynamicViewHolder.reply3Rl.setTag(position + "," + 2);
        dynamicViewHolder.reply4Rl.setTag(position + "," + 3);
        dynamicViewHolder.reply5Rl.setTag(position + "," + 4);

        // Tapping a slot layout asks the host to start a reply to that reply's author.
        dynamicViewHolder.reply1Rl.setOnClickListener(replyEvent);
        dynamicViewHolder.reply2Rl.setOnClickListener(replyEvent);
        dynamicViewHolder.reply3Rl.setOnClickListener(replyEvent);
        dynamicViewHolder.reply4Rl.setOnClickListener(replyEvent);
        dynamicViewHolder.reply5Rl.setOnClickListener(replyEvent);

        // The text views carry the same tags so the TextViewExt callbacks resolve the same post
        // and reply.
        dynamicViewHolder.reply1ContentTv.setTag(position + "," + 0);
        dynamicViewHolder.reply2ContentTv.setTag(position + "," + 1);
        dynamicViewHolder.reply3ContentTv.setTag(position + "," + 2);
        dynamicViewHolder.reply4ContentTv.setTag(position + "," + 3);
        dynamicViewHolder.reply5ContentTv.setTag(position + "," + 4);
        // extListener handles both the tap (reply) and the long press (delete) on each reply text.
        dynamicViewHolder.reply1ContentTv.setListener(extListener);
        dynamicViewHolder.reply2ContentTv.setListener(extListener);
        dynamicViewHolder.reply3ContentTv.setListener(extListener);
        dynamicViewHolder.reply4ContentTv.setListener(extListener);
        dynamicViewHolder.reply5ContentTv.setListener(extListener);



        return view;
    }

    // 捐款的View
    private View getDonationView(View convertView, int position) {
        // As in the post builder, the holder is set as the tag but never read back.
        DonationViewHolder donationViewHolder = new DonationViewHolder();
        View view = mInflater.inflate(R.layout.act_fund_detail_donation, null);
        donationViewHolder.mFundDonationAvatar = (ImageView) view.findViewById(R.id.fund_donation_avatar);
        donationViewHolder.mFundDonationName = (TextView) view.findViewById(R.id.fund_donation_name);
        donationViewHolder.mFundDonationTime = (TextView) view.findViewById(R.id.fund_donation_time);
        donationViewHolder.mFundDonationAmount = (TextView) view.findViewById(R.id.fund_donation_amount);
        donationViewHolder.mFundDonationSms = (TextView) view.findViewById(R.id.fund_donation_sms);
        donationViewHolder.mFundDonationDivider = view.findViewById(R.id.fund_donation_divider);
        donationViewHolder.mFundDonationBottomDivider = view.findViewById(R.id.fund_donation_item_bottom_divider);
        view.setTag(donationViewHolder);

        // getItem returns a FundRecordData here, because only donation mode reaches this builder.
        FundRecordData donationRecordData = (FundRecordData) getItem(position);

        // Donation avatars skip the BaseApplication bitmap map and go straight to the image
        // loader.
        if(!TextUtils.isEmpty(donationRecordData.getPhoto())) {
            imageLoader.displayImage(donationRecordData.getPhoto(), donationViewHolder.mFundDonationAvatar, DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar), new HeaderFirstDisplayListener());
        }else{
            donationViewHolder.mFundDonationAvatar.setImageResource(R.drawable.default_avatar);
        }

        // The user id in the tag is what the avatar click passes to ContactCardActivity under the
        // "key" extra.
        donationViewHolder.mFundDonationAvatar.setTag(donationRecordData.getUserId());
        donationViewHolder.mFundDonationAvatar.setOnClickListener(mOnclickListener);

        donationViewHolder.mFundDonationName.setText(donationRecordData.getUserAlia());
        // Same timestamp handling as the post rows: the raw value is shown if parsing fails.
        String timeStr = donationRecordData.getCreateTime();
        try {
            timeStr = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long
                    .parseLong(timeStr)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The launcher variant shows the time, the amount and a thank-you button. Other viewers
        // see a masked phone number, the time in the amount field and the amount in the button's
        // place.
        if (mFundDetailData.isLauncher()) {
            donationViewHolder.mFundDonationTime.setText(timeStr);
            donationViewHolder.mFundDonationAmount.setText(donationRecordData.getAmount() + "");

            // A hasThx of exactly "1" makes the button active, styled as selected and tagged with
            // the row position. Any other value, null included, shows the finished label.
            if ("1".equals(donationRecordData.getHasThx())) {
                donationViewHolder.mFundDonationSms.setVisibility(View.VISIBLE);
                donationViewHolder.mFundDonationSms.setBackgroundResource(R.drawable.btn_tag_selected);
                donationViewHolder.mFundDonationSms.setText(mContext.getResources().getString(R.string.fund_donation_sms));
                donationViewHolder.mFundDonationSms.setTextColor(mContext.getResources().getColor(R.color.white));
                donationViewHolder.mFundDonationSms.setTag(position);
                donationViewHolder.mFundDonationSms.setOnClickListener(mOnclickListener);
            } else {
                donationViewHolder.mFundDonationSms.setVisibility(View.VISIBLE);
                donationViewHolder.mFundDonationSms.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                donationViewHolder.mFundDonationSms.setText(mContext.getResources().getString(R.string.fund_donation_sms_finished));
                donationViewHolder.mFundDonationSms.setTextColor(mContext.getResources().getColor(R.color.help_and_hint));
                // With the listener cleared, a tap on a finished row does nothing.
                donationViewHolder.mFundDonationSms.setOnClickListener(null);
            }
        } else {
            String phoneNum = donationRecordData.getMobile();
            if(StringUtil.isEmpty(phoneNum)) {
                donationViewHolder.mFundDonationTime.setText("");
            } else {
                // Keeps the first three characters and everything from index 7 onward, so
                // "13812345678" becomes "138****5678". A value shorter than 7 characters makes
                // substring throw, and the field is then blanked.
                try {
                    // 隐藏手机号第4到7位
                    donationViewHolder.mFundDonationTime.setText(phoneNum.substring(0, 3)
                            + "****" + phoneNum.substring(7));
                }catch (Exception e){
                    e.printStackTrace();
                    donationViewHolder.mFundDonationTime.setText("");
                }
            }
            // The amount view is restyled to 12sp text in the hint colour and holds the time.
            donationViewHolder.mFundDonationAmount.setTextColor(mContext.getResources().getColor(R.color.help_and_hint));
            donationViewHolder.mFundDonationAmount.setTextSize(12f);
            donationViewHolder.mFundDonationAmount.setText(timeStr);

            // The SMS view is restyled as red 14sp text on white and shows the amount. No click
            // listener is set in this branch.
            donationViewHolder.mFundDonationSms.setTextColor(mContext.getResources().getColor(R.color.red));
            donationViewHolder.mFundDonationSms.setTextSize(14f);
            donationViewHolder.mFundDonationSms.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            donationViewHolder.mFundDonationSms.setText(donationRecordData.getAmount() + "");
        }

        // The last row drops the inner divider. The bottom divider is turned on only for a
        // launcher with unthanked donations; otherwise it keeps the layout's visibility.
        if (position == mDonationList.size() - 1) {
            donationViewHolder.mFundDonationDivider.setVisibility(View.GONE);

            if (mFundDetailData.isLauncher() && mDonationUnThxNum > 0) {
                donationViewHolder.mFundDonationBottomDivider.setVisibility(View.VISIBLE);
            }
        } else {
            donationViewHolder.mFundDonationDivider.setVisibility(View.VISIBLE);
            donationViewHolder.mFundDonationBottomDivider.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Forwards the tapped row position to the host, and does nothing when no listener is set.
     */
    protected void sendDonationSms(int pos) {
        if (donationSendSmsListener != null) {
            donationSendSmsListener.sendDonationSms(pos);
        }
    }

    /**
     * Does not notify the list. The new count takes effect on the next rebind, such as the one
     * refreshAdapter triggers.
     */
    public void setUnThxNum(int unThxNum) {
        this.mDonationUnThxNum = unThxNum;
    }

    // 供外部切换列表
    public void refreshAdapter(int selectedType, FundData fundData, List<DynamicData> dynamicList,
                               List<FundRecordData> donationList) {
        // The mode and all three data references are replaced before a single notify, so getCount
        // and getView read a matching mode and list together.
        mCurrentItemType = selectedType;
        mFundDetailData = fundData;
        mDynamicList = dynamicList;
        mDonationList = donationList;
        notifyDataSetChanged();
    }

    /**
     * Dispatches by view id. The avatar opens the contact card with the user id tag, the SMS
     * button turns its tag back into a row position, and the post content opens the detail page
     * with the remote id tag. Any other id does nothing.
     */
    private View.OnClickListener myOncClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.fund_donation_avatar: // 点击头像
                    String userObjId = String.valueOf(v.getTag());
                    intent = new Intent(mContext, ContactCardActivity.class);
                    intent.putExtra("key",userObjId);
                    mContext.startActivity(intent);

                    break;
                case  R.id.fund_donation_sms: // 短信
                    // The tag was set to the row position as an Integer. Concatenating it with ""
                    // and parsing turns it back into an int.
                    int posSms = Integer.parseInt(v.getTag()+"");
                    sendDonationSms(posSms);
                    break;
                case R.id.fund_dynamic_item_2_content_tv:
                    intent = new Intent(mContext, DynamicDetailActivity.class);
                    intent.putExtra("remote_id", String.valueOf(v.getTag()));
                    mContext.startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Shared by all five reply slot layouts of every post row.
     */
    private View.OnClickListener replyEvent = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Guest sessions are stopped here before any tag is read.
            if (BaseApplication.getInstance().isTouristLogonMode((Activity) mContext, "")) {
                return;
            }
            // The tag has the "row,slot" format from getDynamicView. Any parse, index or null
            // error is caught and printed, after the scratch fields have been reset.
            String info = (String) arg0.getTag();
            try {
                // The scratch fields are cleared first, so a lookup that fails part-way leaves
                // them empty or partly set.
                mRemoteId = "";
                mUserId = "";
                if (info != null && !info.equals("")) {
                    String[] infos = info.split(",");
                    DynamicData dynamicData = mDynamicList.get(Integer.valueOf(infos[0]));
                    mRemoteId = dynamicData.getRemoteId();
                    ReplyData replyData = dynamicData.getReplyList().get(Integer.valueOf(infos[1]));
                    UserData userData = replyData.getUserData();
                    mUserId = userData.getUserObjId();

                    // The reply name is 回复 followed by the author's raw nick, not the remark name
                    // shown in the row.
                    String replyName = "回复" + userData.getNick();
                    if (fundDynamicReplyListener != null) {
                        fundDynamicReplyListener.replyDynamic(replyName, mRemoteId, mUserId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Callbacks from the reply TextViewExt: a tap starts a reply to the author, and a long press
     * deletes the viewer's own reply.
     */
    private TextViewExt.Listener extListener = new TextViewExt.Listener() {
        @Override
        public void onClickReplyListner(View v) {
            if (BaseApplication.getInstance().isTouristLogonMode((Activity) mContext, "")) {
                return;
            }
            String info = (String) v.getTag();
            try {
                mRemoteId = "";
                mUserId = "";
                // Same tag parsing as replyEvent, but the empty check goes through StringUtil.
                if (!StringUtil.isEmpty(info)) {
                    String[] infos = info.split(",");
                    DynamicData dynamicData = mDynamicList.get(Integer.valueOf(infos[0]));
                    mRemoteId = dynamicData.getRemoteId();
                    String replyName = "";
                    // With the tags set above, the slot index is always below 5. Otherwise the
                    // host would receive an empty name and user id, the same as the post popup's
                    // comment action.
                    if (Integer.valueOf(infos[1])<5) {
                        ReplyData replyData = dynamicData.getReplyList().get(Integer.valueOf(infos[1]));
                        UserData userData = replyData.getUserData();
                        mUserId = userData.getUserObjId();
                        replyName = "回复" + userData.getNick();
                    }
                    if (fundDynamicReplyListener != null) {
                        fundDynamicReplyListener.replyDynamic(replyName, mRemoteId, mUserId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLongClickDeleteListner(View v) {
            if (BaseApplication.getInstance().isTouristLogonMode((Activity) mContext, "")) {
                return;
            }
            String info = (String) v.getTag();
            try {
                mRemoteId = "";
                mUserId = "";
                if (!StringUtil.isEmpty(info)) {
                    String[] infos = info.split(",");
                    DynamicData dynamicData = mDynamicList.get(Integer.valueOf(infos[0]));
                    // The post's remote id becomes the parent id that deleteReplyAsyncTask uses to
                    // find the list to prune.
                    mRemoteId = dynamicData.getRemoteId();
                    ReplyData replyData = dynamicData.getReplyList().get(Integer.valueOf(infos[1]));
                    // mReplyId is set before the ownership check, so it changes even when no
                    // delete follows.
                    mReplyId = replyData.getRemoteId();
                    try {
                        if (Integer.valueOf(infos[1])<5) {
                            ReplyData replyData1 = dynamicData.getReplyList().get(Integer.valueOf(infos[1]));
                            UserData userData = replyData1.getUserData();
                            mUserId = userData.getUserObjId();
                            // Only the viewer's own reply is deleted. The task gets the reply id,
                            // the value 2 and the post's remote id, in that order.
                            if (mUserId.equals(PreferenceUtils.getInstance().getUserObjId())) {
                                new deleteReplyAsyncTask().execute(mReplyId, String.valueOf(2), mRemoteId);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    // 动态评论回调
    public interface FundDynamicReplyListener {
        /**
         * string is either empty or 回复 followed by a nick. userId is empty when the post itself is
         * being commented on.
         */
        void replyDynamic(String string, String remoteId, String userId);
    }

    // 感谢短信回调
    public interface DonationSendSmsListener {
        /**
         * pos is the row position in the current donation list.
         */
        void sendDonationSms(int pos);
    }


    // 动态的ViewHolder
    static class DynamicViewHolder {
        /**
         * Shown only on the first post row.
         */
        public RelativeLayout mFundDynamicTopLayout;
        public View mFundDynamicTimeline;
        public LinearLayout mFundDynamicItemLayout;
        public TextView mFundDynamicTime;
        public TextView mFundDynamicName;
        public RoundedImageView mFundDynamicHeader;
        public TextView mFundDynamicContent;
        public ImageView mFundDynamicContentIv;
        public ExpandGridView mFundDynamicGridView;

        public TextView mFundDynamicReply;
        public ImageView mFundDynamicCommentIv;
        public LinearLayout mFundDynamicReplyLayout;
        public RelativeLayout mFundDynamicPraiseLayout;
        public TextView mFundDynamicPraisenames;

        /**
         * Five fixed slots: reply indexes 0 to 4 map to slots 1 to 5.
         */
        public LinearLayout reply1Rl;
        public LinearLayout reply2Rl;
        public LinearLayout reply3Rl;
        public LinearLayout reply4Rl;
        public LinearLayout reply5Rl;
        public TextViewExt reply1ContentTv;
        public TextViewExt reply2ContentTv;
        public TextViewExt reply3ContentTv;
        public TextViewExt reply4ContentTv;
        public TextViewExt reply5ContentTv;

        /**
         * Shown only on the last post row.
         */
        public View mFundDynamicBottomDivider;
    }


    // 捐款的ViewHolder
    static class DonationViewHolder {
        public ImageView mFundDonationAvatar;
        public TextView mFundDonationName;
        /**
         * Holds the time for launchers and the masked phone number for others.
         */
        public TextView mFundDonationTime;
        /**
         * Holds the amount for launchers and the time for others.
         */
        public TextView mFundDonationAmount;
        /**
         * The thank-you button for launchers and the amount text for others.
         */
        public TextView mFundDonationSms;
        public View mFundDonationDivider;
        /**
         * Made visible only on the last row when the launcher has unthanked donations.
         */
        public View mFundDonationBottomDivider;
    }

    /**
     * Deletes one reply on the server, then removes it from every post in mDynamicList whose
     * remote id matches the parent id.
     */
    private class deleteReplyAsyncTask extends AsyncTask<String, String, String> {
        ReplyApi replyApi = new ReplyApi();
        String replyId = null;
        String parentId = null;
        WaitingDialog dialog = null;

        @Override
        protected void onPreExecute() {
            // The waiting dialog is shown on the UI thread before the request, and onPostExecute
            // closes it whatever the result.
            dialog = new WaitingDialog(mContext, BaseApplication.getInstance().getResources()
                    .getString(R.string.waiting_dlg_loading_text));
            dialog.showDlg();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // params hold the reply id, a type as a numeric string and the parent post id.
            // params[1] must parse as an int.
            replyId = params[0];
            parentId = params[2];
            return replyApi.deleteReply(replyId, Integer.parseInt(params[1]), parentId);
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the exact string "Request Success" counts as success; any other result text is
            // shown as a toast.
            if (result.equals("Request Success")) {
                List<ReplyData> replyDataList = null;
                for (DynamicData dynamicInfo : mDynamicList) {
                    if (!TextUtils.isEmpty(dynamicInfo.getRemoteId())
                            && dynamicInfo.getRemoteId().equals(parentId)) {
                        replyDataList = dynamicInfo.getReplyList();
                        // Removing through the iterator lets replies be dropped while the list is
                        // being walked. Every reply with the matching id is removed.
                        Iterator<ReplyData> iterator = replyDataList.iterator();
                        while (iterator.hasNext()) {
                            ReplyData replyData = iterator.next();
                            if (replyData.getRemoteId().equals(replyId)) {
                                iterator.remove();
                            }
                        }
                    }
                }
                // Rebinding redraws the post rows, so the deleted reply's slot disappears and the
                // reply count drops.
                notifyDataSetChanged();
            } else {
                Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            if (dialog != null) {
                dialog.closeDlg();
            }
            super.onPostExecute(result);
        }
    }
}
