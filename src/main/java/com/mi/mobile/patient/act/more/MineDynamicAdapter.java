/*
 * Binds a list of DynamicData posts to list rows that show the author's avatar, time and name, a
 * plain body or a forwarded-content card, up to nine attachment thumbnails, a praise line and up
 * to five replies. getView builds every row from scratch. It wires listeners that open detail,
 * profile, web or image-pager screens, play voice attachments, and delete a post or one of the
 * user's own replies. Attachment and reply views carry "item,index" tags, which the shared
 * listeners parse to find their data in mDataList. Background tasks call the APIs and, when the
 * result is the literal "Request Success", edit mDataList and call notifyDataSetChanged.
 */
package com.mi.mobile.patient.act.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.DateUtils;
import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.act.contacts.ContactCardActivity;
import com.mi.mobile.patient.act.dynamic.DynamicDetailActivity;
import com.mi.mobile.patient.act.help.HelpInfoDetailActivity;
import com.mi.mobile.patient.act.webview.WebDetailActivity;
import com.mi.mobile.patient.act.webview.WebViewActivity;
import com.mi.mobile.patient.api.DynamicApi;
import com.mi.mobile.patient.api.FcommonApi;
import com.mi.mobile.patient.api.ReplyApi;
import com.mi.mobile.patient.data.DynamicData;
import com.mi.mobile.patient.data.FileData;
import com.mi.mobile.patient.data.ReplyData;
import com.mi.mobile.patient.data.UserData;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.hxutils.SmileUtils;
import com.mi.mobile.patient.hxutils.UserUtils;
import com.mi.mobile.patient.hxwidget.PasteEditText;
import com.mi.mobile.patient.photoview.act.PVImagePagerActivity;
import com.mi.mobile.patient.service.ListenNetState;
import com.mi.mobile.patient.utils.MSDateUtil;
import com.mi.mobile.patient.utils.StringUtil;
import com.mi.mobile.patient.utils.imageloader.AnimateFirstDisplayListener;
import com.mi.mobile.patient.utils.imageloader.DisplayImageOptionConfig;
import com.mi.mobile.patient.utils.imageloader.HeaderFirstDisplayListener;
import com.mi.mobile.patient.view.dialog.CommonDialog;
import com.mi.mobile.patient.view.dialog.WaitingDialog;
import com.mi.mobile.patient.view.roundedimageview.RoundedImageView;
import com.mi.mobile.patient.widget.TextViewExt;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的-我的动态 列表数据适配控件
 */
public class MineDynamicAdapter extends BaseAdapter {
    /**
     * Created once from the activity in the constructor; getView inflates every row with it.
     */
    private LayoutInflater mInflater = null;

    /**
     * The posts being shown. Both delete tasks remove entries from this same object, which is the
     * caller's own list whenever a non-null one was passed in.
     */
    private List<DynamicData> mDataList;

    /**
     * Used as the context for intents, dialogs, resources and the image pager; every screen this
     * adapter opens is started from it.
     */
    private Activity mAct;

    /**
     * Decides whether every row shows its delete button: VISIBLE when true, GONE when false.
     */
    private Boolean mSelf = true;

    /**
     * The caller's bottom reply bar. showCommentView makes it visible and gives it focus when a
     * reply is tapped.
     */
    private LinearLayout mBottomReplyLL;                    // 底部回复控件

    /**
     * The input field inside the reply bar. Its text and hint are reset only when the reply target
     * changes, as judged by BaseApplication.isSameReply.
     */
    private PasteEditText mEditTextContent;

    /**
     * Shared Universal Image Loader instance. It loads avatars, thumbnails and forward-card images
     * whenever a URL is not found in BaseApplication.photoHm.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Post id of the target chosen by the last reply tap or long press. Both handlers reset it to
     * "" first, so a failed lookup never keeps the previous target.
     */
    private String mRemoteId;
    /**
     * Author id of the reply that was tapped. It stays "" when the tag does not resolve to one of
     * the first five replies, and is null before any tap.
     */
    private String mUserId;
    /**
     * Remote id of the reply picked by long press; it is passed as the first parameter to
     * deleteReplyAsyncTask.
     */
    private String mReplyId;

    /**
     * A null list is replaced with a new empty list, so getCount and getView never see null. Any
     * other list is stored as given. The bottom bar and input field are kept for showCommentView.
     */
    public MineDynamicAdapter(Activity act, List<DynamicData> dataList, Boolean selfOrNot, LinearLayout bottomRl,
                              PasteEditText editTextCon) {
        this.mAct = act;

        mInflater = LayoutInflater.from(mAct);

        if (null == dataList) {
            mDataList = new ArrayList<DynamicData>();
        } else {
            mDataList = dataList;
        }

        mSelf = selfOrNot;

        mBottomReplyLL = bottomRl;
        mEditTextContent = editTextCon;
    }

    /**
     * Returns the post id set by the last reply tap or long press. It is null before the first one
     * and "" when the row tag could not be read.
     */
    public String getInfoRemoteId() {
        return mRemoteId;
    }

