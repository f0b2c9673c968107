/*
 * Renders a list of treatment posts and handles the taps on each row. Each row shows the author
 * photo, title, rank, HTML content, attachments, three rating buttons with counts, and up to five
 * replies. Tapping a reply slot or the reply button records the target post and user in shared
 * fields and opens the host's bottom reply bar. A rating tap or an own-reply long-press starts a
 * background request. On success, that request updates mDataList in place and calls
 * notifyDataSetChanged so the rows are rebuilt from the changed data.
 */
package com.mi.mobile.patient.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.common.AttachGridAdapter;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.presenter.api.ReplyApi;
import com.mi.mobile.patient.presenter.api.TreatApi;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.data.TreatData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.mi.mobile.patient.widget.TextViewExt;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter over a caller-supplied list of TreatData. The host screen also owns the bottom reply bar
 * and its edit field, which this adapter shows and fills.
 */
public class TreatAdapter extends BaseAdapter {
    /**
     * Host activity, used to launch screens, build dialogs and check tourist mode.
     */
    private Activity mAct = null;
    /**
     * List held by reference, not copied, so the caller and the async tasks here share the same
     * items. It is never null after construction.
     */
    private List<TreatData> mDataList = null;
    /**
     * Bottom reply bar owned by the host; showCommentView makes it visible and focuses it.
     */
    private LinearLayout mBottomReplyLL = null;
    /**
     * Reply input owned by the host; its text and hint are reset when the reply target changes.
     */
    private PasteEditText mEditTextContent = null;
    private LayoutInflater mInflater = null;

    /**
     * Passed unchanged to the detail screen as the "is_collcted" extra. It stays false when the
     * four-argument constructor is used.
     */
    private Boolean isCollected = false;
    // 图形缓存
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * A null list is replaced by an empty ArrayList, so getCount and getView never meet a null
     * list.
     */
    public TreatAdapter(Activity act, List<TreatData> dataList, LinearLayout bottomReplyLL, PasteEditText editTextContent) {
        this.mBottomReplyLL = bottomReplyLL;
        this.mEditTextContent = editTextContent;
        this.mInflater = LayoutInflater.from(act);
        this.mAct = act;
        if (dataList == null) {
            this.mDataList = new ArrayList<TreatData>();
        } else {
            this.mDataList = dataList;
        }
    }

    /**
     * Same as the four-argument constructor, and also records the collected flag forwarded to
     * WebDetailActivity.
     */
    public TreatAdapter(Activity act, List<TreatData> dataList, LinearLayout bottomReplyLL, PasteEditText editTextContent, Boolean isCollected) {
        this.mBottomReplyLL = bottomReplyLL;
        this.mEditTextContent = editTextContent;
        this.mInflater = LayoutInflater.from(act);
        this.mAct = act;
        if (dataList == null) {
            this.mDataList = new ArrayList<TreatData>();
        } else {
            this.mDataList = dataList;
        }
        this.isCollected = isCollected;
    }


    /**
     * Remote id of the post targeted by the latest reply or delete tap. Each handler resets it to
     * "" before parsing, so a failed parse leaves it empty.
     */
    private String mRemoteId;
    /**
     * Remote id of the reply chosen for deletion; set only by onLongClickDeleteListner.
     */
    private String mReplyId;
    /**
     * User object id of the reply author being answered. It is "" when replying to the post itself
     * (slot 5) or when lookup fails.
     */
    private String mUserId;

    /**
     * Lets the host read which post the open reply bar belongs to when it sends the reply.
     */
    public String getInfoRemoteId() {
        return mRemoteId;
    }

