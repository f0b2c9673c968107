/*
 * Shows a list of DynamicData posts as rows and turns taps on each row into navigation, collect
 * and praise requests, reply composition or deletion. getView builds each row from scratch. It
 * fills the author header and either the plain body or, for type 2, a forwarded-item card read
 * from JSON content, then the praise names and up to five reply lines, and finally attaches the
 * listeners. Reply actions store the target post id and reply-to user id in mRemoteId and mUserId,
 * then open the host's bottom input bar through showCommentView; the host reads the ids back
 * through getInfoRemoteId and getReplyUserId. Post and reply deletions run as AsyncTasks that edit
 * mDataList on success and call notifyDataSetChanged to redraw.
 */
package com.mi.mobile.patient.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.easemob.util.DateUtils;
import com.mi.library.roundimage.RoundedImageView;
import com.mi.library.umeng.UmengUtil;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.contacts.ContactCardActivity;
import com.mi.mobile.patient.act.dynamic.DynamicDetailActivity;
import com.mi.mobile.patient.act.fund.FundDetailActivity;
import com.mi.mobile.patient.act.help.HelpInfoDetailActivity;
import com.mi.mobile.patient.act.successcase.SuccessfulCaseDetailActivity;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.act.webview.WebViewActivity;
import com.mi.mobile.patient.common.AttachGridAdapter;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.hxwidget.ExpandGridView;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.presenter.api.DynamicApi;
import com.mi.mobile.patient.presenter.api.ReplyApi;
import com.mi.mobile.patient.presenter.data.DynamicData;
import com.mi.mobile.patient.presenter.data.ReplyData;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.service.AsyncRequestListener;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.service.OptionAsyncTask;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.mi.mobile.patient.view.dialog.CommonDialog;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.mi.mobile.patient.widget.TextViewExt;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseAdapter over a caller-supplied list. The host Activity also owns the bottom reply bar and
 * its input field, which this adapter shows, clears and focuses but never creates.
 */
public class ChatDynamicAdapter extends BaseAdapter {

    /**
     * Built from mAct in the constructor and used to inflate every row in getView.
     */
    private LayoutInflater mInflater = null;
    /**
     * When the caller passes a non-null list, the adapter keeps that same list object. Removals
     * and count changes made here are then visible to the caller, and changes made by the caller
     * need a notifyDataSetChanged call to show up.
     */
    private List<DynamicData> mDataList;
    private Activity mAct = null;
    /**
     * One Universal Image Loader instance serves both the avatar images and the forwarded-item
     * thumbnails.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Reply input owned by the host; showCommentView clears its text and replaces its hint when
     * the reply target changes.
     */
    private PasteEditText mEditTextContent;
    /**
     * Reply bar owned by the host: showCommentView makes it visible, and a tap on a row background
     * hides it again.
     */
    private LinearLayout mBottomReplyLL;

    /**
     * Remote id of the post the next reply goes to. It stays null until the first reply action and
     * is reset to "" at the start of each reply-row or long-press handler.
     */
    private String mRemoteId;
    /**
     * User id of the reply author being answered, or "" when the reply is aimed at the post itself
     * or when the reply lookup failed.
     */
    private String mUserId;
    /**
     * Written only by the long-press handler and passed as the reply id to deleteReplyAsyncTask.
     */
    private String mReplyId;

    /**
     * A null list is replaced with an empty ArrayList, so getCount returns 0 instead of throwing
     * on the first layout pass.
     */
    public ChatDynamicAdapter(Activity act, List<DynamicData> dataList,
                              LinearLayout bottomReplyLL, PasteEditText editTextContent) {
        mBottomReplyLL = bottomReplyLL;
        mEditTextContent = editTextContent;

        mAct = act;
        mInflater = LayoutInflater.from(mAct);
        if (dataList == null) {
            mDataList = new ArrayList<DynamicData>();
        } else {
            mDataList = dataList;
        }
    }

    /**
     * 获取点击输入框发布数据RemoteID
     */
    public String getInfoRemoteId() {
        // Returns null before any reply action, and "" after a reply handler that could not
        // resolve its row from the view tag.
        return mRemoteId;
    }

    /**
     * Returns the mUserId set by the most recent reply, reply-row or long-press action; "" means
     * the reply goes to the post itself.
     */
    public String getReplyUserId() {
        return mUserId;
    }

    @Override
    public int getCount() {
        // Row count equals the list size, so removing an entry and calling notifyDataSetChanged
        // drops exactly one row.
        return mDataList.size();
    }