    /**
     * Returns the reply author id resolved by the last reply tap or long press. It is "" when no
     * reply in the first five matched, and null before any tap.
     */
    public String getReplyUserId() {
        return mUserId;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    /**
     * Returns the position itself, boxed as an Integer, rather than the row's DynamicData.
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
     * Inflates a fresh row on every call and never reuses convertView, so nothing carries over
     * from a recycled row. It fills the header, body or forward card, praise line, attachment grid
     * and replies in that order. Each attachment slot and reply view is tagged "position,index"
     * for attachClickEvent and extListener. Listeners capture the final info and position at bind
     * time.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        // With a null parent, the list's layout params are not applied to the row root while
        // inflating.
        convertView = mInflater.inflate(R.layout.tabmain_dynamic_list_item, null);

        holder.itemLL = (LinearLayout) convertView.findViewById(R.id.tabmain_dynamic_item_item_ll);
        holder.smallItemRl = (RelativeLayout) convertView.findViewById(R.id.tabmain_dynamic_item_1_rl);
        holder.headerIv = (RoundedImageView) convertView.findViewById(R.id.tabmain_dynamic_item_1_header_iv);
        holder.topTimeTv = (TextView) convertView.findViewById(R.id.tabmain_dynamic_item_1_time_tv);
        holder.deleteTv = (TextView) convertView.findViewById(R.id.dynamic_item_1_delete_tv);
        holder.topNameTv = (TextView) convertView.findViewById(R.id.tabmain_dynamic_item_1_name_tv);
        holder.midContentTv = (TextView) convertView.findViewById(R.id.tabmain_dynamic_item_2_content_tv);

        holder.midAttach1Iv = (ImageView) convertView.findViewById(R.id.attach_item_attach1_1_iv);
        holder.midAttach2Iv = (ImageView) convertView.findViewById(R.id.attach_item_attach1_2_iv);
        holder.midAttach3Iv = (ImageView) convertView.findViewById(R.id.attach_item_attach1_3_iv);
        holder.midAttach4Iv = (ImageView) convertView.findViewById(R.id.attach_item_attach2_1_iv);
        holder.midAttach5Iv = (ImageView) convertView.findViewById(R.id.attach_item_attach2_2_iv);
        holder.midAttach6Iv = (ImageView) convertView.findViewById(R.id.attach_item_attach2_3_iv);
        holder.midAttach7Iv = (ImageView) convertView.findViewById(R.id.attach_item_attach3_1_iv);
        holder.midAttach8Iv = (ImageView) convertView.findViewById(R.id.attach_item_attach3_2_iv);
        holder.midAttach9Iv = (ImageView) convertView.findViewById(R.id.attach_item_attach3_3_iv);
        holder.midAttach1LL = (LinearLayout) convertView.findViewById(R.id.attach_item_attach1_ll);
        holder.midAttach2LL = (LinearLayout) convertView.findViewById(R.id.attach_item_attach2_ll);
        holder.midAttach3LL = (LinearLayout) convertView.findViewById(R.id.attach_item_attach3_ll);

        holder.midAttachLL = (LinearLayout) convertView.findViewById(R.id.tabmain_dynamic_item_2_attachment_ll);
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

        // The holder is stored as the row tag, but every call builds a new holder rather than
        // reading one back from convertView.
        convertView.setTag(holder);
        // Final, so every listener created below captures the post bound at this moment rather
        // than reading the list again.
        final DynamicData info = mDataList.get(position);

        // 整项点击，转发类型不跳转
        holder.itemLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only this whole-row click checks connectivity. Type 2 rows do nothing here
                // because their forwardRlId card opens the forwarded target through switchIntent.
                if (ListenNetState.haveInternet()) {
                    if (2 != info.getType()) {
                        Intent intent = new Intent(mAct, DynamicDetailActivity.class);
                        intent.putExtra("remote_id", info.getRemoteId());
                        mAct.startActivity(intent);
                    }

                } else {
                    Toast.makeText(mAct, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // 简单动态内容点击
        holder.smallItemRl.setOnClickListener(new View.OnClickListener() {

            // Opens the post's own detail screen for any type, including type 2, and without the
            // connectivity check used for the whole row.
            @Override
            public void onClick(View v) {
                // 显示当前信息
                Intent intent = new Intent(mAct, DynamicDetailActivity.class);
                intent.putExtra("remote_id", info.getRemoteId());
                mAct.startActivity(intent);
            }

        });

        /*****点击跳转******/
        holder.forwardRlId.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // switchIntent works only for type 2 rows and reads the target from the JSON
                // content; other types make the card click a no-op.
                switchIntent(info);
            }
        });

        // 删除按钮设置
        if (mSelf) {
            // mSelf shows the delete button on every row or on none; no row looks at who wrote the
            // post.
            holder.deleteTv.setVisibility(View.VISIBLE);
        } else {
            holder.deleteTv.setVisibility(View.GONE);
        }

        // 设置删除处理
        holder.deleteTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A confirmation dialog comes first. Only its sure button starts
                // DeleteDynamicAsyncTask, and cancel just dismisses the dialog.
                final CommonDialog warningDialog = new CommonDialog(mAct, "确定删除?");
                warningDialog.setTitle(BaseApplication.getInstance().getResources()
                        .getString(R.string.patientcircle_dlg_title));

                warningDialog.setSureClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        warningDialog.dismiss();
                        // The post id and the row position go to the task as strings. The position
                        // is the index at bind time, and the task removes that index from
                        // mDataList once the server reports success.
                        new DeleteDynamicAsyncTask().execute(info.getRemoteId(), String.valueOf(position));
                    }
                });
                warningDialog.setCancelClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        warningDialog.dismiss();
                    }

                });
                warningDialog.show();
            }
        });

        RelativeLayout commonBtnRl = (RelativeLayout) convertView.findViewById(R.id.comment_rl);
        // INVISIBLE rather than GONE, so the hidden comment button still takes up its space in the
        // row layout.
        commonBtnRl.setVisibility(View.INVISIBLE);

        // 用户数据
        final UserData user = info.getUserData();
        // A non-empty avatar URL is looked up in BaseApplication.photoHm, keyed by the URL. Only
        // on a miss is it loaded through imageLoader with HeaderFirstDisplayListener. A null or
        // empty URL shows default_avatar.
        if ((null != user.getAvatar()) && (!user.getAvatar().equals(""))) {
            Bitmap bitmap = BaseApplication.photoHm.get(user.getAvatar());
            if (bitmap != null) {
                holder.headerIv.setImageBitmap(bitmap);
            } else {
                // 缓存中无图片，从网络加载
                imageLoader.displayImage(user.getAvatar(), holder.headerIv,
                        DisplayImageOptionConfig.optionInfo(), new HeaderFirstDisplayListener());
            }
        } else {
            // 默认头像显示
            holder.headerIv.setImageResource(R.drawable.default_avatar);
        }

        // 时间
        String timeStr = info.getCreateTime();
        // createTime should be a numeric timestamp string. If parsing or formatting throws, the
        // exception is swallowed and the raw string is shown as is.
        try {
            timeStr = DateUtils.getTimestampString(MSDateUtil.timeStamp2Date(Long.parseLong(timeStr)));
        } catch (Exception e) {

        }

        holder.topTimeTv.setText(String.valueOf(timeStr));
        // Type 2 rows hold a JSON object in content. getView reads its type, forwardContent, img
        // and content keys, and switchIntent later reads id, url and title. The name line gets a
        // grey suffix that depends on the forwarded type.
        if (2 == info.getType()) {
            String tmpCont = info.getContent();
            try {
                JSONObject contJsonObj = new JSONObject(tmpCont);

                // optInt gives 0 when "type" is absent or not numeric, and that 0 is compared
                // against the ConstData constants like any other value.
                int forwardType = contJsonObj.optInt("type");
                String nickName = UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId());
                String tmp = "";
                int fstart, fend;
                if (ConstData.HELP_TYPE == forwardType) {
                    tmp = " 转发了一条求助信息";
                    nickName += tmp;
                    // fstart and fend mark where the suffix sits in the combined text. Example:
                    // nick "Ann" plus " 转发了一个链接" (8 chars) gives fstart 3 and fend 11, so only the
                    // suffix turns grey.
                    fstart = nickName.indexOf(tmp);
                    fend = fstart + tmp.length();
                } else if (ConstData.DYNAMIC_TYPE == forwardType) {
                    tmp = " 转发了一条动态信息";
                    nickName += tmp;
                    fstart = nickName.indexOf(tmp);
                    fend = fstart + tmp.length();
                } else if (ConstData.LINK_TYPE == forwardType) {
                    tmp = " 转发了一个链接";
                    nickName += tmp;
                    fstart = nickName.indexOf(tmp);
                    fend = fstart + tmp.length();
                } else if (ConstData.LINK_TYPE_DYNAMIC == forwardType) {
                    tmp = " 分享了一个链接";
                    nickName += tmp;
                    fstart = nickName.indexOf(tmp);
                    fend = fstart + tmp.length();
                } else {
                    tmp = " 转发了一个链接";
                    nickName += tmp;
                    fstart = nickName.indexOf(tmp);
                    fend = fstart + tmp.length();
                }
                SpannableStringBuilder style = new SpannableStringBuilder(nickName);
                // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end would also be
                // grey. Nothing is appended after the span is set.
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#b3b3b3")), fstart, fend,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.topNameTv.setText(style);

                //判断当前转发内容非空时，显示否则不填充
                String ctmp = contJsonObj.optString("forwardContent");
                // An empty or missing forwardContent hides the body view instead of showing blank
                // text.
                if (null != ctmp && !"".equals(ctmp)) {
                    holder.midContentTv.setText(contJsonObj.optString("forwardContent"));
                } else {
                    holder.midContentTv.setVisibility(View.GONE);
                }
                // 转发简单内容
                holder.forwardRlId.setVisibility(View.VISIBLE);
                // A present, non-empty "img" is loaded into the card thumbnail. Otherwise
                // setImgView picks a per-type default drawable.
                if (contJsonObj.has("img")) {

                    String tmpImg = contJsonObj.getString("img");
                    if (null != tmpImg && !"".equals(tmpImg)) {
                        imageLoader.displayImage(contJsonObj.getString("img"), holder.forwardPhotoId,
                                DisplayImageOptionConfig.optionInfo(),
                                new AnimateFirstDisplayListener());
                    } else {
                        setImgView(holder.forwardPhotoId, forwardType);
                    }


                } else {
                    setImgView(holder.forwardPhotoId, forwardType);
                }
                // getString throws JSONException if "content" is missing, which jumps to the catch
                // and leaves zfCmtId with its layout text. Content equal to the
                // dynamic_input_content_is_empty resource counts as empty and is replaced by the
                // _tip string.
                if (!StringUtil.isEmpty(contJsonObj.getString("content")) &&
                        !mAct.getResources().getString(R.string.dynamic_input_content_is_empty).equals(contJsonObj.getString("content"))) {
                    holder.zfCmtId.setText(contJsonObj.getString("content"));

                } else {
                    holder.zfCmtId.setText(mAct.getResources().getString(R.string.dynamic_input_content_is_empty_tip));
                }

            } catch (JSONException e) {
                // Any JSON failure stops filling at that step; views not yet set keep the state
                // the layout gives them.
                e.printStackTrace();
            }
        } else {
            // For other types, the body is visible only when content is non-empty and not equal to
            // the placeholder resource. The text is set either way.
            if (!StringUtil.isEmpty(info.getContent()) &&
                    !mAct.getResources().getString(R.string.dynamic_input_content_is_empty).equals(info.getContent())) {
                holder.midContentTv.setVisibility(View.VISIBLE);
            } else {
                holder.midContentTv.setVisibility(View.GONE);
            }
            holder.forwardRlId.setVisibility(View.GONE);

            // Plain rows show the remark name with no suffix and no span.
            holder.topNameTv.setText(UserUtils.getUserRemarkName(user.getNick(), user.getUserObjId()));
            holder.midContentTv.setText(info.getContent());
        }
        // 最中间内容
        holder.midContentTv.setOnClickListener(new View.OnClickListener() {

            // A body tap opens the row's own post detail. On type 2 rows this applies to the
            // forwardContent text too, not to the forwarded target.
            @Override
            public void onClick(View v) {
                // 显示当前信息
                Intent intent = new Intent(mAct, DynamicDetailActivity.class);
                intent.putExtra("remote_id", info.getRemoteId());
                mAct.startActivity(intent);
            }

        });

        // 回复交互信息
        if ((null != info.getReplyList() && 0 != info.getReplyList().size())
                || (null != info.getPraiseUserList() && 0 != info.getPraiseUserList().size())) {
            // The reply block appears when there is at least one reply or one praise. The praise
            // line and reply rows inside it are switched separately below.
            holder.replyInfoRl.setVisibility(View.VISIBLE);
        } else {
            holder.replyInfoRl.setVisibility(View.GONE);
        }

        // The praise line is shown only with at least one praiser, and its text comes from
        // getPraiseUserStr.
        if (null != info.getPraiseUserList() && 0 < info.getPraiseUserList().size()) {
            holder.praiseRl.setVisibility(View.VISIBLE);
            holder.praiseTv.setText(String.valueOf(info.getPraiseUserStr()));
        } else {
            holder.praiseRl.setVisibility(View.GONE);
        }

        // 头像click事件
        holder.headerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // An avatar tap opens the author's contact card, keyed by user object id.
                Intent intent = new Intent(mAct, ContactCardActivity.class);
                intent.putExtra("key", user.getUserObjId());
                mAct.startActivity(intent);
            }
        });

        // Every part is reset before the file check: the three grid rows are GONE and all nine
        // slots are INVISIBLE. INVISIBLE slots keep their width, so a row with two images still
        // leaves the third cell's space.
        holder.midAttachLL.setVisibility(View.GONE);
        holder.midAttach1LL.setVisibility(View.GONE);
        holder.midAttach2LL.setVisibility(View.GONE);
        holder.midAttach3LL.setVisibility(View.GONE);

        holder.midAttach1Iv.setVisibility(View.INVISIBLE);
        holder.midAttach2Iv.setVisibility(View.INVISIBLE);
        holder.midAttach3Iv.setVisibility(View.INVISIBLE);
        holder.midAttach4Iv.setVisibility(View.INVISIBLE);
        holder.midAttach5Iv.setVisibility(View.INVISIBLE);
        holder.midAttach6Iv.setVisibility(View.INVISIBLE);
        holder.midAttach7Iv.setVisibility(View.INVISIBLE);
        holder.midAttach8Iv.setVisibility(View.INVISIBLE);
        holder.midAttach9Iv.setVisibility(View.INVISIBLE);

        if ((null != info.getFileList()) && (0 < info.getFileList().size())) {
            // The number of rows follows the file count: 1–3 files give one row, 4–6 give two, and
            // 7 or more give three. Example: 5 files show rows 1 and 2, with slots 1–5 visible and
            // slot 6 still invisible.
            holder.midAttachLL.setVisibility(View.VISIBLE);

            // 附件按数量分1到3行显示

            // 第1行显示
            holder.midAttach1LL.setVisibility(View.VISIBLE);
            if (6 < info.getFileList().size()) // 3行附件显示
            {
                holder.midAttach2LL.setVisibility(View.VISIBLE);
                holder.midAttach3LL.setVisibility(View.VISIBLE);
            } else if (3 >= info.getFileList().size()) // 1行附件显示
            {
                holder.midAttach2LL.setVisibility(View.GONE);
                holder.midAttach3LL.setVisibility(View.GONE);
            } else // 2行附件显示
            {
                holder.midAttach2LL.setVisibility(View.VISIBLE);
                holder.midAttach3LL.setVisibility(View.GONE);

            }

            // 各附件显示
            for (int i = 0; i < info.getFileList().size(); i++) {
                // File index i fills slot i+1, and files after the ninth fall to default and are
                // not shown. Each slot's tag "position,i" is the file's index in getFileList,
                // which attachClickEvent resolves on tap.
                FileData file = info.getFileList().get(i);
                switch (i) {
                    case 0:
                        holder.midAttach1Iv.setVisibility(View.VISIBLE);
                        holder.midAttach1Iv.setTag(position + "," + i);

                        // A voice file shows the fixed attach_voice icon. An image uses the
                        // photoHm bitmap cached under its midUrl, or else imageLoader with the
                        // signin_local_gallry placeholder.
                        if (null != file.getVoiceUrl() && (!file.getVoiceUrl().equals(""))) {
                            holder.midAttach1Iv.setImageResource(R.drawable.attach_voice);
                        } else {
                            Bitmap bitmap = BaseApplication.photoHm.get(file.getMidUrl());
                            if (bitmap != null) {
                                holder.midAttach1Iv.setImageBitmap(bitmap);
                            } else {
                                imageLoader.displayImage(file.getMidUrl(), holder.midAttach1Iv,
                                        DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),
                                        new AnimateFirstDisplayListener());
                            }
                        }
                        break;

                    case 1:
                        // Same steps as slot 1, for file index 1.
                        holder.midAttach2Iv.setVisibility(View.VISIBLE);
                        holder.midAttach2Iv.setTag(position + "," + i);
                        if (null != file.getVoiceUrl() && (!file.getVoiceUrl().equals(""))) {
                            holder.midAttach2Iv.setImageResource(R.drawable.attach_voice);
                        } else {
                            Bitmap bitmap = BaseApplication.photoHm.get(file.getMidUrl());
                            if (bitmap != null) {
                                holder.midAttach2Iv.setImageBitmap(bitmap);
                            } else {
                                imageLoader.displayImage(file.getMidUrl(), holder.midAttach2Iv,
                                        DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),
                                        new AnimateFirstDisplayListener());
                            }
                        }
                        break;

                    case 2:
                        // Same steps as slot 1, for file index 2; this completes the first row.
                        holder.midAttach3Iv.setVisibility(View.VISIBLE);
                        holder.midAttach3Iv.setTag(position + "," + i);

                        if (null != file.getVoiceUrl() && (!file.getVoiceUrl().equals(""))) {
                            holder.midAttach3Iv.setImageResource(R.drawable.attach_voice);
                        } else {
                            Bitmap bitmap = BaseApplication.photoHm.get(file.getMidUrl());
                            if (bitmap != null) {
                                holder.midAttach3Iv.setImageBitmap(bitmap);
                            } else {
                                imageLoader.displayImage(file.getMidUrl(), holder.midAttach3Iv,
                                        DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),
                                        new AnimateFirstDisplayListener());
                            }
                        }
                        break;

                    case 3:
                        // Slot 4 is the first cell of the second row, which is visible only for 4
                        // or more files.
                        holder.midAttach4Iv.setVisibility(View.VISIBLE);
                        holder.midAttach4Iv.setTag(position + "," + i);

                        if (null != file.getVoiceUrl() && (!file.getVoiceUrl().equals(""))) {
                            holder.midAttach4Iv.setImageResource(R.drawable.attach_voice);
                        } else {
                            Bitmap bitmap = BaseApplication.photoHm.get(file.getMidUrl());
                            if (bitmap != null) {
                                holder.midAttach4Iv.setImageBitmap(bitmap);
                            } else {
                                imageLoader.displayImage(file.getMidUrl(), holder.midAttach4Iv,
                                        DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),
                                        new AnimateFirstDisplayListener());
                            }
                        }
                        break;

                    case 4:
                        holder.midAttach5Iv.setVisibility(View.VISIBLE);
                        holder.midAttach5Iv.setTag(position + "," + i);

                        if (null != file.getVoiceUrl() && (!file.getVoiceUrl().equals(""))) {
                            holder.midAttach5Iv.setImageResource(R.drawable.attach_voice);
                        } else {
                            Bitmap bitmap = BaseApplication.photoHm.get(file.getMidUrl());
                            if (bitmap != null) {
                                holder.midAttach5Iv.setImageBitmap(bitmap);
                            } else {
                                imageLoader.displayImage(file.getMidUrl(), holder.midAttach5Iv,
                                        DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),
                                        new AnimateFirstDisplayListener());
                            }
                        }
                        break;

                    case 5:
                        holder.midAttach6Iv.setVisibility(View.VISIBLE);
                        holder.midAttach6Iv.setTag(position + "," + i);
                        if (null != file.getVoiceUrl() && (!file.getVoiceUrl().equals(""))) {
                            holder.midAttach6Iv.setImageResource(R.drawable.attach_voice);
                        } else {
                            Bitmap bitmap = BaseApplication.photoHm.get(file.getMidUrl());
                            if (bitmap != null) {
                                holder.midAttach6Iv.setImageBitmap(bitmap);
                            } else {
                                imageLoader.displayImage(file.getMidUrl(), holder.midAttach6Iv,
                                        DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),
                                        new AnimateFirstDisplayListener());
                            }
                        }
                        break;

                    case 6:
                        // Slot 7 is the first cell of the third row, which is visible only for 7
                        // or more files.
                        holder.midAttach7Iv.setVisibility(View.VISIBLE);
                        holder.midAttach7Iv.setTag(position + "," + i);
                        if (null != file.getVoiceUrl() && (!file.getVoiceUrl().equals(""))) {
                            holder.midAttach7Iv.setImageResource(R.drawable.attach_voice);
                        } else {
                            Bitmap bitmap = BaseApplication.photoHm.get(file.getMidUrl());
                            if (bitmap != null) {
                                holder.midAttach7Iv.setImageBitmap(bitmap);
                            } else {
                                imageLoader.displayImage(file.getMidUrl(), holder.midAttach7Iv,
                                        DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),
                                        new AnimateFirstDisplayListener());
                            }
                        }
                        break;

                    case 7:
                        holder.midAttach8Iv.setVisibility(View.VISIBLE);
                        holder.midAttach8Iv.setTag(position + "," + i);
                        if (null != file.getVoiceUrl() && (!file.getVoiceUrl().equals(""))) {
                            holder.midAttach8Iv.setImageResource(R.drawable.attach_voice);
                        } else {
                            Bitmap bitmap = BaseApplication.photoHm.get(file.getMidUrl());
                            if (bitmap != null) {
                                holder.midAttach8Iv.setImageBitmap(bitmap);
                            } else {
                                imageLoader.displayImage(file.getMidUrl(), holder.midAttach8Iv,
                                        DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),
                                        new AnimateFirstDisplayListener());
                            }
                        }
                        break;

                    case 8:
                        holder.midAttach9Iv.setVisibility(View.VISIBLE);
                        holder.midAttach9Iv.setTag(position + "," + i);

                        if (null != file.getVoiceUrl() && (!file.getVoiceUrl().equals(""))) {
                            holder.midAttach9Iv.setImageResource(R.drawable.attach_voice);
                        } else {
                            Bitmap bitmap = BaseApplication.photoHm.get(file.getMidUrl());
                            if (bitmap != null) {
                                holder.midAttach9Iv.setImageBitmap(bitmap);
                            } else {
                                imageLoader.displayImage(file.getMidUrl(), holder.midAttach9Iv,
                                        DisplayImageOptionConfig.optionInfoImage(R.drawable.signin_local_gallry),
                                        new AnimateFirstDisplayListener());
                            }
                        }
                        break;

                    default:
                        break;
                }
            }

        } else {
            // Repeats the reset made above, so a post with no files keeps the whole attachment
            // area collapsed.
            holder.midAttachLL.setVisibility(View.GONE);
            holder.midAttach1LL.setVisibility(View.GONE);
            holder.midAttach2LL.setVisibility(View.GONE);
            holder.midAttach3LL.setVisibility(View.GONE);
        }

        // 设置附件点击事件
        holder.midAttach1Iv.setOnClickListener(attachClickEvent);
        // All nine slots share one listener, which finds its file from the slot's "position,i"
        // tag.
        holder.midAttach2Iv.setOnClickListener(attachClickEvent);
        holder.midAttach3Iv.setOnClickListener(attachClickEvent);
        holder.midAttach4Iv.setOnClickListener(attachClickEvent);
        holder.midAttach5Iv.setOnClickListener(attachClickEvent);
        holder.midAttach6Iv.setOnClickListener(attachClickEvent);
        holder.midAttach7Iv.setOnClickListener(attachClickEvent);
        holder.midAttach8Iv.setOnClickListener(attachClickEvent);
        holder.midAttach9Iv.setOnClickListener(attachClickEvent);

        // Reply rows start GONE. Up to five replies are shown in list order, and any reply after
        // the fifth falls to default and is skipped.
        holder.reply1Rl.setVisibility(View.GONE);
        holder.reply2Rl.setVisibility(View.GONE);
        holder.reply3Rl.setVisibility(View.GONE);
        holder.reply4Rl.setVisibility(View.GONE);
        holder.reply5Rl.setVisibility(View.GONE);
        if ((null != info.getReplyList()) && (0 < info.getReplyList().size())) {
            for (int i = 0; i < info.getReplyList().size(); i++) {
                switch (i) {
                    case 0:
                        holder.reply1Rl.setVisibility(View.VISIBLE);
                        // 回复人名
                        String name0 = UserUtils.getUserRemarkName(info.getReplyList().get(0).getUserData().getNick(),
                                info.getReplyList().get(0).getUserData().getUserObjId());
                        // name00 stays "" when the reply has no target user or the target's nick
                        // is empty. getSmiledText then gets "" as its last name argument.
                        String name00 = "";
                        UserData toUserData0 = info.getReplyList().get(0).getToUserData();
                        if (null != toUserData0) {
                            if (null != toUserData0.getNick() && (!toUserData0.getNick().equals(""))) {
                                name00 = UserUtils.getUserRemarkName(toUserData0.getNick(), toUserData0.getUserObjId());
                            }
                        }

                        // 加载表情
                        holder.reply1ContentTv.setText(SmileUtils.getSmiledText(mAct,
                                info.getReplyList().get(0).getContent(), name0, "回复", name00),
                                TextView.BufferType.SPANNABLE);
                        // The delete option is enabled only when the reply author's id equals the
                        // signed-in user's id from PreferenceUtils. This means the author must
                        // have a non-null object id.
                        if (info.getReplyList().get(0).getUserData().getUserObjId()
                                .equals(PreferenceUtils.getInstance().getUserObjId())) {
                            holder.reply1ContentTv.setDeleteAvaliable(true);
                        }
                        // The raw reply content, not the smiley-decorated text, is given as the
                        // copy text.
                        holder.reply1ContentTv.setCopyMsg(info.getReplyList().get(0).getContent());
                        break;

                    case 1:
                        // Same steps as the first reply, for reply index 1.
                        holder.reply2Rl.setVisibility(View.VISIBLE);
                        String name1 = UserUtils.getUserRemarkName(info.getReplyList().get(1).getUserData().getNick(),
                                info.getReplyList().get(1).getUserData().getUserObjId());

                        String name11 = "";
                        UserData toUserData1 = info.getReplyList().get(1).getToUserData();
                        if (null != toUserData1) {
                            if (null != toUserData1.getNick() && (!toUserData1.getNick().equals(""))) {
                                name11 = UserUtils.getUserRemarkName(toUserData1.getNick(), toUserData1.getUserObjId());
                            }
                        }

                        // 加载表情
                        holder.reply2ContentTv.setText(SmileUtils.getSmiledText(mAct,
                                info.getReplyList().get(1).getContent(), name1, "回复", name11),
                                TextView.BufferType.SPANNABLE);
                        if (info.getReplyList().get(1).getUserData().getUserObjId()
                                .equals(PreferenceUtils.getInstance().getUserObjId())) {
                            holder.reply2ContentTv.setDeleteAvaliable(true);
                        }
                        holder.reply2ContentTv.setCopyMsg(info.getReplyList().get(1).getContent());

                        break;

                    case 2:
                        // Same steps as the first reply, for reply index 2.
                        holder.reply3Rl.setVisibility(View.VISIBLE);
                        String name2 = UserUtils.getUserRemarkName(info.getReplyList().get(2).getUserData().getNick(),
                                info.getReplyList().get(2).getUserData().getUserObjId());
                        String name22 = "";
                        UserData toUserData2 = info.getReplyList().get(2).getToUserData();
                        if (null != toUserData2) {
                            if (null != toUserData2.getNick() && (!toUserData2.getNick().equals(""))) {
                                name22 = UserUtils.getUserRemarkName(toUserData2.getNick(), toUserData2.getUserObjId());
                            }
                        }

                        // 加载表情
                        holder.reply3ContentTv.setText(SmileUtils.getSmiledText(mAct,
                                info.getReplyList().get(2).getContent(), name2, "回复", name22),
                                TextView.BufferType.SPANNABLE);
                        if (info.getReplyList().get(2).getUserData().getUserObjId()
                                .equals(PreferenceUtils.getInstance().getUserObjId())) {
                            holder.reply3ContentTv.setDeleteAvaliable(true);
                        }
                        holder.reply3ContentTv.setCopyMsg(info.getReplyList().get(2).getContent());
                        break;

                    case 3:
                        // Same steps as the first reply, for reply index 3.
                        holder.reply4Rl.setVisibility(View.VISIBLE);
                        String name3 = UserUtils.getUserRemarkName(info.getReplyList().get(3).getUserData().getNick(),
                                info.getReplyList().get(3).getUserData().getUserObjId());
                        String name33 = "";
                        UserData toUserData3 = info.getReplyList().get(3).getToUserData();
                        if (null != toUserData3) {
                            if (null != toUserData3.getNick() && (!toUserData3.getNick().equals(""))) {
                                name33 = UserUtils.getUserRemarkName(toUserData3.getNick(), toUserData3.getUserObjId());
                            }
                        }

                        // 加载表情
                        holder.reply4ContentTv.setText(SmileUtils.getSmiledText(mAct,
                                info.getReplyList().get(3).getContent(), name3, "回复", name33),
                                TextView.BufferType.SPANNABLE);
                        if (info.getReplyList().get(3).getUserData().getUserObjId()
                                .equals(PreferenceUtils.getInstance().getUserObjId())) {
                            holder.reply4ContentTv.setDeleteAvaliable(true);
                        }
                        holder.reply4ContentTv.setCopyMsg(info.getReplyList().get(3).getContent());
                        break;

                    case 4:
                        // Same steps as the first reply, for reply index 4, the last one shown.
                        holder.reply5Rl.setVisibility(View.VISIBLE);
                        String name4 = UserUtils.getUserRemarkName(info.getReplyList().get(4).getUserData().getNick(),
                                info.getReplyList().get(4).getUserData().getUserObjId());
                        String name44 = "";
                        UserData toUserData4 = info.getReplyList().get(4).getToUserData();
                        if (null != toUserData4) {
                            if (null != toUserData4.getNick() && (!toUserData4.getNick().equals(""))) {
                                name44 = UserUtils.getUserRemarkName(toUserData4.getNick(), toUserData4.getUserObjId());
                            }
                        }

                        // 加载表情
                        holder.reply5ContentTv.setText(SmileUtils.getSmiledText(mAct,
                                info.getReplyList().get(4).getContent(), name4, "回复", name44),
                                TextView.BufferType.SPANNABLE);
                        if (info.getReplyList().get(4).getUserData().getUserObjId()
                                .equals(PreferenceUtils.getInstance().getUserObjId())) {
                            holder.reply5ContentTv.setDeleteAvaliable(true);
                        }
                        holder.reply5ContentTv.setCopyMsg(info.getReplyList().get(4).getContent());
                        break;

                    default:
                        break;
                }
            }
        } else {
            // Repeats the GONE reset for posts with no replies.
            holder.reply1Rl.setVisibility(View.GONE);
            holder.reply2Rl.setVisibility(View.GONE);
            holder.reply3Rl.setVisibility(View.GONE);
            holder.reply4Rl.setVisibility(View.GONE);
            holder.reply5Rl.setVisibility(View.GONE);
        }

        // 设置tag
        holder.reply1ContentTv.setTag(position + "," + 0);
        holder.reply2ContentTv.setTag(position + "," + 1);
        holder.reply3ContentTv.setTag(position + "," + 2);
        holder.reply4ContentTv.setTag(position + "," + 3);
        holder.reply5ContentTv.setTag(position + "," + 4);
        // One listener instance serves every reply view in every row, so all routing comes from
        // the view's tag.
        holder.reply1ContentTv.setListener(extListener);
        holder.reply2ContentTv.setListener(extListener);
        holder.reply3ContentTv.setListener(extListener);
        holder.reply4ContentTv.setListener(extListener);
        holder.reply5ContentTv.setListener(extListener);

        return convertView;
    }

    /**
     * Opens the bottom reply bar. When isSameReply reports false for the current mRemoteId and
     * mUserId, it clears the draft and sets the hint ("" if none is given). When it reports true,
     * the existing text and hint stay as they are.
     */
    private void showCommentView(String hintText) {
        if (!BaseApplication.isSameReply(mRemoteId, mUserId)) {
            mEditTextContent.setText("");
            if ((null != hintText) && (!hintText.equals(""))) {
                mEditTextContent.setHint(hintText);
            } else {
                mEditTextContent.setHint("");
            }
        }
        mBottomReplyLL.setVisibility(View.VISIBLE);
        mBottomReplyLL.requestFocus();
        mEditTextContent.requestFocus();

        // The keyboard request is posted so it runs after the bar's visibility change and focus
        // request have been handled.
        mBottomReplyLL.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mEditTextContent.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditTextContent, 0);
            }
        });
    }

    // 附件点击事件
    private android.view.View.OnClickListener attachClickEvent = new View.OnClickListener() {
        // Gets its data only from the tag. Example: tag "2,4" means post index 2 in mDataList and
        // file index 4 in its getFileList.
        public void onClick(View v) {
            String[] aa = ((String) v.getTag()).split(",");
            int itemPos = Integer.valueOf(aa[0]);
            int attachPos = Integer.valueOf(aa[1]);

            DynamicData data = mDataList.get(itemPos);
            FileData file = data.getFileList().get(attachPos);

            // A voice attachment is downloaded or read from cache and played by
            // PlayVoiceAsyncTask. Any other attachment opens the image pager.
            if ((null != file.getVoiceUrl()) && (!file.getVoiceUrl().equals(""))) {
                new PlayVoiceAsyncTask().execute(file.getVoiceUrl() + "");
            } else {
                // 图片显示
                List<FileData> picList = data.getNonVoiceList();
                // urls holds the big URLs of the post's non-voice files only, in getNonVoiceList
                // order.
                String[] urls = new String[picList.size()];
                for (int i = 0; i < picList.size(); i++) {
                    urls[i] = picList.get(i).getBigUrl();

                    // attachPos is re-indexed from the full file list into the non-voice list by
                    // matching big URLs. Example: files [voice, A, B] and a tap on B give tag
                    // index 2 but pager index 1. If no URL matches, the tag index is kept. If URLs
                    // repeat, the last match wins.
                    if ((null != file.getBigUrl()) && (file.getBigUrl().equals(picList.get(i).getBigUrl()))) {
                        attachPos = i;
                    }
                }
                Intent intent = new Intent(mAct, PVImagePagerActivity.class);
                intent.putExtra("image_urls", urls);
                intent.putExtra("image_index", attachPos);
                mAct.startActivity(intent);
            }

        }
    };

    /**
     * Uses the app-wide MediaPlayer from BaseApplication. It stops any current playback, resets,
     * sets the new source, prepares and starts. prepare runs synchronously on the calling thread,
     * which is the UI thread from onPostExecute. Any exception is only printed, with no message to
     * the user.
     */
    private void playMusic(String name) {
        try {
            if (BaseApplication.getMediaPlayer().isPlaying()) {
                BaseApplication.getMediaPlayer().stop();
            }
            BaseApplication.getMediaPlayer().reset();// 把各项参数恢复到初始状态
            // name is a local file path under ConstData.AUDIO_PATH_CACHE, built by
            // PlayVoiceAsyncTask.
            BaseApplication.getMediaPlayer().setDataSource(name);
            BaseApplication.getMediaPlayer().prepare(); // 进行缓冲
            BaseApplication.getMediaPlayer().start();
            BaseApplication.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置转发区域的默认图片
     */
    private void setImgView(ImageView forwardPhotoId, int forwardType) {

        // Picks the forward card's default image. LINK_TYPE_DYNAMIC and every unknown type fall to
        // the else branch and get forward_link, the same as LINK_TYPE.
        if (ConstData.HELP_TYPE == forwardType) {
            forwardPhotoId.setImageResource(R.drawable.forward_help);
        } else if (ConstData.DYNAMIC_TYPE == forwardType) {
            forwardPhotoId.setImageResource(R.drawable.forward_dynamic);
        } else if (ConstData.LINK_TYPE == forwardType) {
            forwardPhotoId.setImageResource(R.drawable.forward_link);
        } else {
            forwardPhotoId.setImageResource(R.drawable.forward_link);
        }
    }

    /**
     * Opens the forwarded target of a type 2 post from its JSON content, and does nothing for
     * other types. Help and dynamic targets go by "id", while link targets go by "url" and
     * "title".
     */
    private void switchIntent(DynamicData info) {
        if (2 == info.getType()) {
            String tmpCont = info.getContent();
            Intent intent = null;
            try {
                JSONObject contJsonObj = new JSONObject(tmpCont);
                int type = contJsonObj.optInt("type");

                if (ConstData.HELP_TYPE == type) {
                    intent = new Intent(mAct, HelpInfoDetailActivity.class);
                    intent.putExtra("remote_id", contJsonObj.optString("id"));
                } else if (ConstData.DYNAMIC_TYPE == type) {
                    intent = new Intent(mAct, DynamicDetailActivity.class);
                    intent.putExtra("remote_id", contJsonObj.optString("id"));
                } else if (ConstData.LINK_TYPE == type || ConstData.LINK_TYPE_DYNAMIC == type) {
                    intent = new Intent(mAct, WebViewActivity.class);
                    intent.putExtra("web_url", contJsonObj.optString("url"));
                    intent.putExtra("web_name", contJsonObj.optString("title"));
                } else {
                    // Any other type opens WebDetailActivity, with the title under "title" and the
                    // numeric type passed as a string under "web_type".
                    intent = new Intent(mAct, WebDetailActivity.class);
                    intent.putExtra("web_url", contJsonObj.optString("url"));
                    intent.putExtra("title", contJsonObj.optString("title"));
                    intent.putExtra("web_type", String.valueOf(type));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // intent stays null when content is not valid JSON, so the tap does nothing.
            if (null != intent) {
                mAct.startActivity(intent);
            }

        }
    }

    /**
     * Handles taps and long presses on the reply text views, using their "post,reply" tags set in
     * getView.
     */
    private TextViewExt.Listener extListener = new TextViewExt.Listener() {

        @Override
        public void onClickReplyListner(View view) {
            // Tag format is "postIndex,replyIndex", for example "0,2" for the third reply of the
            // first post.
            String posInfo = (String) view.getTag();
            try {
                // Both ids are reset first, so a failed lookup cannot leave the previous post or
                // user as the reply target.
                mRemoteId = "";
                mUserId = "";
                String hintText = "";
                if (!StringUtil.isEmpty(posInfo)) {

                    String[] posItem = posInfo.split(",");

                    // 动态数据
                    DynamicData dynamic = mDataList.get(Integer.valueOf(posItem[0]));
                    mRemoteId = dynamic.getRemoteId();

                    // 只处理列表中显示的前5条回复
                    try {
                        // Inner try: a bad reply index or a missing reply list only leaves mUserId
                        // and the hint empty. The bar still opens as a reply to the post itself.
                        if (Integer.valueOf(posItem[1]) < 5) {
                            // 回复数据
                            UserData user = (dynamic.getReplyList().get(Integer.valueOf(posItem[1]))).getUserData();
                            mUserId = user.getUserObjId();

                            // The hint is "回复" followed by the raw nick, not the remark name used
                            // in the row.
                            hintText = "回复" +
                                    user.getNick();
                        }
                    } catch (Exception e) {
                    }

                    // At this point mRemoteId and mUserId hold the new target, which
                    // showCommentView passes to isSameReply.
                    showCommentView(hintText);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onLongClickDeleteListner(View view) {
            // Same tag format as the tap handler, "postIndex,replyIndex".
            String posInfo = (String) view.getTag();
            try {
                mRemoteId = "";
                mUserId = "";
                if (!StringUtil.isEmpty(posInfo)) {
                    String[] posItem = posInfo.split(",");

                    // 动态数据
                    DynamicData dynamic = mDataList.get(Integer.valueOf(posItem[0]));
                    mRemoteId = dynamic.getRemoteId();
                    // The reply id is read before the under-5 check. An index past the reply list
                    // throws to the outer catch, and no delete is sent.
                    mReplyId = (dynamic.getReplyList().get(Integer.valueOf(posItem[1]))).getRemoteId();
                    // 只能删除自己的回复
                    try {
                        if (Integer.valueOf(posItem[1]) < 5) {
                            // 回复数据
                            UserData user = (dynamic.getReplyList().get(Integer.valueOf(posItem[1]))).getUserData();
                            mUserId = user.getUserObjId();
                            // Only the signed-in user's own replies are deleted. A long press on
                            // anyone else's reply sets the ids and then does nothing.
                            if (mUserId.equals(PreferenceUtils.getInstance().getUserObjId())) {
                                // Parameters are reply id, the literal 2 as a string (parsed back
                                // to int in the task), and the post id.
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

    /**
     * Deletes one reply on the server, then removes it from the local copy. A waiting dialog stays
     * open for the whole request.
     */
    private class deleteReplyAsyncTask extends AsyncTask<String, String, String> {

        ReplyApi replyApi = new ReplyApi();
        String replyId = null;
        String parentId = null;
        WaitingDialog dialog = null;

        @Override
        protected void onPreExecute() {
            dialog = new WaitingDialog(mAct,
                    BaseApplication.getInstance().getResources().getString(
                            R.string.waiting_dlg_loading_text));
            dialog.showDlg();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Params are read by position: [0] reply id, [1] an integer string, [2] parent post
            // id. The ids are kept in fields for onPostExecute.
            replyId = params[0];
            parentId = params[2];
            return replyApi
                    .deleteReply(replyId, Integer.parseInt(params[1]), parentId);
        }

        @Override
        protected void onPostExecute(String result) {

            // Success means the result string equals "Request Success" exactly. Any other string
            // is shown as a toast. result must be non-null here.
            if (result.equals("Request Success")) {
                for (DynamicData dynamicInfo : mDataList) {
                    if (dynamicInfo.getRemoteId().equals(parentId)) {
                        List<ReplyData> replyDataList = dynamicInfo.getReplyList();
                        // iterator.remove lets replies be dropped while walking the list; calling
                        // list.remove inside a for-each would throw
                        // ConcurrentModificationException. Every reply with the matching id is
                        // removed from every post with the matching id.
                        Iterator<ReplyData> iterator = replyDataList.iterator();
                        while (iterator.hasNext()) {
                            ReplyData replyData = (ReplyData) iterator.next();
                            if (replyData.getRemoteId().equals(replyId)) {
                                iterator.remove();
                            }
                        }
                    }
                }

                // Redraws all rows, so the remaining replies move up into the first five slots.
                notifyDataSetChanged();

            } else {
                Toast.makeText(BaseApplication.getInstance(), result,
                        Toast.LENGTH_SHORT).show();
            }
            // The dialog is closed on both success and failure.
            if (null != dialog) {
                dialog.closeDlg();
            }
            super.onPostExecute(result);
        }

    }

    /***
     * 播放录音
     */
    private class PlayVoiceAsyncTask extends AsyncTask<String, String, String> {

        FcommonApi fcommonApi = new FcommonApi();
        String fileUrl = "";
        String fileName = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result;
            fileUrl = params[0];
            try {
                // The cache name is the last 18 characters of the URL plus ".mp3". Example: a
                // 30-char URL uses chars 12–29. A URL shorter than 18 chars makes substring throw,
                // and the last 10 chars are used instead.
                fileName = fileUrl.substring(fileUrl.length() - 18) + ".mp3";
            } catch (Exception e) {
                fileName = fileUrl.substring(fileUrl.length() - 10) + ".mp3";
            }

            // 录音路径是否存在-存在直接播放,否则下载录音文件
            File recordingFilePath = new File(ConstData.AUDIO_PATH_CACHE + fileName);

            // An existing non-empty file is reused without any network call, and the literal
            // success string is returned.
            if (recordingFilePath.exists() && (recordingFilePath.length() > 0)) {
                result = "Request Success";
            } else {
                // 删除缓存的文件
                recordingFilePath.deleteOnExit();

                // 下载录音文件
                result = fcommonApi.downloadFromUrl(fileUrl, ConstData.AUDIO_PATH_CACHE, fileName);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result.equals("Request Success")) {
                // Plays from the cache path built in doInBackground; any other result is shown as
                // a toast.
                playMusic(ConstData.AUDIO_PATH_CACHE + fileName);
            } else {
                Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Deletes a whole post on the server, then removes it from mDataList by the row index captured
     * in getView.
     */
    private class DeleteDynamicAsyncTask extends AsyncTask<String, String, String> {
        DynamicApi dynamicApi = new DynamicApi();
        int position;
        WaitingDialog waitingDlg = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitingDlg = new WaitingDialog(mAct, BaseApplication.getInstance().getResources()
                    .getString(R.string.waiting_dlg_loading_text));
            waitingDlg.showDlg();
        }

        @Override
        protected String doInBackground(String... params) {
            // The position is parsed in the background and kept in a field so that onPostExecute
            // can use it.
            position = Integer.valueOf(params[1]);
            String result = dynamicApi.deleteDynamicInfoPost(params[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The waiting dialog is closed on both branches, before the list changes or the toast
            // appears.
            if (result.equals("Request Success")) {
                if (null != waitingDlg) {
                    waitingDlg.closeDlg();
                }

                // remove(int) drops the element at the bind-time index in the list as it stands
                // now, and the redraw then shifts the rows below it up by one.
                mDataList.remove(position);
                notifyDataSetChanged();

            } else {
                if (null != waitingDlg) {
                    waitingDlg.closeDlg();
                }

                Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Holds the views found in one inflated row. getView fills a new instance on every call.
     */
    static class ViewHolder {

        public TextView deleteTv;

        public RoundedImageView headerIv;
        public TextView topTimeTv;
        public TextView topNameTv;
        public TextView midContentTv;

        public LinearLayout itemLL;
        public RelativeLayout smallItemRl;

        public LinearLayout midAttach2LL;
        public LinearLayout midAttach1LL;
        public LinearLayout midAttach3LL;
        public LinearLayout midAttachLL;
        public ImageView midAttach1Iv;
        public ImageView midAttach2Iv;
        public ImageView midAttach3Iv;
        public ImageView midAttach4Iv;
        public ImageView midAttach5Iv;
        public ImageView midAttach6Iv;
        public ImageView midAttach7Iv;
        public ImageView midAttach8Iv;
        public ImageView midAttach9Iv;
        /**
         * The praise area and its text; the text shows getPraiseUserStr when at least one user has
         * praised the post.
         */
        private RelativeLayout praiseRl;
        private TextView praiseTv;

        /**
         * The wrapper for praises and replies, visible when either exists.
         */
        private LinearLayout replyInfoRl;
        private RelativeLayout reply1Rl;
        private RelativeLayout reply2Rl;
        private RelativeLayout reply3Rl;
        private RelativeLayout reply4Rl;
        private RelativeLayout reply5Rl;

        /**
         * Reply text views whose tags and listener route taps and long presses to extListener.
         */
        private TextViewExt reply1ContentTv;
        private TextViewExt reply2ContentTv;
        private TextViewExt reply3ContentTv;
        private TextViewExt reply4ContentTv;
        private TextViewExt reply5ContentTv;

        /**
         * The forward card and its thumbnail and comment text, shown only on type 2 rows.
         */
        public RelativeLayout forwardRlId;
        public ImageView forwardPhotoId;
        public TextView zfCmtId;
    }


}