    /**
     * Lets the host read which user the reply is addressed to; empty means a top-level reply.
     */
    public String getReplyUserId() {
        return mUserId;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    /**
     * Returns the position itself, not the TreatData, so callers must index mDataList themselves.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is stored with setTag, but this method never reads it back from convertView.
        ViewHolder holder = new ViewHolder();
        View view = mInflater.inflate(R.layout.act_mtreat_list_item, null);
        holder.headerIv = (ImageView) view.findViewById(R.id.treat_item_1_header_iv);
        holder.topNumInfoTv = (TextView) view.findViewById(R.id.treat_item_1_numinfo_tv);
        holder.topNameTv = (TextView) view.findViewById(R.id.treat_item_1_name_tv);
        holder.topShareIv = (ImageView) view.findViewById(R.id.treat_item_1_share_iv);
        holder.topEffectTv = (TextView) view.findViewById(R.id.treat_item_1_effect_tv);

        holder.midContentTv = (TextView) view.findViewById(R.id.treat_item_2_content_tv);
        holder.attachExpandGridView = (ExpandGridView) view.findViewById(R.id.attach_gridview);
        holder.midAttachLL = (LinearLayout) view.findViewById(R.id.treat_item_2_attachment_ll);

        holder.reply1Rl = (RelativeLayout) view.findViewById(R.id.treat_item_reply_1_rl);
        holder.reply2Rl = (RelativeLayout) view.findViewById(R.id.treat_item_reply_2_rl);
        holder.reply3Rl = (RelativeLayout) view.findViewById(R.id.treat_item_reply_3_rl);
        holder.reply4Rl = (RelativeLayout) view.findViewById(R.id.treat_item_reply_4_rl);
        holder.reply5Rl = (RelativeLayout) view.findViewById(R.id.treat_item_reply_5_rl);
        holder.reply6Rl = (RelativeLayout) view.findViewById(R.id.treat_item_reply_6_rl);
        holder.replyBtn = (Button) view.findViewById(R.id.treat_item_reply_6_reply_btn);

        holder.reply1NameTv = (TextView) view.findViewById(R.id.treat_item_reply_1_name_tv);
        holder.reply2NameTv = (TextView) view.findViewById(R.id.treat_item_reply_2_name_tv);
        holder.reply3NameTv = (TextView) view.findViewById(R.id.treat_item_reply_3_name_tv);
        holder.reply4NameTv = (TextView) view.findViewById(R.id.treat_item_reply_4_name_tv);
        holder.reply5NameTv = (TextView) view.findViewById(R.id.treat_item_reply_5_name_tv);

        holder.reply1ContentTv = (TextViewExt) view.findViewById(R.id.treat_item_reply_1_content_tv);
        holder.reply2ContentTv = (TextViewExt) view.findViewById(R.id.treat_item_reply_2_content_tv);
        holder.reply3ContentTv = (TextViewExt) view.findViewById(R.id.treat_item_reply_3_content_tv);
        holder.reply4ContentTv = (TextViewExt) view.findViewById(R.id.treat_item_reply_4_content_tv);
        holder.reply5ContentTv = (TextViewExt) view.findViewById(R.id.treat_item_reply_5_content_tv);

        holder.btnLeftLL = (LinearLayout) view.findViewById(R.id.treat_item_btn_1_ll);
        holder.btnMidLL = (LinearLayout) view.findViewById(R.id.treat_item_btn_2_ll);
        holder.btnRightLL = (LinearLayout) view.findViewById(R.id.treat_item_btn_3_ll);
        holder.btnLeftIv = (ImageView) view.findViewById(R.id.treat_item_btn_1_iv);
        holder.btnMidIv = (ImageView) view.findViewById(R.id.treat_item_btn_2_iv);
        holder.btnRightIv = (ImageView) view.findViewById(R.id.treat_item_btn_3_iv);

        holder.btnLeftTv = (TextView) view.findViewById(R.id.treat_item_btn_1_tv);
        holder.btnMidTv = (TextView) view.findViewById(R.id.treat_item_btn_2_tv);
        holder.btnRightTv = (TextView) view.findViewById(R.id.treat_item_btn_3_tv);

        holder.treatItemRl = (RelativeLayout) view.findViewById(R.id.treat_item_1_rl);

        holder.speratorTv = (TextView) view.findViewById(R.id.sperator_tv);
        view.setTag(holder);

        TreatData info = mDataList.get(position);
        // The separator is hidden only under the last row; with one item, position 0 is also the
        // last and gets none.
        if (position == mDataList.size() - 1) {
            holder.speratorTv.setVisibility(View.GONE);
        } else {
            holder.speratorTv.setVisibility(View.VISIBLE);
        }

        // A null or empty photo url shows the placeholder without any loading.
        if (info.getPhoto() == null || info.getPhoto().equals("")) {
            holder.headerIv.setImageResource(R.drawable.signin_local_gallry);
        } else {
            // A bitmap already kept in BaseApplication.photoHm under this url is used directly.
            // Otherwise ImageLoader fetches it and shows the same placeholder while loading.
            Bitmap bitmap = BaseApplication.photoHm.get(info.getPhoto());
            if (bitmap != null) {
                holder.headerIv.setImageBitmap(bitmap);
            } else {
                imageLoader.displayImage(info.getPhoto(), holder.headerIv, DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),
                        new AnimateFirstDisplayListener());
            }
        }

        holder.topNameTv.setText("" + info.getTitle());
        // Without a sort name only the rank is shown; otherwise the result reads as rank, "  |  ",
        // then sort name.
        if (info.getSortName() == null || info.getSortName().equals("")) {
            holder.topEffectTv.setText(info.getRankInfo());
        } else {
            holder.topEffectTv.setText(info.getRankInfo() + "  |  " + info.getSortName());
        }
        // The HTML is rendered once just to test whether any visible text remains. Content made
        // only of markup therefore hides the view rather than leaving a blank gap.
        String content = String.valueOf(Html.fromHtml(String.valueOf(info.getContent())));
        if (!StringUtil.isEmpty(content)) {
            holder.midContentTv.setText(Html.fromHtml(String.valueOf(info.getContent())));
            holder.midContentTv.setVisibility(View.VISIBLE);
        } else {
            holder.midContentTv.setVisibility(View.GONE);
        }

        // Hidden by default, so rows from position 10 onward show no number label; positions 0 to
        // 9 each get their own string resource.
        holder.topNumInfoTv.setVisibility(View.GONE);
        switch (position) {
            case 0:
                holder.topNumInfoTv.setVisibility(View.VISIBLE);
                holder.topNumInfoTv.setText(BaseApplication.getInstance().resourceString(R.string.treat_numinfo_1));
                break;
            case 1:
                holder.topNumInfoTv.setVisibility(View.VISIBLE);
                holder.topNumInfoTv.setText(BaseApplication.getInstance().resourceString(R.string.treat_numinfo_2));
                break;
            case 2:
                holder.topNumInfoTv.setVisibility(View.VISIBLE);
                holder.topNumInfoTv.setText(BaseApplication.getInstance().resourceString(R.string.treat_numinfo_3));
                break;
            case 3:
                holder.topNumInfoTv.setVisibility(View.VISIBLE);
                holder.topNumInfoTv.setText(BaseApplication.getInstance().resourceString(R.string.treat_numinfo_4));
                break;
            case 4:
                holder.topNumInfoTv.setVisibility(View.VISIBLE);
                holder.topNumInfoTv.setText(BaseApplication.getInstance().resourceString(R.string.treat_numinfo_5));
                break;
            case 5:
                holder.topNumInfoTv.setVisibility(View.VISIBLE);
                holder.topNumInfoTv.setText(BaseApplication.getInstance().resourceString(R.string.treat_numinfo_6));
                break;
            case 6:
                holder.topNumInfoTv.setVisibility(View.VISIBLE);
                holder.topNumInfoTv.setText(BaseApplication.getInstance().resourceString(R.string.treat_numinfo_7));
                break;
            case 7:
                holder.topNumInfoTv.setVisibility(View.VISIBLE);
                holder.topNumInfoTv.setText(BaseApplication.getInstance().resourceString(R.string.treat_numinfo_8));
                break;
            case 8:
                holder.topNumInfoTv.setVisibility(View.VISIBLE);
                holder.topNumInfoTv.setText(BaseApplication.getInstance().resourceString(R.string.treat_numinfo_9));
                break;
            case 9:
                holder.topNumInfoTv.setVisibility(View.VISIBLE);
                holder.topNumInfoTv.setText(BaseApplication.getInstance().resourceString(R.string.treat_numinfo_10));
                break;
        }

        // The attachment block shows only for a non-empty file list, each time with a new
        // AttachGridAdapter over that list.
        holder.midAttachLL.setVisibility(View.GONE);
        if (info.getFileList() != null && info.getFileList().size() > 0) {
            holder.midAttachLL.setVisibility(View.VISIBLE);
            AttachGridAdapter attachGridAdapter = new AttachGridAdapter(mAct, info.getFileList());
            holder.attachExpandGridView.setAdapter(attachGridAdapter);
        }

        // Each label is the resource text followed by the count in parentheses, e.g. a high count
        // of 12 gives the text plus "(12)".
        holder.btnLeftTv.setText(BaseApplication.getInstance().resourceString(R.string.treat_btn_praise_h) + "(" + info.getPraiseHNum() + ")");
        holder.btnMidTv.setText(BaseApplication.getInstance().resourceString(R.string.treat_btn_praise_m) + "(" + info.getPraiseMNum() + ")");
        holder.btnRightTv.setText(BaseApplication.getInstance().resourceString(R.string.treat_btn_praise_l) + "(" + info.getPraiseLNum() + ")");
        // All three icons start gray; at most one is switched to its coloured form below, based on
        // praiseType.
        holder.btnLeftIv.setImageResource(R.drawable.treat_btn_good_gray);
        holder.btnMidIv.setImageResource(R.drawable.treat_btn_normal_gray);
        holder.btnRightIv.setImageResource(R.drawable.treat_btn_bad_gray);

        // praiseType 0 means not yet rated. Click listeners are attached only in that case, so a
        // rated row's buttons do nothing.
        if (info.getPraiseType() == 0) {
            holder.btnLeftLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // praiseType is checked again at click time because the captured item may have
                    // been rated since the row was built. The values "1", "2" and "3" passed below
                    // become the rating type sent to TreatApi.
                    if (!BaseApplication.getInstance().isTouristLogonMode(mAct, "")
                            && info.getPraiseType() == 0) {
                        new TreatPraiseAsyncTask().execute(position + "", "1");
                    }
                }
            });
            holder.btnMidLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!BaseApplication.getInstance().isTouristLogonMode(mAct, "")
                            && info.getPraiseType() == 0) {
                        new TreatPraiseAsyncTask().execute(position + "", "2");
                    }
                }
            });
            holder.btnRightLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!BaseApplication.getInstance().isTouristLogonMode(mAct, "")
                            && info.getPraiseType() == 0) {
                        new TreatPraiseAsyncTask().execute(position + "", "3");
                    }
                }
            });
        } else if (info.getPraiseType() == 1) {
            holder.btnLeftIv.setImageResource(R.drawable.treat_btn_good);
        } else if (info.getPraiseType() == 2) {
            holder.btnMidIv.setImageResource(R.drawable.treat_btn_normal);
        } else {
            // Any praiseType other than 0, 1 or 2 lands here, so 3 and any unexpected value both
            // highlight the right-hand icon.
            holder.btnRightIv.setImageResource(R.drawable.treat_btn_bad);
        }

        // All five reply slots start hidden, and only as many as there are replies are shown
        // below.
        holder.reply1Rl.setVisibility(View.GONE);
        holder.reply2Rl.setVisibility(View.GONE);
        holder.reply3Rl.setVisibility(View.GONE);
        holder.reply4Rl.setVisibility(View.GONE);
        holder.reply5Rl.setVisibility(View.GONE);

        // The reply list is copied in reverse so slot i shows the reply at index size-1-i of the
        // original list. The reverse copy leaves the item's own list untouched.
        if (info.getReplyList() != null && info.getReplyList().size() > 0) {
            List<ReplyData> replyDataListTemp = new ArrayList<ReplyData>();
            for (int i = info.getReplyList().size() - 1; i >= 0; i--) {
                replyDataListTemp.add(info.getReplyList().get(i));
            }
            // Only the first five entries of the reversed copy have a slot. With seven replies,
            // original indexes 6 down to 2 fill slots 1 to 5, and indexes 1 and 0 fall to the
            // default case and are not shown.
            for (int i = 0; i < replyDataListTemp.size(); i++) {
                String name = "";
                UserData toUserData = null;
                switch (i) {
                    case 0:
                        holder.reply1Rl.setVisibility(View.VISIBLE);
                        name = UserUtils.getUserRemarkName(replyDataListTemp.get(0).getUserData().getNick(), replyDataListTemp.get(0).getUserData().getUserObjId());
                        toUserData = replyDataListTemp.get(0).getToUserData();
                        // When the reply targets another user with a non-empty nick, a black "回复"
                        // and that user's remark name are appended. The whole name is then parsed
                        // as HTML so the font tag takes effect.
                        if (toUserData != null && toUserData.getNick() != null && !toUserData.getNick().equals("")) {
                            name = name + "<font color=black>回复</font>"
                                    + UserUtils.getUserRemarkName(toUserData.getNick(), toUserData.getUserObjId());
                        }
                        holder.reply1NameTv.setText(Html.fromHtml(name + ":"));
                        // SmileUtils turns the text into a spannable with emoji, which is why
                        // BufferType.SPANNABLE is passed.
                        holder.reply1ContentTv.setText(SmileUtils.getSmiledText(mAct,
                                replyDataListTemp.get(0).getContent()), TextView.BufferType.SPANNABLE);
                        // Deletion is enabled only for replies written by the logged-in user,
                        // compared by user object id.
                        if (replyDataListTemp.get(0).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())) {
                            holder.reply1ContentTv.setDeleteAvaliable(true);
                        }
                        // The raw reply text is also handed to the view, separate from the
                        // spannable shown.
                        holder.reply1ContentTv.setCopyMsg(replyDataListTemp.get(0).getContent());
                        break;
                    case 1:
                        holder.reply2Rl.setVisibility(View.VISIBLE);
                        name = UserUtils.getUserRemarkName(replyDataListTemp.get(1).getUserData().getNick(), replyDataListTemp.get(1).getUserData().getUserObjId());
                        toUserData = replyDataListTemp.get(1).getToUserData();
                        if (toUserData != null && toUserData.getNick() != null && !toUserData.getNick().equals("")) {
                            name = name + "<font color=black>回复</font>"
                                    + UserUtils.getUserRemarkName(toUserData.getNick(), toUserData.getUserObjId());
                        }
                        holder.reply2NameTv.setText(Html.fromHtml(name + ":"));
                        holder.reply2ContentTv.setText(SmileUtils.getSmiledText(mAct,
                                replyDataListTemp.get(1).getContent()), TextView.BufferType.SPANNABLE);
                        if (replyDataListTemp.get(1).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())) {
                            holder.reply2ContentTv.setDeleteAvaliable(true);
                        }
                        holder.reply2ContentTv.setCopyMsg(replyDataListTemp.get(1).getContent());
                        break;
                    case 2:
                        holder.reply3Rl.setVisibility(View.VISIBLE);
                        name = UserUtils.getUserRemarkName(replyDataListTemp.get(2).getUserData().getNick(), replyDataListTemp.get(2).getUserData().getUserObjId());
                        toUserData = replyDataListTemp.get(2).getToUserData();
                        if (toUserData != null && toUserData.getNick() != null && !toUserData.getNick().equals("")) {
                            name = name + "<font color=black>回复</font>"
                                    + UserUtils.getUserRemarkName(toUserData.getNick(), toUserData.getUserObjId());
                        }
                        holder.reply3NameTv.setText(Html.fromHtml(name + ":"));
                        holder.reply3ContentTv.setText(SmileUtils.getSmiledText(mAct,
                                replyDataListTemp.get(2).getContent()), TextView.BufferType.SPANNABLE);
                        if (replyDataListTemp.get(2).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())) {
                            holder.reply3ContentTv.setDeleteAvaliable(true);
                        }
                        holder.reply3ContentTv.setCopyMsg(replyDataListTemp.get(2).getContent());
                        break;
                    case 3:
                        holder.reply4Rl.setVisibility(View.VISIBLE);
                        name = UserUtils.getUserRemarkName(replyDataListTemp.get(3).getUserData().getNick(), replyDataListTemp.get(3).getUserData().getUserObjId());
                        toUserData = replyDataListTemp.get(3).getToUserData();
                        if (toUserData != null && toUserData.getNick() != null && !toUserData.getNick().equals("")) {
                            name = name + "<font color=black>回复</font>"
                                    + UserUtils.getUserRemarkName(toUserData.getNick(), toUserData.getUserObjId());
                        }
                        holder.reply4NameTv.setText(Html.fromHtml(name + ":"));
                        holder.reply4ContentTv.setText(SmileUtils.getSmiledText(mAct,
                                replyDataListTemp.get(3).getContent()), TextView.BufferType.SPANNABLE);
                        if (replyDataListTemp.get(3).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())) {
                            holder.reply4ContentTv.setDeleteAvaliable(true);
                        }
                        holder.reply4ContentTv.setCopyMsg(replyDataListTemp.get(3).getContent());
                        break;
                    case 4:
                        holder.reply5Rl.setVisibility(View.VISIBLE);
                        name = UserUtils.getUserRemarkName(replyDataListTemp.get(4).getUserData().getNick(), replyDataListTemp.get(4).getUserData().getUserObjId());
                        toUserData = replyDataListTemp.get(4).getToUserData();
                        if (toUserData != null && toUserData.getNick() != null && !toUserData.getNick().equals("")) {
                            name = name + "<font color=black>回复</font>"
                                    + UserUtils.getUserRemarkName(toUserData.getNick(), toUserData.getUserObjId());
                        }
                        holder.reply5NameTv.setText(Html.fromHtml(name + ":"));
                        holder.reply5ContentTv.setText(SmileUtils
                                .getSmiledText(mAct,
                                        replyDataListTemp.get(4).getContent()), TextView.BufferType.SPANNABLE);
                        if (replyDataListTemp.get(4).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())) {
                            holder.reply5ContentTv.setDeleteAvaliable(true);
                        }
                        holder.reply5ContentTv.setCopyMsg(replyDataListTemp.get(4).getContent());
                        break;
                    // Index 5 and above of the reversed list have no slot.
                    default:
                        break;
                }
            }
        } else {
            holder.reply1Rl.setVisibility(View.GONE);
            holder.reply2Rl.setVisibility(View.GONE);
            holder.reply3Rl.setVisibility(View.GONE);
            holder.reply4Rl.setVisibility(View.GONE);
            holder.reply5Rl.setVisibility(View.GONE);
        }

        // Tags are "position,slot". Slots 0 to 4 map to the reversed reply index, and slot 5 marks
        // the reply-to-post button and row; replyEvent and extListener depend on this format.
        holder.reply1Rl.setTag(position + "," + 0);
        holder.reply2Rl.setTag(position + "," + 1);
        holder.reply3Rl.setTag(position + "," + 2);
        holder.reply4Rl.setTag(position + "," + 3);
        holder.reply5Rl.setTag(position + "," + 4);
        holder.replyBtn.setTag(position + "," + 5);
        holder.reply6Rl.setTag(position + "," + 5);

        // One shared listener serves every reply slot and the reply button; the tag set above
        // tells it which post and slot were tapped.
        holder.reply1Rl.setOnClickListener(replyEvent);
        holder.reply2Rl.setOnClickListener(replyEvent);
        holder.reply3Rl.setOnClickListener(replyEvent);
        holder.reply4Rl.setOnClickListener(replyEvent);
        holder.reply5Rl.setOnClickListener(replyEvent);
        holder.replyBtn.setOnClickListener(replyEvent);
        holder.reply6Rl.setOnClickListener(replyEvent);

        holder.reply1ContentTv.setTag(position + "," + 0);
        holder.reply2ContentTv.setTag(position + "," + 1);
        holder.reply3ContentTv.setTag(position + "," + 2);
        holder.reply4ContentTv.setTag(position + "," + 3);
        holder.reply5ContentTv.setTag(position + "," + 4);
        // These views report click and long-click through extListener instead of a plain
        // OnClickListener.
        holder.reply1ContentTv.setListener(extListener);
        holder.reply2ContentTv.setListener(extListener);
        holder.reply3ContentTv.setListener(extListener);
        holder.reply4ContentTv.setListener(extListener);
        holder.reply5ContentTv.setListener(extListener);

        // With no web url a toast is shown; otherwise WebDetailActivity is opened with the item's
        // url, title, content, remote id, therapy type and collected flag.
        holder.treatItemRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (StringUtil.isEmpty(info.getWebUrl())) {
                    Toast.makeText(mAct,
                            BaseApplication.getInstance()
                                    .getResources()
                                    .getString(R.string.default_detail),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Only taps on the header area are logged as an analytics event; content taps
                    // below open the same screen without it.
                    UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "find_treatment_item");
                    Intent intent = new Intent(mAct,
                            WebDetailActivity.class);
                    intent.putExtra("web_url", info.getWebUrl());
                    intent.putExtra("title", info.getTitle() + "");
                    intent.putExtra("web_content", info.getContent());
                    intent.putExtra("remote_id", info.getRemoteId());
                    intent.putExtra("web_type", ConstData.THERAPY_TYPE + "");
                    intent.putExtra("is_collcted", isCollected);
                    mAct.startActivity(intent);
                }
            }
        });
        // Same navigation as the header tap, so tapping the text body also opens the detail
        // screen.
        holder.midContentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (StringUtil.isEmpty(info.getWebUrl())) {
                    Toast.makeText(mAct,
                            BaseApplication.getInstance()
                                    .getResources()
                                    .getString(R.string.default_detail),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(mAct,
                            WebDetailActivity.class);
                    intent.putExtra("web_url", info.getWebUrl());
                    intent.putExtra("title", info.getTitle() + "");
                    intent.putExtra("web_content", info.getContent());
                    intent.putExtra("remote_id", info.getRemoteId());
                    intent.putExtra("web_type", ConstData.THERAPY_TYPE + "");
                    intent.putExtra("is_collcted", isCollected);
                    mAct.startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * Shared handler for reply slots and the reply button. In tourist mode it does nothing.
     */
    private View.OnClickListener replyEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!BaseApplication.getInstance().isTouristLogonMode(mAct, "")) {
                UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "find_treatment_reply");
                String posInfo = (String) v.getTag();
                // The shared ids are cleared first, so a malformed tag or out-of-range index
                // leaves no target from an earlier tap.
                try {
                    mRemoteId = "";
                    mUserId = "";
                    String name = "";
                    if (posInfo != null && !posInfo.equals("")) {
                        String[] posItem = posInfo.split(",");
                        // The first tag part picks the post; its remote id becomes the reply
                        // target even if the reply lookup below fails.
                        TreatData treatInfo = mDataList.get(Integer.valueOf(posItem[0]));
                        mRemoteId = treatInfo.getRemoteId();

                        try {
                            List<ReplyData> replyDataListTemp = new ArrayList<ReplyData>();
                            // The reversal here matches getView, so the slot number indexes the
                            // same reply that was drawn in that slot.
                            for (int i = treatInfo.getReplyList().size() - 1; i >= 0; i--) {
                                replyDataListTemp.add(treatInfo.getReplyList().get(i));
                            }
                            // Slot 5, the reply button, skips this and keeps mUserId and name
                            // empty, so the reply goes to the post with a blank hint. For slots 0
                            // to 4, the hint becomes "回复" plus the author's remark name.
                            if (Integer.valueOf(posItem[1]) < 5) {
                                UserData user = replyDataListTemp.get(Integer.valueOf(posItem[1])).getUserData();
                                mUserId = user.getUserObjId();
                                name = "回复" + UserUtils.getUserRemarkName(user.getNick(), mUserId);
                            }
                        } catch (Exception e) {
                        }
                        // Called even when the inner lookup threw, so the bar still opens for the
                        // post with whatever target was found.
                        showCommentView(name);
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Opens the reply bar for the target in mRemoteId and mUserId. Text is cleared and the hint
     * replaced only when BaseApplication.isSameReply reports a new target, so a draft survives
     * re-tapping the same target.
     */
    private void showCommentView(String name) {
        if (!BaseApplication.isSameReply(mRemoteId, mUserId)) {
            mEditTextContent.setText("");
            if (name != null && !name.equals("")) {
                mEditTextContent.setHint(name);
            } else {
                // An empty name clears any hint left from an earlier reply target.
                mEditTextContent.setHint("");
            }
        }
        // The bar is made visible and focused before the keyboard request, since the edit field
        // must be shown to take input.
        mBottomReplyLL.setVisibility(View.VISIBLE);
        mBottomReplyLL.requestFocus();
        mEditTextContent.requestFocus();
        // The keyboard request is posted to run on a later pass of the message loop, after the
        // visibility and focus changes above.
        mBottomReplyLL.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) mEditTextContent
                                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditTextContent, 0);
            }
        });
    }

    /**
     * Handles taps and long-presses on reply content views, whose tags carry "position,slot" with
     * slot 0 to 4.
     */
    private TextViewExt.Listener extListener = new TextViewExt.Listener() {
        // Works like replyEvent but reverses with Collections.reverse and builds the hint from the
        // raw nick, not the remark name.
        @Override
        public void onClickReplyListner(View view) {
            if (!BaseApplication.getInstance().isTouristLogonMode(mAct, "")) {
                String posInfo = (String) view.getTag();
                try {
                    mRemoteId = "";
                    mUserId = "";
                    String name = "";
                    TreatData treatInfo = null;
                    if (!StringUtil.isEmpty(posInfo)) {
                        String[] posItem = posInfo.split(",");
                        treatInfo = mDataList.get(Integer.valueOf(posItem[0]));
                        mRemoteId = treatInfo.getRemoteId();
                        try {
                            // The index check runs before reversing, so an out-of-range slot never
                            // builds the list and leaves the target as the post itself.
                            if (Integer.valueOf(posItem[1]) < 5) {
                                List<ReplyData> replyTempList = new ArrayList<ReplyData>();
                                replyTempList.addAll(treatInfo.getReplyList());
                                Collections.reverse(replyTempList);
                                UserData user = replyTempList.get(Integer.valueOf(posItem[1])).getUserData();
                                mUserId = user.getUserObjId();
                                name = "回复" + user.getNick();
                            }
                        } catch (Exception e) {
                        }
                        showCommentView(name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Long-press deletes a reply only outside tourist mode and only when its author is the
        // logged-in user.
        @Override
        public void onLongClickDeleteListner(View view) {
            if (!BaseApplication.getInstance().isTouristLogonMode(mAct, "")) {
                String posInfo = (String) view.getTag();
                try {
                    mRemoteId = "";
                    mUserId = "";
                    if (!StringUtil.isEmpty(posInfo)) {
                        String[] posItem = posInfo.split(",");
                        TreatData treatInfo = mDataList.get(Integer.valueOf(posItem[0]));
                        mRemoteId = treatInfo.getRemoteId();

                        List<ReplyData> replyTempList = new ArrayList<ReplyData>();
                        replyTempList.addAll(treatInfo.getReplyList());
                        Collections.reverse(replyTempList);
                        // The reply id is read before the slot check. An index past the list
                        // throws here and is caught by the outer catch, so no delete starts.
                        mReplyId = replyTempList.get(Integer.valueOf(posItem[1])).getRemoteId();
                        try {
                            if (Integer.valueOf(posItem[1]) < 5) {
                                UserData user = replyTempList.get(Integer.valueOf(posItem[1])).getUserData();
                                mUserId = user.getUserObjId();
                                if (mUserId.equals(PreferenceUtils.getInstance().getUserObjId())) {
                                    // Parameters are reply id, the type code 4 and the parent post
                                    // id; deleteReplyAsyncTask reads them in that order.
                                    new deleteReplyAsyncTask().execute(mReplyId, String.valueOf(4), mRemoteId);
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
        }
    };

    /**
     * Sends one rating for one post. The parameters are the position and the type 1, 2 or 3 as
     * strings, and the result string decides whether local counts change.
     */
    private class TreatPraiseAsyncTask extends AsyncTask<String, String, String> {
        TreatApi treatApi = new TreatApi();
        WaitingDialog waitingDlg = null;
        /**
         * Set in doInBackground and read in onPostExecute, which runs after it on the main thread.
         */
        int pos = 0;
        int type = 1;

        /**
         * A loading dialog is shown before the request and closed when the result arrives, whether
         * it succeeded or not.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitingDlg = new WaitingDialog(mAct,
                    BaseApplication.getInstance().getResources()
                            .getString(R.string.waiting_dlg_loading_text));
            waitingDlg.showDlg();
        }

        @Override
        protected String doInBackground(String... params) {
            // Both parameters are parsed from strings; the position indexes mDataList as it is
            // when the task runs.
            pos = Integer.valueOf(params[0]);
            type = Integer.valueOf(params[1]);
            return treatApi.treatPraisePut(mDataList.get(pos).getRemoteId(), type);
        }

        @Override
        protected void onPostExecute(String result) {
            if (waitingDlg != null) {
                waitingDlg.closeDlg();
            }
            // Only the exact text "Request Success" counts as success. Any other returned string
            // is shown to the user as a toast.
            if (result.equals("Request Success")) {
                // Recording the type makes the next getView highlight that icon and attach no
                // rating listeners. For example, type 3 at position 2 raises the low count from 4
                // to 5.
                mDataList.get(pos).setPraiseType(type);
                if (type == 1) {
                    mDataList.get(pos).setPraiseHNum(mDataList.get(pos).getPraiseHNum() + 1);
                } else if (type == 2) {
                    mDataList.get(pos).setPraiseMNum(mDataList.get(pos).getPraiseMNum() + 1);
                } else if (type == 3) {
                    mDataList.get(pos).setPraiseLNum(mDataList.get(pos).getPraiseLNum() + 1);
                }
                // Rebuilds the rows so the new count and icon appear.
                notifyDataSetChanged();
            } else {
                Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Holds the views found in one inflated row. getView fills it fresh for every row.
     */
    static class ViewHolder {
        public ImageView headerIv;
        public TextView topNumInfoTv;
        public TextView topNameTv;
        public TextView topEffectTv;
        public ImageView topShareIv;

        public TextView midContentTv;
        public ExpandGridView attachExpandGridView;
        public LinearLayout midAttachLL;

        private RelativeLayout reply1Rl;
        private RelativeLayout reply2Rl;
        private RelativeLayout reply3Rl;
        private RelativeLayout reply4Rl;
        private RelativeLayout reply5Rl;
        private RelativeLayout reply6Rl;
        private Button replyBtn;

        private TextView reply1NameTv;
        private TextView reply2NameTv;
        private TextView reply3NameTv;
        private TextView reply4NameTv;
        private TextView reply5NameTv;

        private TextViewExt reply1ContentTv;
        private TextViewExt reply2ContentTv;
        private TextViewExt reply3ContentTv;
        private TextViewExt reply4ContentTv;
        private TextViewExt reply5ContentTv;

        private LinearLayout btnLeftLL;
        private LinearLayout btnMidLL;
        private LinearLayout btnRightLL;
        private ImageView btnLeftIv;
        private ImageView btnMidIv;
        private ImageView btnRightIv;
        private TextView btnLeftTv;
        private TextView btnMidTv;
        private TextView btnRightTv;

        private RelativeLayout treatItemRl;
        private TextView speratorTv;
    }

    /**
     * Deletes one reply on the server, then removes it from the local post. The parameters are
     * reply id, the numeric type as a string and the parent post id.
     */
    private class deleteReplyAsyncTask extends AsyncTask<String, String, String> {
        ReplyApi replyApi = new ReplyApi();
        String replyId = null;
        String parentId = null;
        WaitingDialog dialog = null;

        @Override
        protected void onPreExecute() {
            dialog = new WaitingDialog(mAct,
                    BaseApplication.getInstance().getResources().getString(R.string.waiting_dlg_loading_text));
            dialog.showDlg();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Ids are saved in fields so onPostExecute can find the post and reply to remove.
            replyId = params[0];
            parentId = params[2];
            return replyApi.deleteReply(replyId, Integer.parseInt(params[1]), parentId);
        }

        @Override
        protected void onPostExecute(String result) {
            // On success, every post whose remote id equals parentId loses all replies with the
            // deleted id.
            if (result.equals("Request Success")) {
                for (TreatData treatInfo : mDataList) {
                    if (treatInfo.getRemoteId().equals(parentId)) {
                        List<ReplyData> replyDataList = treatInfo.getReplyList();
                        // Removal goes through the Iterator, since removing from the list inside a
                        // for-each would throw ConcurrentModificationException.
                        for (Iterator<ReplyData> iterator = replyDataList.iterator(); iterator.hasNext(); ) {
                            ReplyData replyData = iterator.next();
                            if (replyData.getRemoteId().equals(replyId)) {
                                iterator.remove();
                            }
                        }
                    }
                }
                notifyDataSetChanged();
            } else {
                // Any result other than "Request Success" is shown as a toast, and the local list
                // is left as it was.
                Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            // The dialog is closed after the list update or the toast, on both paths.
            if (dialog != null) {
                dialog.closeDlg();
            }
            super.onPostExecute(result);
        }
    }
}