    /**
     * Returns the boxed position rather than the DynamicData at that position, so any caller that
     * needs the data must index mDataList itself.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds one complete row. Each call inflates a fresh layout and ignores convertView, so no
     * listener, visibility or delete flag carries over from a row shown earlier at another
     * position. The order is: look up views, attach the row, forward and delete listeners, bind
     * the header, then bind the body and its actions only when the post status is not 0.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.dynamic_list_item, null);
        holder.itemLL = (LinearLayout) convertView.findViewById(R.id.tabmain_dynamic_item_item_ll);
        holder.smallItemRl = (RelativeLayout) convertView.findViewById(R.id.tabmain_dynamic_item_1_rl);
        holder.headerIv = (RoundedImageView) convertView.findViewById(R.id.tabmain_dynamic_item_1_header_iv);
        holder.topTimeTv = (TextView) convertView.findViewById(R.id.tabmain_dynamic_item_1_time_tv);
        holder.deleteTv = (TextView) convertView.findViewById(R.id.dynamic_item_1_delete_tv);
        holder.topNameTv = (TextView) convertView.findViewById(R.id.tabmain_dynamic_item_1_name_tv);
        holder.midContentTv = (TextView) convertView.findViewById(R.id.tabmain_dynamic_item_2_content_tv);
        holder.attachExpandGridView = (ExpandGridView) convertView.findViewById(R.id.attach_gridview);
        holder.midAttachLL = (LinearLayout) convertView.findViewById(R.id.tabmain_dynamic_item_2_attachment_ll);

        holder.collectLL = (LinearLayout) convertView.findViewById(R.id.dynamic_item_option_collect_ll);
        holder.praiseLL = (LinearLayout) convertView.findViewById(R.id.dynamic_item_option_praise_ll);
        holder.replyLL = (LinearLayout) convertView.findViewById(R.id.dynamic_item_option_reply_ll);

        holder.collectNumTv = (TextView) convertView.findViewById(R.id.dynamic_item_option_collect_num_tv);
        holder.praiseNumTv = (TextView) convertView.findViewById(R.id.dynamic_item_option_praise_num_tv);
        holder.replyNumTv = (TextView) convertView.findViewById(R.id.dynamic_item_option_reply_num_tv);

        holder.collectNumIv = (ImageView) convertView.findViewById(R.id.dynamic_item_option_collect_iv);
        holder.praiseNumIv = (ImageView) convertView.findViewById(R.id.dynamic_item_option_praise_iv);

        holder.replyInfoRl = (LinearLayout) convertView.findViewById(R.id.tabmain_dynamic_item_reply_ll);
        holder.praiseRl = (RelativeLayout) convertView.findViewById(R.id.tabmain_dynamic_item_reply_praise_rl);
        holder.praiseTv = (TextView) convertView.findViewById(R.id.tabmain_dynamic_item_reply_praisenames_tv);

        holder.reply1Rl = (RelativeLayout) convertView.findViewById(R.id.tabmain_dynamic_item_reply_1_rl);
        holder.reply2Rl = (RelativeLayout) convertView.findViewById(R.id.tabmain_dynamic_item_reply_2_rl);
        holder.reply3Rl = (RelativeLayout) convertView.findViewById(R.id.tabmain_dynamic_item_reply_3_rl);
        holder.reply4Rl = (RelativeLayout) convertView.findViewById(R.id.tabmain_dynamic_item_reply_4_rl);
        holder.reply5Rl = (RelativeLayout) convertView.findViewById(R.id.tabmain_dynamic_item_reply_5_rl);

        holder.reply1ContentTv = (TextViewExt) convertView.findViewById(R.id.tabmain_dynamic_item_reply_1_content_tv);
        holder.reply2ContentTv = (TextViewExt) convertView.findViewById(R.id.tabmain_dynamic_item_reply_2_content_tv);
        holder.reply3ContentTv = (TextViewExt) convertView.findViewById(R.id.tabmain_dynamic_item_reply_3_content_tv);
        holder.reply4ContentTv = (TextViewExt) convertView.findViewById(R.id.tabmain_dynamic_item_reply_4_content_tv);
        holder.reply5ContentTv = (TextViewExt) convertView.findViewById(R.id.tabmain_dynamic_item_reply_5_content_tv);

        holder.forwardRlId = (RelativeLayout) convertView.findViewById(R.id.forwardRlId);
        holder.forwardPhotoId = (ImageView) convertView.findViewById(R.id.forwardPhotoId);
        holder.zfCmtId = (TextView) convertView.findViewById(R.id.zfCmtId);

        convertView.setTag(holder);
        // Captured for the click listeners below. The collect and praise callbacks, by contrast,
        // read mDataList.get(position) again when they run, so they see whatever entry sits at
        // that index by then.
        final DynamicData info = mDataList.get(position);
        // A tap on the row background first requires connectivity, then rejects status-0 posts
        // with a toast, and only then hides the reply bar. Type 2 rows stop after hiding the bar,
        // because their forwarded card opens its own target through switchIntent.
        holder.itemLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ListenNetState.haveInternet()) {
                    Toast.makeText(mAct, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (info.getStatus() == 0) {
                    Toast.makeText(mAct, "该动态已被删除", Toast.LENGTH_SHORT).show();
                    return;
                }

                mBottomReplyLL.setVisibility(View.GONE);
                if (2 != info.getType()) {
                    Intent intent = new Intent(mAct,
                            DynamicDetailActivity.class);
                    intent.putExtra("remote_id", info.getRemoteId());
                    mAct.startActivity(intent);
                }
            }
        });

        // Unlike the row background, this header area opens the post detail without checking
        // connectivity or deleted status.
        holder.smallItemRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mAct,
                        DynamicDetailActivity.class);
                intent.putExtra("remote_id", info.getRemoteId());
                mAct.startActivity(intent);
            }
        });

        // 转发
        holder.forwardRlId.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The analytics event is logged before navigation. switchIntent does nothing
                // unless the post is type 2, and the forward card is made visible only for type 2
                // rows.
                UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "dynamic_item_share");
                switchIntent(info);
            }
        });

        // 删除
        holder.deleteTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion goes ahead only when isTouristLogonMode returns false. The confirm
                // dialog dismisses itself before starting the task, and the cancel button only
                // dismisses it.
                if (!BaseApplication.getInstance().isTouristLogonMode(mAct, "")) {
                    final CommonDialog warningDialog = new CommonDialog(mAct, "确定删除?");
                    warningDialog.setTitle(BaseApplication.getInstance().getResources().getString(R.string.patientcircle_dlg_title));
                    warningDialog.setSureClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            warningDialog.dismiss();
                            UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "dynamic_item_remove");
                            // Position travels as a String because the task's params are Strings;
                            // doInBackground parses it back and onPostExecute removes the list
                            // entry at that index.
                            new DeleteDynamicAsyncTask().execute(info.getRemoteId(), String.valueOf(position));
                        }
                    });
                    warningDialog.setCancelClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            warningDialog.dismiss();
                        }
                    });
                    warningDialog.show();
                }

            }
        });

        // The user object must be non-null here. A null or empty avatar shows the default
        // drawable. Otherwise the in-memory map BaseApplication.photoHm is tried first, and on a
        // miss the image loader fetches the avatar asynchronously with the default avatar as
        // placeholder.
        final UserData user = info.getUserData();
        if (user.getAvatar() != null && !user.getAvatar().equals("")) {
            Bitmap bitmap = BaseApplication.photoHm.get(user.getAvatar());
            if (bitmap != null) {
                holder.headerIv.setImageBitmap(bitmap);
            } else {
                imageLoader.displayImage(
                        user.getAvatar(),
                        holder.headerIv,
                        DisplayImageOptionConfig.optionInfoImage(R.drawable.default_avatar),
                        new HeaderFirstDisplayListener());
            }
        } else {
            holder.headerIv.setImageResource(R.drawable.default_avatar);
        }

        // createTime is expected to be epoch digits. For example, "1500000000000" is parsed to a
        // long, converted to a Date and formatted by DateUtils.getTimestampString.
        String timeStr = info.getCreateTime();
        try {
            // Any failure, such as non-digit text or null, is swallowed and the raw string is
            // shown unchanged; with null, the + "" below renders the text "null".
            timeStr = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long.parseLong(timeStr)));
        } catch (Exception e) {
        }

        holder.topTimeTv.setText(timeStr + "");

        // A status-0 post gets placeholder text and a hidden reply block. None of the binding in
        // the else branch runs, so delete visibility, counts, icons and the collect, praise and
        // reply listeners keep their layout defaults.
        if (info.getStatus() == 0) {
            holder.midContentTv.setText("该收藏已被删除");
            holder.replyInfoRl.setVisibility(View.GONE);
        } else {
            // For type 2 the post content is a JSON object describing the forwarded item; optInt
            // returns 0 when "type" is missing, which falls into the final else branch.
            if (2 == info.getType()) {
                String tmpCont = info.getContent();
                try {
                    JSONObject contJsonObj = new JSONObject(tmpCont);

                    int forwardType = contJsonObj.optInt("type");
                    // fstart and fend mark the appended suffix so the span below can colour only
                    // that part and not the name.
                    int fstart = 0;
                    int fend = 0;
                    // The suffix is appended to the display name from UserUtils.getUserRemarkName.
                    // For a name "Ann", the 10-character help suffix (a space plus nine
                    // characters) gives fstart 3 and fend 13.
                    String nick = UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId());
                    if (ConstData.HELP_TYPE == forwardType) {
                        String tmp = " 转发了一条求助信息";
                        nick += tmp;
                        // indexOf returns the first match, so if the name itself already contains
                        // the suffix text, the grey span lands on that earlier copy.
                        fstart = nick.indexOf(tmp);
                        fend = fstart + tmp.length();
                    } else if (ConstData.DYNAMIC_TYPE == forwardType) {
                        String tmp = " 转发了一条动态信息";
                        nick += tmp;
                        fstart = nick.indexOf(tmp);
                        fend = fstart + tmp.length();
                    } else if (ConstData.SUCCESSFULCASE_TYPE == forwardType) {
                        String tmp = " 转发了一条成功病案";
                        nick += tmp;
                        fstart = nick.indexOf(tmp);
                        fend = fstart + tmp.length();
                    } else if (ConstData.FUND_LINK_TYPE == forwardType) {
                        // Fund forwards take their suffix from ConstData.SHARE_EXTRA_TITLE_FUND,
                        // preceded by a space, instead of a literal.
                        String tmp = " " + ConstData.SHARE_EXTRA_TITLE_FUND;
                        nick += tmp;
                        fstart = nick.indexOf(tmp);
                        fend = fstart + tmp.length();
                    } else if (ConstData.LINK_TYPE == forwardType) {
                        String tmp = " 转发了一个链接";
                        nick += tmp;
                        fstart = nick.indexOf(tmp);
                        fend = fstart + tmp.length();
                    } else if (ConstData.LINK_TYPE_DYNAMIC == forwardType) {
                        //分享动态
                        String tmp = " 分享了一个链接";
                        nick += tmp;
                        fstart = nick.indexOf(tmp);
                        fend = fstart + tmp.length();
                    } else {
                        String tmp = " 转发了一个链接";
                        nick += tmp;
                        fstart = nick.indexOf(tmp);
                        fend = fstart + tmp.length();
                    }

                    // Only the suffix turns grey. SPAN_EXCLUSIVE_INCLUSIVE means text inserted at
                    // the suffix end would also be grey, while text inserted at its start would
                    // not.
                    SpannableStringBuilder style = new SpannableStringBuilder(nick);
                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#b3b3b3")), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.topNameTv.setText(style);

                    // optString returns "" for a missing key, so a forward without
                    // "forwardContent" hides the main content line.
                    if (!StringUtil.isEmpty(contJsonObj.optString("forwardContent"))) {
                        holder.midContentTv.setVisibility(View.VISIBLE);
                        holder.midContentTv.setText(contJsonObj.optString("forwardContent"));
                    } else {
                        holder.midContentTv.setVisibility(View.GONE);
                    }


                    // A thumbnail URL is loaded only when "img" exists and is non-empty; in every
                    // other case setImgView picks a local drawable from the forward type.
                    holder.forwardRlId.setVisibility(View.VISIBLE);
                    if (contJsonObj.has("img")) {
                        String tmpImg = contJsonObj.getString("img");
                        if (tmpImg == null || "".equals(tmpImg)) {
                            setImgView(holder.forwardPhotoId, forwardType);
                        } else {
                            imageLoader.displayImage(contJsonObj.getString("img"), holder.forwardPhotoId, DisplayImageOptionConfig.optionInfo(), new AnimateFirstDisplayListener());
                        }
                    } else {
                        setImgView(holder.forwardPhotoId, forwardType);
                    }
                    // getString throws JSONException when "content" is missing, which jumps to the
                    // catch and leaves zfCmtId at its layout default; name, body and thumbnail
                    // have already been set by then. Empty content, or content equal to the
                    // placeholder resource string, shows the empty-content tip instead.
                    if (StringUtil.isEmpty(contJsonObj.getString("content")) ||
                            (mAct.getResources().getString(R.string.dynamic_input_content_is_empty)).equals(contJsonObj.getString("content"))) {
                        holder.zfCmtId.setText(mAct.getResources().getString(R.string.dynamic_input_content_is_empty_tip));
                    } else {
                        holder.zfCmtId.setText(contJsonObj.getString("content"));
                    }
                } catch (JSONException e) {
                    // A malformed JSON body only skips the rest of the forward card; binding of
                    // counts, replies and listeners after this branch still runs.
                    e.printStackTrace();
                }
            } else {
                // Plain posts hide the body when it is empty or equals the placeholder string, yet
                // setText still runs, so the text is in place if the view is shown later.
                if (StringUtil.isEmpty(info.getContent()) ||
                        (mAct.getResources().getString(R.string.dynamic_input_content_is_empty)).equals(info.getContent())) {
                    holder.midContentTv.setVisibility(View.GONE);
                } else {
                    holder.midContentTv.setVisibility(View.VISIBLE);
                }
                holder.forwardRlId.setVisibility(View.GONE);
                holder.topNameTv.setText(UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId()));
                holder.midContentTv.setText(info.getContent());
            }
            // Set for both branches, so tapping the body of a forwarded row opens this post's own
            // detail, not the forwarded item.
            holder.midContentTv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mAct, DynamicDetailActivity.class);
                    intent.putExtra("remote_id", info.getRemoteId());
                    mAct.startActivity(intent);
                }
            });

            // The delete link appears only when the post author's id equals the logged-in user id
            // stored in PreferenceUtils.
            if (PreferenceUtils.getInstance().getUserObjId().equals(user.getUserObjId())) {
                holder.deleteTv.setVisibility(View.VISIBLE);
            } else {
                holder.deleteTv.setVisibility(View.GONE);
            }

            // The reply/praise block shows if either list is non-empty; each sub-area is then
            // shown or hidden separately below.
            if ((info.getReplyList() != null && info.getReplyList().size() != 0)
                    || (info.getPraiseUserList() != null && info.getPraiseUserList().size() != 0)) {
                holder.replyInfoRl.setVisibility(View.VISIBLE);
            } else {
                holder.replyInfoRl.setVisibility(View.GONE);
            }
            // Shows the pre-built getPraiseUserStr text. The praise list itself is used here only
            // for the size check.
            if (info.getPraiseUserList() != null && info.getPraiseUserList().size() > 0) {
                holder.praiseRl.setVisibility(View.VISIBLE);
                holder.praiseTv.setText(info.getPraiseUserStr() + "");
            } else {
                holder.praiseRl.setVisibility(View.GONE);
            }

            // Opens the author's contact card, passing the author's user id under the key "key".
            holder.headerIv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mAct,
                            ContactCardActivity.class);
                    intent.putExtra("key", user.getUserObjId());
                    mAct.startActivity(intent);
                }
            });

            // Toggles collect. The request is built with the current collected flag, and the
            // remote id plus the fixed arguments "2" and "6" are passed to execute.
            holder.collectLL.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    OptionAsyncTask optAsyncTask = new OptionAsyncTask(mAct, mDataList.get(position).isCollected());
                    optAsyncTask.setAsyncRequestListener(new AsyncRequestListener() {
                        @Override
                        public void requestSuccess(String result) {
                            // The count moves by one according to the state before the flip. For
                            // example, collected true with count 5 becomes count 4 with collected
                            // false. requestError does nothing, so on failure the row stays as it
                            // was.
                            if (mDataList.get(position).isCollected()) {
                                mDataList.get(position).setCollectNum(mDataList.get(position).getCollectNum() - 1);
                            } else {
                                mDataList.get(position).setCollectNum(mDataList.get(position).getCollectNum() + 1);
                            }
                            mDataList.get(position).setCollected(!mDataList.get(position).isCollected());
                            notifyDataSetChanged();
                        }

                        @Override
                        public void requestError(String error) {
                        }
                    });
                    optAsyncTask.execute(mDataList.get(position).getRemoteId(), "2", String.valueOf(6));
                }
            });

            // Praise sends the remote id with the fixed arguments "1" and "6"; no local state
            // changes until requestSuccess runs.
            holder.praiseLL.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    OptionAsyncTask optAsyncTask = new OptionAsyncTask(mAct);
                    optAsyncTask.setAsyncRequestListener(new AsyncRequestListener() {
                        @Override
                        public void requestSuccess(String result) {

                            // On success the post is marked praised, its count goes up by one, and
                            // a UserData carrying only the current nickname is put at the front of
                            // the praise list. This requires getPraiseUserList to be non-null.
                            mDataList.get(position).setPraised(true);
                            mDataList.get(position).setPraiseHNum(mDataList.get(position).getPraiseHNum() + 1);
                            UserData user = new UserData();
                            user.setNick(PreferenceUtils.getInstance().getNickName());
                            mDataList.get(position).getPraiseUserList().add(0, user);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void requestError(String error) {
                        }
                    });
                    optAsyncTask.execute(mDataList.get(position).getRemoteId(), "1", "6");
                }
            });
            // The reply button aims the reply at the post itself: an empty mUserId and an empty
            // hint make showCommentView clear the hint.
            holder.replyLL.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mRemoteId = info.getRemoteId();
                    mUserId = "";
                    showCommentView("");
                }
            });

            // The icons reflect the stored flags, so after the collect or praise callbacks flip a
            // flag, notifyDataSetChanged redraws with the new icon.
            if (info.isCollected()) {
                holder.collectNumIv.setImageResource(R.drawable.icon_collect_yes_48);
            } else {
                holder.collectNumIv.setImageResource(R.drawable.icon_collect_no_48);
            }
            if (info.isPraised()) {
                holder.praiseNumIv.setImageResource(R.drawable.icon_praise_yes_new);
            } else {
                holder.praiseNumIv.setImageResource(R.drawable.icon_praise_no_new);
            }

            holder.collectNumTv.setText(info.getCollectNum() + "");
            holder.praiseNumTv.setText(info.getPraiseHNum() + "");
            holder.replyNumTv.setText(info.getReplyNum() + "");

            // The attachment area is hidden first and shown only when files exist, each time with
            // a fresh AttachGridAdapter over the post's file list.
            holder.midAttachLL.setVisibility(View.GONE);
            if (info.getFileList() != null && info.getFileList().size() > 0) {
                holder.midAttachLL.setVisibility(View.VISIBLE);
                AttachGridAdapter attachGridAdapter = new AttachGridAdapter(mAct, info.getFileList());
                holder.attachExpandGridView.setAdapter(attachGridAdapter);
            }

            // All five reply rows start hidden. The loop then reveals one row per reply index from
            // 0 to 4.
            holder.reply1Rl.setVisibility(View.GONE);
            holder.reply2Rl.setVisibility(View.GONE);
            holder.reply3Rl.setVisibility(View.GONE);
            holder.reply4Rl.setVisibility(View.GONE);
            holder.reply5Rl.setVisibility(View.GONE);

            if (info.getReplyList() != null && info.getReplyList().size() > 0) {
                // Only five rows exist. With seven replies, indexes 5 and 6 reach the default
                // branch and are not shown, while the reply count text still shows the full
                // getReplyNum value.
                for (int i = 0; i < info.getReplyList().size(); i++) {
                    switch (i) {
                        case 0:
                            holder.reply1Rl.setVisibility(View.VISIBLE);
                            // Each case builds the author name and, when the reply has a target
                            // user with a non-empty nick, the target name as well.
                            // SmileUtils.getSmiledText then combines content, author, the reply
                            // word and target into the spannable text.
                            String name0 = UserUtils.getUserRemarkName(info.getReplyList().get(0).getUserData().getNick(),
                                    info.getReplyList().get(0).getUserData().getUserObjId());
                            String name00 = "";
                            UserData toUserData0 = info.getReplyList().get(0).getToUserData();
                            if (toUserData0 != null && toUserData0.getNick() != null && !toUserData0.getNick().equals("")) {
                                name00 = UserUtils.getUserRemarkName(toUserData0.getNick(), toUserData0.getUserObjId());
                            }
                            holder.reply1ContentTv.setText(
                                    SmileUtils.getSmiledText(mAct,
                                            info.getReplyList().get(0).getContent(), name0, "回复", name00), BufferType.SPANNABLE);
                            // Delete on long press is enabled only for replies written by the
                            // logged-in user. The delete handler checks authorship again before
                            // sending anything.
                            if (info.getReplyList().get(0).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())) {
                                holder.reply1ContentTv.setDeleteAvaliable(true);
                            }
                            // The raw reply content, without the names, is stored separately for
                            // the text view's copy action.
                            holder.reply1ContentTv.setCopyMsg(info.getReplyList().get(0).getContent());
                            break;
                        case 1:
                            holder.reply2Rl.setVisibility(View.VISIBLE);
                            String name1 = UserUtils.getUserRemarkName(info.getReplyList().get(1).getUserData().getNick(),
                                    info.getReplyList().get(1).getUserData().getUserObjId());
                            String name11 = "";
                            UserData toUserData1 = info.getReplyList().get(1).getToUserData();
                            if (toUserData1 != null && toUserData1.getNick() != null && !toUserData1.getNick().equals("")) {
                                name11 = UserUtils.getUserRemarkName(toUserData1.getNick(), toUserData1.getUserObjId());
                            }
                            holder.reply2ContentTv.setText(
                                    SmileUtils.getSmiledText(mAct,
                                            info.getReplyList().get(1).getContent(), name1, "回复", name11), BufferType.SPANNABLE);
                            if (info.getReplyList().get(1).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())) {
                                holder.reply2ContentTv.setDeleteAvaliable(true);
                            }
                            holder.reply2ContentTv.setCopyMsg(info.getReplyList().get(1).getContent());
                            break;
                        case 2:
                            holder.reply3Rl.setVisibility(View.VISIBLE);
                            String name2 = UserUtils.getUserRemarkName(info.getReplyList().get(2).getUserData().getNick(),
                                    info.getReplyList().get(2).getUserData().getUserObjId());
                            String name22 = "";
                            UserData toUserData2 = info.getReplyList().get(2).getToUserData();
                            if (toUserData2 != null && toUserData2.getNick() != null && !toUserData2.getNick().equals("")) {
                                name22 = UserUtils.getUserRemarkName(toUserData2.getNick(), toUserData2.getUserObjId());
                            }
                            holder.reply3ContentTv.setText(
                                    SmileUtils.getSmiledText(mAct,
                                            info.getReplyList().get(2).getContent(), name2, "回复", name22), BufferType.SPANNABLE);
                            if (info.getReplyList().get(2).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())) {
                                holder.reply3ContentTv.setDeleteAvaliable(true);
                            }
                            holder.reply3ContentTv.setCopyMsg(info.getReplyList().get(2).getContent());
                            break;
                        case 3:
                            holder.reply4Rl.setVisibility(View.VISIBLE);
                            String name3 = UserUtils.getUserRemarkName(info.getReplyList().get(3).getUserData().getNick(),
                                    info.getReplyList().get(3).getUserData().getUserObjId());
                            String name33 = "";
                            UserData toUserData3 = info.getReplyList().get(3).getToUserData();
                            if (toUserData3 != null && toUserData3.getNick() != null && !toUserData3.getNick().equals("")) {
                                name33 = UserUtils.getUserRemarkName(toUserData3.getNick(), toUserData3.getUserObjId());
                            }
                            holder.reply4ContentTv.setText(
                                    SmileUtils.getSmiledText(mAct,
                                            info.getReplyList().get(3).getContent(), name3, "回复", name33), BufferType.SPANNABLE);
                            if (info.getReplyList().get(3).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())) {
                                holder.reply4ContentTv.setDeleteAvaliable(true);
                            }
                            holder.reply4ContentTv.setCopyMsg(info.getReplyList().get(3).getContent());
                            break;
                        case 4:
                            holder.reply5Rl.setVisibility(View.VISIBLE);

                            String name4 = UserUtils.getUserRemarkName(info.getReplyList().get(4).getUserData().getNick(),
                                    info.getReplyList().get(4).getUserData().getUserObjId());
                            String name44 = "";
                            UserData toUserData4 = info.getReplyList().get(4).getToUserData();
                            if (toUserData4 != null && toUserData4.getNick() != null && !toUserData4.getNick().equals("")) {
                                name44 = UserUtils.getUserRemarkName(toUserData4.getNick(), toUserData4.getUserObjId());
                            }
                            holder.reply5ContentTv.setText(
                                    SmileUtils.getSmiledText(mAct,
                                            info.getReplyList().get(4).getContent(), name4, "回复", name44), BufferType.SPANNABLE);
                            if (info.getReplyList().get(4).getUserData().getUserObjId().equals(PreferenceUtils.getInstance().getUserObjId())) {
                                holder.reply5ContentTv.setDeleteAvaliable(true);
                            }
                            holder.reply5ContentTv.setCopyMsg(info.getReplyList().get(4).getContent());
                            break;
                        // Reached only for reply indexes 5 and above.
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

            // Each tag has the form "position,replyIndex", for example "3,1" for the second reply
            // of the fourth row. replyEvent and extListener split it to find the post and the
            // reply. Tags are set even on hidden rows.
            holder.reply1Rl.setTag(new StringBuilder(String.valueOf(position)).append(",").append(0).toString());
            holder.reply2Rl.setTag(new StringBuilder(String.valueOf(position)).append(",").append(1).toString());
            holder.reply3Rl.setTag(new StringBuilder(String.valueOf(position)).append(",").append(2).toString());
            holder.reply4Rl.setTag(new StringBuilder(String.valueOf(position)).append(",").append(3).toString());
            holder.reply5Rl.setTag(new StringBuilder(String.valueOf(position)).append(",").append(4).toString());

            // The row container and its text view both lead to the same reply target, through
            // replyEvent and extListener respectively.
            holder.reply1Rl.setOnClickListener(replyEvent);
            holder.reply2Rl.setOnClickListener(replyEvent);
            holder.reply3Rl.setOnClickListener(replyEvent);
            holder.reply4Rl.setOnClickListener(replyEvent);
            holder.reply5Rl.setOnClickListener(replyEvent);

            // The text views carry the same tag format as their containers, since extListener
            // receives the text view rather than the row.
            holder.reply1ContentTv.setTag(new StringBuilder(String.valueOf(position)).append(",").append(0).toString());
            holder.reply2ContentTv.setTag(new StringBuilder(String.valueOf(position)).append(",").append(1).toString());
            holder.reply3ContentTv.setTag(new StringBuilder(String.valueOf(position)).append(",").append(2).toString());
            holder.reply4ContentTv.setTag(new StringBuilder(String.valueOf(position)).append(",").append(3).toString());
            holder.reply5ContentTv.setTag(new StringBuilder(String.valueOf(position)).append(",").append(4).toString());

            // 回复/删除回复内容
            holder.reply1ContentTv.setListener(extListener);
            holder.reply2ContentTv.setListener(extListener);
            holder.reply3ContentTv.setListener(extListener);
            holder.reply4ContentTv.setListener(extListener);
            holder.reply5ContentTv.setListener(extListener);
        }

        return convertView;
    }

    /**
     * Fallback thumbnail for forwards with no image URL. Only help and dynamic forwards have their
     * own drawables; successful cases, links and every other type share forward_link.
     */
    private void setImgView(ImageView forwardPhotoId, int forwardType) {
        if (ConstData.HELP_TYPE == forwardType) {
            forwardPhotoId.setImageResource(R.drawable.forward_help);
        } else if (ConstData.DYNAMIC_TYPE == forwardType) {
            forwardPhotoId.setImageResource(R.drawable.forward_dynamic);
        } else if (ConstData.SUCCESSFULCASE_TYPE == forwardType) {
            forwardPhotoId.setImageResource(R.drawable.forward_link);
        } else if (ConstData.LINK_TYPE == forwardType) {
            forwardPhotoId.setImageResource(R.drawable.forward_link);
        } else {
            forwardPhotoId.setImageResource(R.drawable.forward_link);
        }
    }

    /**
     * Handles a tap on a reply row when isTouristLogonMode returns false. The target ids are
     * cleared first, so if parsing fails they stay "" and no input bar opens.
     */
    private OnClickListener replyEvent = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!BaseApplication.getInstance().isTouristLogonMode(mAct, "")) {
                UmengUtil.addSimpleEvent(BaseApplication.getInstance(), "dynamic_item_reply");
                // The tag is the "position,replyIndex" string set in getView; a null or empty tag
                // skips everything after the ids are cleared.
                String posInfo = (String) v.getTag();
                String[] posItem;
                String hintText = "";
                try {
                    mRemoteId = "";
                    mUserId = "";

                    if (posInfo != null && !posInfo.equals("")) {
                        posItem = posInfo.split(",");
                        final DynamicData info = mDataList.get(Integer.valueOf(posItem[0]));
                        mRemoteId = info.getRemoteId();

                        try {
                            // If the reply index is past the reply list or the author is null, the
                            // exception is swallowed. mUserId and the hint then stay "", so the
                            // reply falls back to the post itself while mRemoteId is already set.
                            UserData userData = info.getReplyList().get(Integer.valueOf(posItem[1])).getUserData();
                            mUserId = userData.getUserObjId();
                            hintText = "回复" + userData.getNick();
                        } catch (Exception e) {
                        }

                        // Runs only after mRemoteId and mUserId are set, because showCommentView
                        // compares that pair to decide whether to keep the draft.
                        showCommentView(hintText);
                    }
                } catch (Exception e) {

                }
            }
        }
    };

    // 回复/删除回复内容监听
    private TextViewExt.Listener extListener = new TextViewExt.Listener() {
        // Callbacks from TextViewExt on the five reply text views: a click starts a reply to that
        // reply's author, and a long press deletes a reply written by the current user. Both
        // callbacks do nothing when isTouristLogonMode returns false... no — they run only when
        // isTouristLogonMode returns false. Both read the "position,replyIndex" tag set in getView
        // and reset mRemoteId and mUserId before parsing.
        @Override
        public void onClickReplyListner(View view) {
            if (!BaseApplication.getInstance().isTouristLogonMode(mAct, "")) {
                String posInfo = (String) view.getTag();
                String[] posItem;
                String hintText = "";
                try {
                    mRemoteId = "";
                    mUserId = "";

                    if (!StringUtil.isEmpty(posInfo)) {
                        posItem = posInfo.split(",");
                        DynamicData info = mDataList.get(Integer.valueOf(posItem[0]));
                        mRemoteId = info.getRemoteId();

                        try {
                            // The index is limited to the five reply rows; outside that limit, or
                            // on a failed lookup, the reply goes to the post with no hint.
                            if (Integer.valueOf(posItem[1]) < 5) {
                                UserData userData = info.getReplyList().get(Integer.valueOf(posItem[1])).getUserData();
                                mUserId = userData.getUserObjId();
                                hintText = "回复" + userData.getNick();
                            }

                        } catch (Exception e) {
                        }

                        showCommentView(hintText);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The long press fetches the reply id before the index check, so an index past the reply
        // list throws in the outer block and nothing is sent. This handler also overwrites
        // mRemoteId and mUserId, which a later getInfoRemoteId call will return.
        @Override
        public void onLongClickDeleteListner(View view) {
            if (!BaseApplication.getInstance().isTouristLogonMode(mAct, "")) {
                String posInfo = (String) view.getTag();
                String[] posItem;
                try {
                    mRemoteId = "";
                    mUserId = "";

                    if (!StringUtil.isEmpty(posInfo)) {
                        posItem = posInfo.split(",");
                        final DynamicData info = mDataList.get(Integer.valueOf(posItem[0]));
                        mRemoteId = info.getRemoteId();
                        // mReplyId must be captured here because the task receives it as a String
                        // argument together with the post id.
                        mReplyId = info.getReplyList().get(Integer.valueOf(posItem[1])).getRemoteId();

                        try {
                            if (Integer.valueOf(posItem[1]) < 5) {
                                UserData userData = info.getReplyList().get(Integer.valueOf(posItem[1])).getUserData();
                                mUserId = userData.getUserObjId();
                                // The delete request is sent only when the reply author matches
                                // the logged-in user, as a second check on top of the
                                // setDeleteAvaliable flag set in getView.
                                if (mUserId.equals(PreferenceUtils.getInstance().getUserObjId())) {
                                    // Arguments are the reply id, the fixed type string "2", and
                                    // the parent post id; the task parses the middle argument as
                                    // an int.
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
        }
    };

    /**
     * Opens the shared reply bar for the target held in mRemoteId and mUserId. The draft text is
     * kept only when BaseApplication.isSameReply accepts that pair; otherwise the text is cleared
     * and the hint replaced.
     */
    private void showCommentView(String hintText) {

        if (!BaseApplication.isSameReply(mRemoteId, mUserId)) {
            mEditTextContent.setText("");
            // A null or empty hint clears any hint left over from an earlier reply target.
            if (hintText == null || hintText.equals("")) {
                mEditTextContent.setHint("");
            } else {
                mEditTextContent.setHint(hintText);
            }
        }
        // The bar is made visible before the focus requests, because a view that is GONE cannot
        // take focus.
        mBottomReplyLL.setVisibility(View.VISIBLE);
        mBottomReplyLL.requestFocus();
        mEditTextContent.requestFocus();

        // Opening the keyboard is posted to the bar's queue, so it runs after the visibility and
        // focus changes above have been processed.
        mBottomReplyLL.post(new Runnable() {

            @Override
            public void run() {
                // 打开输入法
                InputMethodManager inputManager = (InputMethodManager) mEditTextContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditTextContent, 0);
            }
        });
    }

    /**
     * Chooses the screen for a forwarded item. Only type 2 posts act; the nested JSON "type"
     * selects the activity, and the extras keys differ per target. A JSONException leaves intent
     * null, so nothing starts.
     */
    private void switchIntent(DynamicData info) {
        Intent intent = null;

        if (2 == info.getType()) {
            String tmpCont = info.getContent();
            try {
                JSONObject contJsonObj = new JSONObject(tmpCont);
                int type = contJsonObj.optInt("type");

                if (ConstData.HELP_TYPE == type) {
                    intent = new Intent(mAct, HelpInfoDetailActivity.class);
                    intent.putExtra("remote_id", contJsonObj.optString("id"));

                } else if (ConstData.DYNAMIC_TYPE == type) {
                    intent = new Intent(mAct, DynamicDetailActivity.class);
                    intent.putExtra("remote_id", contJsonObj.optString("id"));

                } else if (ConstData.SUCCESSFULCASE_TYPE == type) {
                    intent = new Intent(mAct, SuccessfulCaseDetailActivity.class);
                    intent.putExtra("case_id", contJsonObj.optString("id"));
                } else if (ConstData.LINK_TYPE == type || ConstData.LINK_TYPE_DYNAMIC == type) {
                    intent = new Intent(mAct, WebViewActivity.class);
                    intent.putExtra("web_url", contJsonObj.optString("url"));
                    intent.putExtra("web_name", contJsonObj.optString("title"));
                } else if (ConstData.FUND_LINK_TYPE == type) {
                    // For fund forwards, a non-empty id containing "CX" opens FundDetailActivity.
                    // For example, "CX123" opens the fund screen, while "" or any other id falls
                    // back to the web view with the JSON "url".
                    String fundProjectNo = contJsonObj.optString("id");
                    if (!StringUtil.isEmpty(fundProjectNo)) {
                        if (fundProjectNo.contains("CX")) {
                            intent = new Intent(mAct, FundDetailActivity.class);
                            intent.putExtra("projectNo", fundProjectNo);
                            intent.putExtra("projectTitle", contJsonObj.optString("title"));
                        } else {
                            intent = new Intent(mAct, WebViewActivity.class);
                            intent.putExtra("web_url", contJsonObj.optString("url"));
                            intent.putExtra("web_name", contJsonObj.optString("title"));
                        }
                    } else {
                        intent = new Intent(mAct, WebViewActivity.class);
                        intent.putExtra("web_url", contJsonObj.optString("url"));
                        intent.putExtra("web_name", contJsonObj.optString("title"));
                    }
                } else {
                    // Every other forward type, including 0 for a missing "type", opens
                    // WebDetailActivity and passes the type as a string under "web_type".
                    intent = new Intent(mAct, WebDetailActivity.class);
                    intent.putExtra("web_url", contJsonObj.optString("url"));
                    intent.putExtra("title", contJsonObj.optString("title"));
                    intent.putExtra("web_type", String.valueOf(type));
                    intent.putExtra("remote_id", contJsonObj.optString("id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (intent != null) {
                mAct.startActivity(intent);
            }
        }
    }

    /**
     * Holds the views found in one inflated row. getView fills a new holder per call and stores it
     * as the row's tag.
     */
    static class ViewHolder {
        private TextViewExt reply1ContentTv;
        private TextViewExt reply2ContentTv;
        private TextViewExt reply3ContentTv;
        private TextViewExt reply4ContentTv;
        private TextViewExt reply5ContentTv;

        private TextView praiseTv;

        private RelativeLayout reply1Rl;
        private RelativeLayout reply2Rl;
        private RelativeLayout reply3Rl;
        private RelativeLayout reply4Rl;
        private RelativeLayout reply5Rl;

        private RelativeLayout praiseRl;

        private LinearLayout replyInfoRl;

        public RelativeLayout forwardRlId;
        public ImageView forwardPhotoId;
        public TextView zfCmtId;

        public TextView topTimeTv;
        public TextView deleteTv;
        public TextView topNameTv;
        public RoundedImageView headerIv;

        public TextView midContentTv;
        public LinearLayout midAttachLL;
        public ExpandGridView attachExpandGridView;

        public LinearLayout collectLL;
        public LinearLayout praiseLL;
        public LinearLayout replyLL;

        public TextView collectNumTv;
        public TextView praiseNumTv;
        public TextView replyNumTv;

        public ImageView collectNumIv;
        public ImageView praiseNumIv;
        public ImageView replyNumIv;

        public LinearLayout itemLL;

        public RelativeLayout smallItemRl;
    }

    /**
     * 删除动态
     */
    private class DeleteDynamicAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Deletes a whole post. The params are the remote id and the list position as a String.
         * The API instance and the waiting dialog belong to this single execution.
         */
        DynamicApi dynamicApi = new DynamicApi();
        WaitingDialog waitingDlg = null;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes field writes in
         * doInBackground visible in onPostExecute.
         */
        int position;

        /**
         * Runs on the UI thread before the request, so the waiting dialog is up while
         * deleteDynamicInfoPost runs in the background.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // 加载框
            waitingDlg = new WaitingDialog(mAct, BaseApplication.getInstance().getResources().getString(R.string.waiting_dlg_loading_text));
            waitingDlg.showDlg();
        }

        @Override
        protected String doInBackground(String... params) {
            // Integer.valueOf throws on a non-numeric position string, which would fail the
            // background step.
            position = Integer.valueOf(params[1]);
            return dynamicApi.deleteDynamicInfoPost(params[0]);
        }

        /**
         * Success is recognised only by the exact string "Request Success"; any other returned
         * text is shown to the user as a toast.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                if (waitingDlg != null) {
                    waitingDlg.closeDlg();
                }
                // Removes the entry by the position captured when delete was tapped, so the list
                // must keep the same order while the request runs.
                mDataList.remove(position);
                ChatDynamicAdapter.this.notifyDataSetChanged();
            } else {
                if (waitingDlg != null) {
                    waitingDlg.closeDlg();
                }

                // The application context is used for the toast, so it does not depend on the
                // Activity.
                Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }
    }

    // 删除动态回复数据
    private class deleteReplyAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Deletes one reply. The params are the reply id, an int type as a String, and the parent
         * post id; the ids are kept in fields so onPostExecute can find the reply in the local
         * list.
         */
        ReplyApi replyApi = new ReplyApi();
        String replyId = null;
        String parentId = null;
        WaitingDialog dialog = null;

        @Override
        protected void onPreExecute() {
            dialog = new WaitingDialog(mAct, BaseApplication.getInstance().getResources().getString(R.string.waiting_dlg_loading_text));
            dialog.showDlg();
            super.onPreExecute();
        }

        /**
         * Integer.parseInt turns the type argument, "2" from the long-press handler, into the int
         * the API expects.
         */
        @Override
        protected String doInBackground(String... params) {
            replyId = params[0];
            parentId = params[2];
            return replyApi.deleteReply(replyId, Integer.parseInt(params[1]), parentId);
        }

        /**
         * On "Request Success" the reply is removed locally; otherwise the returned text is shown.
         * The dialog is closed in both cases.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Request Success")) {
                // Every post whose remote id matches parentId is searched, and each reply with a
                // matching id is removed.
                for (DynamicData dynamicInfo : mDataList) {
                    if (dynamicInfo.getRemoteId().equals(parentId)) {
                        List<ReplyData> replyDataList = dynamicInfo.getReplyList();
                        // An explicit iterator is needed because removing through the list inside
                        // a for-each loop would throw ConcurrentModificationException.
                        Iterator<ReplyData> iterator = replyDataList.iterator();
                        while (iterator.hasNext()) {
                            ReplyData replyData = iterator.next();
                            if (replyData.getRemoteId().equals(replyId)) {
                                iterator.remove();
                            }
                        }
                    }
                }
                // The redraw rebuilds the reply rows and their "position,replyIndex" tags, so the
                // remaining replies move up into the freed row.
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
