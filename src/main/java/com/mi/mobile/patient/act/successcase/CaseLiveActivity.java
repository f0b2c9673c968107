/*
 * Runs a live-streaming room screen on top of the YunvaLive SDK. It joins one room, draws the
 * remote video on a SurfaceView, and shows chat, an online member list, gift banners, car-entry
 * animations, an anchor charm bar and a queued microphone. onCreate binds the views in initView,
 * then loginRoom configures the SDK and joins the room. Results then come back as Message objects
 * on the handler field, whose switch updates three shared pieces of state: the chat rows in
 * listItems, the members in listMembers and the mic state in lineMicMode. Gift and car icons are
 * read from a local cache directory; when one is missing, a download thread fetches it and its
 * callback reposts to the same handler. Smaller handlers drive timed UI: menu auto-hide, rolling
 * gift counts and the recording countdown.
 */
package com.mi.mobile.patient.act.successcase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.R;
import com.mi.mobile.patient.hxutils.PreferenceUtils;
import com.mi.mobile.patient.presenter.data.UserData;
import com.mi.mobile.patient.sdk.live.lib.adapter.LiveChatMessageAdapter;
import com.mi.mobile.patient.sdk.live.lib.adapter.LiveRoomMemberListAdapter;
import com.mi.mobile.patient.sdk.live.lib.constants.DemoConstants;
import com.mi.mobile.patient.sdk.live.lib.constants.LiveWhoMessage;
import com.mi.mobile.patient.sdk.live.lib.dialog.LiveFaceMenuDialog;
import com.mi.mobile.patient.sdk.live.lib.http.download.LiveFileDownloadThread;
import com.mi.mobile.patient.sdk.live.lib.listener.LiveOnClickGiftListener;
import com.mi.mobile.patient.sdk.live.lib.listener.LiveOnDownloadListener;
import com.mi.mobile.patient.sdk.live.lib.model.LiveChatMessage;
import com.mi.mobile.patient.sdk.live.lib.utils.LiveFileUtil;
import com.mi.mobile.patient.sdk.live.lib.utils.LiveInputUtil;
import com.mi.mobile.patient.sdk.live.lib.view.face.LiveChatEmoji;
import com.mi.mobile.patient.sdk.live.lib.view.face.LiveFaceConversionUtil;
import com.mi.mobile.patient.sdk.live.lib.view.face.LiveFaceRelativeLayout;
import com.yunva.live.sdk.YunvaLive;
import com.yunva.live.sdk.constant.LiveConstants;
import com.yunva.live.sdk.gift.protocol.GiftInfo;
import com.yunva.live.sdk.gift.queue.RevGifQueue;
import com.yunva.live.sdk.interfaces.android.receiver.YunvaScreenReceiver;
import com.yunva.live.sdk.interfaces.logic.model.GetAwardsNotify;
import com.yunva.live.sdk.interfaces.logic.model.Medal;
import com.yunva.live.sdk.interfaces.logic.model.QueryUserWealthResp;
import com.yunva.live.sdk.interfaces.logic.model.RoomMessageNotify;
import com.yunva.live.sdk.interfaces.logic.model.SetUserMatResp;
import com.yunva.live.sdk.interfaces.logic.model.ShowComeCarNotify;
import com.yunva.live.sdk.interfaces.logic.model.UserGiveGiftNotify;
import com.yunva.live.sdk.interfaces.logic.model.UserGiveGiftResp;
import com.yunva.live.sdk.interfaces.logic.model.UserInfo;
import com.yunva.live.sdk.interfaces.logic.model.mic.OpenMixResp;
import com.yunva.live.sdk.interfaces.logic.model.mic.RobWheatResp;
import com.yunva.live.sdk.interfaces.logic.model.mic.RoomUserInfo;
import com.yunva.live.sdk.interfaces.logic.model.mic.RoomUserListNotify;
import com.yunva.live.sdk.interfaces.logic.model.mic.RoomUserLoginNotify;
import com.yunva.live.sdk.interfaces.logic.model.mic.RoomUserLogoutNotify;
import com.yunva.live.sdk.interfaces.logic.model.mic.WheatInfo;
import com.yunva.live.sdk.interfaces.logic.model.mic.WheatListNotify;
import com.yunva.live.sdk.interfaces.logic.model.pr.SetRoleNotify;
import com.yunva.live.sdk.interfaces.logic.model.zline.OpenLineMicResp;
import com.yunva.live.sdk.interfaces.logic.type.WheatType;
import com.yunva.live.sdk.interfaces.util.StringUtils;
import com.yunva.live.sdk.media.voice.AudioAmrFileRecordService;
import com.yunva.live.sdk.media.voice.RecordOnCompleteListener;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * 直播室界面模块
 */
public class CaseLiveActivity extends Activity implements View.OnClickListener, LiveOnClickGiftListener,
        LiveFaceRelativeLayout.OnCorpusSelectedListener {

    private final String TAG = "CaseLiveActivity";

    private LinearLayout live_sdk_layout_video;
    private SurfaceView live_sdk_surface_view;
    private Button live_sdk_btn_max_video, live_sdk_btn_min_video;
    private LinearLayout live_sdk_layout_bottom, live_sdk_layout_menu;
    private ImageView live_sdk_iv_voice, live_sdk_iv_face, live_sdk_iv_keyboard;
    private Button live_sdk_btn_send_voice, live_sdk_btn_send;
    private RelativeLayout live_sdk_relayout_edit;
    private EditText live_sdk_edit_message;
    private ListView live_sdk_list_chat_message;
    private ListView live_sdk_list_chat_member;

    // 连击数字图片
    private int[] multipulateNumbers;
    private TextView live_sdk_rank_tv_exp_total;
    // 当前经验
    private TextView live_sdk_rank_tv_exp;

    // 用户当前的等级经验值
    private Long currentValue = 0L;
    /**
     * Upper bound of the anchor's current charm grade, set together with currentValue by
     * dealQueryOtherUserWealth from a CHAIR_CHARM medal; handler case 10 compares the running
     * charm total against it to decide whether the bar text can be updated locally or fresh anchor
     * info must be fetched.
     */
    private Long gradeEndValue = 0L;
    // 主播是否在线
    private boolean isChairOnline = false;

    private ImageView live_sdk_iv_gift;
    private Button live_sdk_btn_share, live_sdk_btn_close_audio, live_sdk_btn_open_audio, live_sdk_btn_close_video, live_sdk_btn_open_video;
    /**
     * Combo sign plus tens-digit and ones-digit images of the gift banner;
     * dealShowMultiplateSignal shows and fills them, and case 34 or the default branch of
     * dealGiftShowTime hides all three when a banner ends.
     */
    private ImageView live_sdk_multiple_sinal;
    private ImageView live_sdk_multiple_10_position;
    private ImageView live_sdk_multiple_1_position;

    /**
     * Half the screen width and height in pixels, taken in onCreate; showComeCarAnim uses them to
     * size the car overlay's drift so it scales with the device.
     */
    private float halfWith = 0;
    private float halfHight = 0;
    /**
     * Measured width of the gift banner, read once in the global-layout listener in loginRoom and
     * used as the off-screen start offset of the slide-in animation.
     */
    private float gifLLWidth;

    private AnimationDrawable showGifBoxAnim; // 礼包动画
    private LinearLayout live_sdk_ll_gif_layout;
    /**
     * Slide-in animation for the gift banner; it stays null until the first layout pass builds it
     * in loginRoom, so handler case 17 relies on that pass having already run.
     */
    private Animation showGifAnim;
    private LinearLayout live_sdk_ll_car_anim;

    private TextView live_sdk_tv_nickname, live_sdk_tv_gif_count, live_sdk_car_des, live_sdk_gif_tv_name, live_sdk_tv_jinbi,
            live_sdk_show_comecar_name;
    private ImageView live_sdk_iv_gif_show, live_sdk_iv_car_anim; // 座驾的icon
    private ImageView live_sdk_lihe_iv_gif_anim, live_sdk_iv_gif_bg;
    private LinearLayout live_sdk_ll_gif_desp;
    private RelativeLayout live_sdk_rl_gif;
    /**
     * Container of the anchor charm bar; dealQueryOtherUserWealth makes it visible when the first
     * CHAIR_CHARM medal arrives.
     */
    private RelativeLayout live_sdk_rl_chair_msg;

    /**
     * 礼盒显示时长(单位：毫秒)
     */
    protected static final long SHOW_LIHE_ANIM_TIME = 2000L;
    /**
     * Fade-in length of the gift box used by showGifBoxInAlphaAnim.
     */
    private static final long SHO_ALPHA_TIME = 500L;
    /**
     * Duration shared by the scale and translate parts of the car-entry animation, so both finish
     * together and the overlay is hidden at their common end.
     */
    private static final long SHOW_CAR_ANIM_TIME = 2000;
    private TextView live_sdk_rank_tv_anchor_name;

    // 上次显示礼盒的时间
    private long lastTime = 0L;

    // 直播实例
    private YunvaLive yunvaLive = null;
    /**
     * Set by the maximize button and cleared by the minimize button or Back; while it is true
     * refreshTabUI hides the tab bar and both panes.
     */
    private boolean isFullscreenVideo; // 是否全屏
    /**
     * Read together with isCloseVideo to pick the combined mode byte passed to resetAvType in
     * onClick; setMenuStat reads both flags to decide which open or close button is shown.
     */
    private boolean isCloseAudio; // 是否关闭声音
    private boolean isCloseVideo; // 是否关闭视频
    /**
     * Recording overlay with the talk animation and the seconds countdown, visible only while the
     * voice button is held.
     */
    private LinearLayout ll_record_voice_state;
    /**
     * Public and static, so it outlives this activity instance; dealQueryOtherUserWealth stores
     * here the colour carried by a WEALTH medal.
     */
    public static String currentMineTextColor = null;
    private ImageView iv_talk_single_state;
    private TextView txt_record_time;

    /**
     * Portrait video box size defaults; onCreate overwrites both with three quarters of the screen
     * width and 170 dp, and the minimize branch and Back restore these values.
     */
    private int iStrWidth = 400;
    private int iStrHeigth = 300;
    /**
     * Display height read in onCreate; the maximize branch makes the fullscreen video width four
     * thirds of it.
     */
    private int screenHeight = 480;
    private AudioAmrFileRecordService audioAmrFileRecordService;

    /**
     * Seconds left on the recording countdown; reset to 60 on every press and release of the voice
     * button and decremented by dealCountTimeHandler.
     */
    private int countTime = 60;

    // 处理YunvaLive回调后的结果
    public Handler handler = new Handler() {
        // Dispatches on msg.what on the thread this Handler was created on, which for a field of
        // an Activity is the main thread, so every case may touch views directly. Codes 17, 23, 31
        // and 34 are posted from inside this class; nothing in this class posts the other codes.
        // Most cases test the type of obj before casting it, and an unmatched code is ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 2:
                // Right after a successful room login the SDK is asked for the room's user count
                // before the success toast is shown.
                yunvaLive.getRoomUserNumber();
                Toast.makeText(CaseLiveActivity.this, "登录房间成功.", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(CaseLiveActivity.this, "登录房间失败 : " + msg.obj, Toast.LENGTH_SHORT).show();
                break;
            case 4: {
                int state = msg.arg1;
                byte type = (byte) msg.arg2;
                break;
            }
            case 5:
                // A successful gift send is only logged; case 6 turns a failure into a toast that
                // carries the error text from obj and the code from arg1.
                if (msg.obj != null && msg.obj instanceof UserGiveGiftResp) {
                    UserGiveGiftResp userGiveGiftResp = (UserGiveGiftResp) msg.obj;
                    Log.d(TAG, "UserGiveGiftResp : " + userGiveGiftResp);
                }
                break;
            case 6: {
                int errorCode = msg.arg1;
                String errorStr = (String) msg.obj;
                Toast.makeText(CaseLiveActivity.this, "礼物发送失败 : " + errorStr + "(errorCode:" + errorCode + ")", Toast.LENGTH_SHORT).show();
                break;
            }
            case 7: {
                Log.d(TAG, "收到房间系统文字公告消息通知 : " + msg.obj);
                String noticeTxt = (String) msg.obj;
                // The system text notice becomes a SYSTEM_MSG chat row under the fixed nickname
                // 系统消息, appended under the same trimming rule as every other chat row.
                LiveChatMessage chatMessage = new LiveChatMessage();
                chatMessage.setSystemNoticeMsg(noticeTxt);
                chatMessage.setNickname("系统消息");
                chatMessage.setWhoMessage(LiveWhoMessage.SYSTEM_MSG);
                // The size check runs before the append: at 101 rows one is dropped and one added,
                // and at 100 rows nothing is dropped, so the list settles at 101 rows, not 100.
                if (listItems != null && listItems.size() > message_max_count) {
                    // 保留最近100条消息
                    listItems.removeFirst();
                }
                listItems.addLast(chatMessage);
                chatMessageAdapter.notifyDataSetChanged();
                live_sdk_list_chat_message.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL); // 始终定位到最后行
                break;
            }
            case 8:
                Log.d(TAG, "收到房间系统图片公告消息通知, 图片下载地址 : " + msg.obj);
                break;
            case 9:
                if (msg.obj != null && msg.obj instanceof RoomMessageNotify) {
                    RoomMessageNotify roomMessageNotify = (RoomMessageNotify) msg.obj;
                    Log.d(TAG, "收到房间聊天消息通知 : " + roomMessageNotify.toString());
                    // isMine is false because this row was received from the room; text typed
                    // locally is echoed through dealSendMessage with isMine true instead.
                    dealReceieRoomMessage(roomMessageNotify, false);
                    chatMessageAdapter.notifyDataSetChanged();
                    live_sdk_list_chat_message.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL); // 始终定位到最后行
                }
                break;
            case 10:
                if (msg.obj != null && msg.obj instanceof UserGiveGiftNotify) {
                    final UserGiveGiftNotify userGiveGiftNotify = (UserGiveGiftNotify) msg.obj;
                    // Chat rows for a bulk gift are added before any icon handling, so the history
                    // records the gift even when the banner below cannot be shown.
                    dealContinuousGift(userGiveGiftNotify);
                    String chatPicUrl = userGiveGiftNotify.getChatPicUrl();
                    int chairCharm = userGiveGiftNotify.getChairCharm();
                    if (isChairOnline) {
                        // 累加主播魅力值，超过当前等级上限时重新拉取主播信息
                        currentValue = currentValue + chairCharm;
                        // Worked example: current charm 950 and grade end 1000. A gift worth 30
                        // gives 980, still below the end, so the bar reads 980/1000. A gift worth
                        // 60 gives 1010, so getChairInfo is called; case 29 then re-queries the
                        // CHAIR_CHARM medal, and case 28 resets both bounds from the reply.
                        if (gradeEndValue > currentValue) {
                            live_sdk_rank_tv_exp.setText(currentValue.intValue() + "/");
                            live_sdk_rank_tv_exp_total.setText(gradeEndValue.intValue() + "");
                        } else {
                            yunvaLive.getChairInfo();
                        }
                    }
                    Log.d(TAG, "收到房间礼物消息通知 : " + userGiveGiftNotify.toString());
                    Bitmap giftBitmap = null;
                    // Cache path joins DemoConstants.path with a file name LiveFileUtil derives
                    // from the icon URL; the download below writes to this same path, which case
                    // 17 decodes again when the banner is drawn.
                    String filePath = DemoConstants.path + File.separator + LiveFileUtil.getNewFileNameByUrl(chatPicUrl);
                    try {
                        // BitmapFactory.decodeFile returns null when the file is absent or cannot
                        // be decoded, and that null is what sends control into the download branch
                        // below.
                        giftBitmap = BitmapFactory.decodeFile(filePath);
                    } catch (Exception e) {
                        Log.e(TAG, "iconBitmap" + e.getStackTrace().toString());
                    }
                    // A download starts only when nothing is cached, the URL is non-empty and
                    // threadNum is at most 3; since the check passes at 3 and then increments, up
                    // to four icon downloads can run at once. If the bitmap is missing and any
                    // other condition fails, neither branch runs and this gift gets no banner.
                    if (giftBitmap == null && chatPicUrl != null && chatPicUrl.length() > 0 && threadNum <= 3) {
                        threadNum++;
                        // The callback decrements threadNum on both outcomes so the slot is given
                        // back. On success it reposts the original notify as code 17, whose banner
                        // code decodes the now-cached file; on failure the partial file is deleted
                        // so a later gift with the same icon decodes nothing and downloads again.
                        new LiveFileDownloadThread("1", chatPicUrl, filePath, new LiveOnDownloadListener() {

                            @Override
                            public void onDownloadProgress(String fileId, int totalSize, int downloadedSize, int callback) {

                            }

                            @Override
                            public void onDownloadFinished(int state, String fileId, String filePath, int callback) {
                                switch (state) {
                                case 1: // 下载礼物icon成功
                                    Log.d(TAG, "礼物icon下载成功：" + filePath);
                                    threadNum--;
                                    Message giftMsg = handler.obtainMessage();
                                    giftMsg.what = 17;
                                    giftMsg.obj = userGiveGiftNotify;
                                    handler.sendMessage(giftMsg);
                                    Log.d(TAG, "礼物icon下载成功：" + filePath);
                                    break;
                                default: // 下载礼物icon失败
                                    threadNum--;
                                    Log.d(TAG, "礼物icon下载失败：" + filePath);
                                    // 失败删除文件
                                    LiveFileUtil.deleteDownloadFile(filePath);
                                    break;
                                }
                            }
                        }, 0).start();
                    } else if (giftBitmap != null) {
                        // Icon already cached: the banner is shown straight away through the same
                        // code 17 path used after a download.
                        Message giftMsg = handler.obtainMessage();
                        giftMsg.what = 17;
                        giftMsg.obj = userGiveGiftNotify;
                        handler.sendMessage(giftMsg);
                    }
                }
                break;
            case 17:
                if (msg.obj != null && msg.obj instanceof UserGiveGiftNotify) {
                    // Builds the gift banner: combo digits from getTimes, sender nickname, count
                    // text and icon, then the rolling count. These views are rewritten even while
                    // a slide-in is already running, so a newer gift's details replace those on
                    // screen without restarting the animation.
                    live_sdk_ll_gif_layout.setVisibility(View.VISIBLE);
                    final UserGiveGiftNotify giftNotify = (UserGiveGiftNotify) msg.obj;
                    dealShowMultiplateSignal(giftNotify.getTimes());
                    String gifNickName = giftNotify.getNickname();
                    Integer gifCount = giftNotify.getGoodsItems();
                    String chatPicUrl = giftNotify.getChatPicUrl();
                    // dealCountTime only enqueues a message, so its first update runs after this
                    // case returns and overwrites the static 'N个' text set a few lines below;
                    // counts other than 30, 66, 188 and 520 keep that static text.
                    dealCountTime(gifCount);
                    Bitmap giftBitmap = null;
                    String filePath = DemoConstants.path + File.separator + LiveFileUtil.getNewFileNameByUrl(chatPicUrl);
                    try {
                        giftBitmap = BitmapFactory.decodeFile(filePath);
                    } catch (Exception e) {
                        Log.e(TAG, "iconBitmap" + e.getStackTrace().toString());
                    }
                    if (gifNickName != null) {
                        live_sdk_tv_nickname.setText(gifNickName + "送");
                    }
                    if (gifCount != null) {
                        live_sdk_tv_gif_count.setText(gifCount + "个");
                    }
                    if (giftBitmap != null) {
                        live_sdk_iv_gif_show.setImageBitmap(giftBitmap);
                    }
                    // LiveConstants.IS_GIFT_ANIM_ISRUNNING is shared static state: set here, and
                    // cleared by case 34 or by the default branch of dealGiftShowTime, so only one
                    // slide-in runs at a time. When the animation ends, dealGiftShowTime decides
                    // how long the banner stays before case 34 hides it.
                    if (!LiveConstants.IS_GIFT_ANIM_ISRUNNING) {
                        LiveConstants.IS_GIFT_ANIM_ISRUNNING = true;
                        live_sdk_ll_gif_layout.setAnimation(showGifAnim);
                        // The slide-in lasts 1.5 s with the decelerating curve set in loginRoom,
                        // so the banner eases into its resting place.
                        showGifAnim.setDuration(1500);
                        showGifAnim.start();
                        showGifAnim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                dealGiftShowTime(giftNotify);
                            }
                        });
                    }
                }
                break;
            case 18: {
                // 语音留言发送成功
                isUploadVoice = false;
                RoomMessageNotify roomMessage = new RoomMessageNotify();
                roomMessage.setAct((byte) 0);
                roomMessage.setMessageType(1);
                // messageType is set to 1 and richUrl to the URL from obj; the duration string
                // comes from mVoiceDuration, which the recorder callback stored when recording
                // finished.
                roomMessage.setRichUrl((String) msg.obj);
                myUserName = yunvaLive.getThirdUserName();
                roomMessage.setNickname(myUserName);
                roomMessage.setVoiceDuration(getVoiceDurationString((int) mVoiceDuration));
                dealReceieRoomMessage(roomMessage, true);
                chatMessageAdapter.notifyDataSetChanged();
                live_sdk_list_chat_message.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL); // 始终定位到最后行
                break;
            }
            case 19:
                Toast.makeText(CaseLiveActivity.this, "语音留言发送失败 : " + msg.obj, Toast.LENGTH_SHORT).show();
                // Clearing the flag lets the user record again after a failed upload.
                isUploadVoice = false;
                break;
            case 22:
                // An arg1 of 0 hides the video surface and shows a still picture from the URL in
                // obj as the video area's background; any other value brings the surface back. The
                // picture is decoded from the cache, and when it is missing it is downloaded and
                // applied later by case 23.
                if (msg.arg1 == 0) {
                    // 显示图片代替视频
                    String picUrl = (String) msg.obj;
                    live_sdk_surface_view.setVisibility(View.GONE);
                    Bitmap picBitmap = null;
                    String picFilePath = DemoConstants.path + File.separator + LiveFileUtil.getNewFileNameByUrl(picUrl);
                    try {
                        picBitmap = BitmapFactory.decodeFile(picFilePath);
                    } catch (Exception e) {
                    }
                    if (picBitmap == null && picUrl != null && picUrl.length() > 0) {
                        try {
                            // The download callback posts code 23 with the downloaded file's path
                            // in obj; a failed download deletes the partial file so it is not
                            // decoded later.
                            new LiveFileDownloadThread("", picUrl, picFilePath, new LiveOnDownloadListener() {

                                @Override
                                public void onDownloadProgress(String fileId, int totalSize, int downloadedSize, int callback) {
                                }

                                @Override
                                public void onDownloadFinished(int state, String fileId, String filePath, int callback) {
                                    if (state == 1) {
                                        Message message = handler.obtainMessage(23);
                                        message.obj = filePath;
                                        message.sendToTarget();
                                    } else {
                                        LiveFileUtil.deleteDownloadFile(filePath);
                                    }
                                }
                            }, 0).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (picBitmap != null) {
                        live_sdk_layout_video.setBackgroundDrawable(new BitmapDrawable(picBitmap));
                    }
                } else {
                    live_sdk_surface_view.setVisibility(View.VISIBLE);
                }
                break;
            case 23:
                // Reached from the download callback of case 22: the video surface is hidden
                // again, and the file named from obj is decoded and set as the video area's
                // background if decoding succeeds.
                if (msg.obj != null) {
                    String picUrl = (String) msg.obj;
                    live_sdk_surface_view.setVisibility(View.GONE);
                    String picFilePath = DemoConstants.path + File.separator + LiveFileUtil.getNewFileNameByUrl(picUrl);
                    try {
                        Bitmap picBitmap = BitmapFactory.decodeFile(picFilePath);
                        if (picBitmap != null) {
                            live_sdk_layout_video.setBackgroundDrawable(new BitmapDrawable(picBitmap));
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case 24:
                Toast.makeText(CaseLiveActivity.this, "亲，您已经被踢出了房间.", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "被踢出房间原因：" + msg.obj);
                break;
            case 25:
                Toast.makeText(CaseLiveActivity.this, "亲，您已经被禁言了.", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "被禁言原因：" + msg.obj);
                break;
            case 26:
                Toast.makeText(CaseLiveActivity.this, "亲，您的禁言已经被取消了.", Toast.LENGTH_SHORT).show();
                break;
            case 28:
                if (msg.obj != null && msg.obj instanceof QueryUserWealthResp) {
                    QueryUserWealthResp resp = (QueryUserWealthResp) msg.obj;
                    // Wealth or charm query result; dealQueryOtherUserWealth branches on the medal
                    // type inside it.
                    dealQueryOtherUserWealth(resp);
                }
                break;
            case 29:
                // Anchor info marks the anchor online, which lets case 10 start adding gift charm
                // to the bar. It then queries the anchor's CHAIR_CHARM medal and the user's own
                // WEALTH medal; dealQueryOtherUserWealth handles both type strings.
                if (msg.obj instanceof UserInfo) {
                    // 主播信息
                    UserInfo chairInfo = (UserInfo) msg.obj;
                    isChairOnline = true;
                    if (StringUtils.isNotEmpty(chairInfo.getNickName())) {
                        live_sdk_rank_tv_anchor_name.setText("主播：" + chairInfo.getNickName());
                    }
                    queryOtherUserWealth(chairInfo, "CHAIR_CHARM");
                    yunvaLive.queryMineWealth("WEALTH");
                }
                break;
            case 31:
                Log.w(TAG, "msg.obj=" + msg.obj);
                // Besides the first notify, this code is reposted by the icon download callback in
                // showComeCarNotify once the car icon is cached, so the same method runs a second
                // time and now finds the bitmap.
                if (msg.obj instanceof ShowComeCarNotify) {
                    ShowComeCarNotify comeCarNotify = (ShowComeCarNotify) msg.obj;
                    Log.w(TAG, "comeCarNotify=" + comeCarNotify);
                    showComeCarNotify(comeCarNotify);
                }
                break;
            case 33:
                if (msg.obj instanceof SetUserMatResp) {
                    SetUserMatResp setUserMatResp = (SetUserMatResp) msg.obj;
                    // Car change result: only a result equal to LiveConstants.RESULT_REQ_OK counts
                    // as success; otherwise the server message is shown.
                    if (LiveConstants.RESULT_REQ_OK.equals(setUserMatResp.getResult())) {
                        Toast.makeText(CaseLiveActivity.this, "更换座驾成功.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CaseLiveActivity.this, "更换座驾失败:" + setUserMatResp.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 34:
                // 礼物动画结束
                live_sdk_multiple_sinal.setVisibility(View.GONE);
                live_sdk_multiple_10_position.setVisibility(View.GONE);
                live_sdk_multiple_1_position.setVisibility(View.GONE);
                live_sdk_ll_gif_layout.setVisibility(View.INVISIBLE);
                LiveConstants.IS_GIFT_ANIM_ISRUNNING = false;
                if (msg.obj instanceof UserGiveGiftNotify) {
                    UserGiveGiftNotify giftNotify = (UserGiveGiftNotify) msg.obj;
                    if (userInfo != null && giftNotify.getYunvaId().equals(userInfo.getYunvaId())) {
                        RevGifQueue.isOpenQueue = true;
                    }
                }
                break;
            case 36:
                if (msg.obj != null && msg.obj instanceof SetRoleNotify) {
                    SetRoleNotify setRoleNotify = (SetRoleNotify) msg.obj;
                }
                break;
            case 37:
                if (msg.obj != null) {
                    // Stores the user's role byte; dealSendMessage combines it with the user's sex
                    // to look up a vest image, and the initial -1 makes that lookup skip.
                    role = (Byte) msg.obj;
                }
                break;
            case 39: {
                // obj is unboxed straight to int, so this case expects an Integer member count.
                int memberNum = (Integer) msg.obj;
                live_sdk_tv_tab_right.setText("在线(" + memberNum + ")");
                break;
            }
            case 40:
                if (msg.obj instanceof RoomUserListNotify) {
                    // The full member list replaces the local one. addCurrentUser runs first, so
                    // after each refresh the current user heads the list, and the tab count is
                    // taken from the list size, which includes that local entry.
                    listMembers.clear();
                    addCurrentUser();
                    RoomUserListNotify userListNotify = (RoomUserListNotify) msg.obj;
                    List<RoomUserInfo> members = userListNotify.getUserList();
                    if (members != null) {
                        listMembers.addAll(members);
                    }
                    if (roomMemberAdapter != null) {
                        roomMemberAdapter.notifyDataSetChanged();
                    }
                    live_sdk_tv_tab_right.setText("在线(" + listMembers.size() + ")");
                }
                break;
            case 41:
                if (msg.obj instanceof RoomUserLoginNotify) {
                    RoomUserLoginNotify userLoginNotify = (RoomUserLoginNotify) msg.obj;
                    if (userLoginNotify.getUserData() != null) {
                        // Only login notifies carrying user data are added. The joining user gets
                        // a RoomUserInfo built from nickname and data, the tab count is updated,
                        // and a system chat row 'nick进入了房间' is appended.
                        RoomUserInfo member = new RoomUserInfo();
                        member.setNickname(userLoginNotify.getNickname());
                        member.setUserData(userLoginNotify.getUserData());
                        listMembers.add(member);
                        if (roomMemberAdapter != null) {
                            roomMemberAdapter.notifyDataSetChanged();
                        }
                        live_sdk_tv_tab_right.setText("在线(" + listMembers.size() + ")");
                        dealRoomMessageUserLoginOrOut(userLoginNotify.getNickname(), true);
                        chatMessageAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 42:
                if (msg.obj instanceof RoomUserLogoutNotify) {
                    RoomUserLogoutNotify userLogoutNotify = (RoomUserLogoutNotify) msg.obj;
                    if (userLogoutNotify.getUserData() != null) {
                        String nickName = userLogoutNotify.getNickname();
                        // Members are matched by nickname: the first entry with an equal nickname
                        // is removed and the search stops, so a later entry with the same nickname
                        // stays.
                        for (int i = 0; i < listMembers.size(); i++) {
                            RoomUserInfo member = listMembers.get(i);
                            if (member.getNickname() != null && member.getNickname().equals(nickName)) {
                                listMembers.remove(i);
                                break;
                            }
                        }
                        if (roomMemberAdapter != null) {
                            roomMemberAdapter.notifyDataSetChanged();
                        }
                        live_sdk_tv_tab_right.setText("在线(" + listMembers.size() + ")");
                        dealRoomMessageUserLoginOrOut(userLogoutNotify.getNickname(), false);
                        chatMessageAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 43:
                if (msg.obj != null && msg.obj instanceof RobWheatResp) {
                    RobWheatResp robWheatResp = (RobWheatResp) msg.obj;
                    // A result of 0 counts as success and sets isRobWheat, which stays true until
                    // case 46 finds the user gone from the queue or the queue empty.
                    // refreshMicStatusUI runs on either outcome.
                    if (robWheatResp.getResult().longValue() == 0L) {
                        Toast.makeText(mActivity, "申请麦序成功", Toast.LENGTH_SHORT).show();
                        isRobWheat = true;
                    }
                    refreshMicStatusUI();
                }
                break;
            case 44:
                if (msg.obj != null && msg.obj instanceof OpenMixResp) {
                    OpenMixResp openMixResp = (OpenMixResp) msg.obj;
                    // A result of 0 means the mic is now open (OPENING); any other result returns
                    // to ALLOW_OPEN so the user can try again from the voice button.
                    if (openMixResp.getResult().longValue() == 0L) {
                        lineMicMode = MIC_MODE_OPENING;
                        Toast.makeText(mActivity, "开麦成功", Toast.LENGTH_SHORT).show();
                    } else {
                        lineMicMode = MIC_MODE_ALLOW_OPEN;
                        Toast.makeText(mActivity, "开麦失败", Toast.LENGTH_SHORT).show();
                    }
                    refreshMicStatusUI();
                }
                break;
            case 45:
                if (msg.obj != null && msg.obj instanceof OpenLineMicResp) {
                    OpenLineMicResp openLineMicResp = (OpenLineMicResp) msg.obj;
                    // Same handling as the OpenMixResp case: 0 moves to OPENING, anything else
                    // back to ALLOW_OPEN, then the icon is refreshed.
                    if (openLineMicResp.getResult().longValue() == 0L) {
                        lineMicMode = MIC_MODE_OPENING;
                        Toast.makeText(mActivity, "开麦成功", Toast.LENGTH_SHORT).show();
                    } else {
                        lineMicMode = MIC_MODE_ALLOW_OPEN;
                        Toast.makeText(mActivity, "开麦失败", Toast.LENGTH_SHORT).show();
                    }
                    refreshMicStatusUI();
                }
                break;
            case 46:
                if (msg.obj != null && msg.obj instanceof WheatListNotify) {
                    WheatListNotify wheatListNotify = (WheatListNotify) msg.obj;
                    // Room-wide control or disable mode overrides the queue: the break inside the
                    // if leaves the whole switch, so the queue list is not examined.
                    if (wheatListNotify.getControlWheat() == WheatType.CONTROL_WHEAT) {
                        lineMicMode = MIC_MODE_CONTROL;
                        refreshMicStatusUI();
                        break;
                    }
                    if (wheatListNotify.getDisableWheat() == WheatType.DISABLE_WHEAT) {
                        lineMicMode = MIC_MODE_DISABLE;
                        refreshMicStatusUI();
                        break;
                    }
                    List<WheatInfo> wheatList = wheatListNotify.getWheatInfoList();
                    // Only position 0 of the queue may speak. Example: queue [A, me, B] gives
                    // WAIT; [me, A] gives ALLOW_OPEN with a toast; [A, B] drops the application
                    // (isRobWheat false) so the next tap on the voice button applies again. An
                    // empty or null list only clears isRobWheat and leaves lineMicMode unchanged.
                    if (wheatList != null && wheatList.size() > 0) {
                        // 麦序第一位可以开麦
                        WheatInfo wheatInfo = wheatList.get(0);
                        if (!wheatInfo.getNickname().equals(yunvaLive.getThirdUserName())) {
                            boolean isExist = false;
                            for (int i = 0; i < wheatList.size(); i++) {
                                WheatInfo info = wheatList.get(i);
                                if (info.getNickname().equals(yunvaLive.getThirdUserName())) {
                                    isExist = true;
                                    break;
                                }
                            }
                            if (isExist) {
                                lineMicMode = MIC_MODE_WAIT;
                            } else {
                                Toast.makeText(mActivity, "您已被移除麦序列表", Toast.LENGTH_SHORT).show();
                                isRobWheat = false;
                                lineMicMode = MIC_MODE_WAIT;
                            }
                        } else {
                            lineMicMode = MIC_MODE_ALLOW_OPEN;
                            Toast.makeText(mActivity, "您现在可以开麦讲话了", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        isRobWheat = false;
                    }
                    refreshMicStatusUI();
                }
                break;
            default:
                break;
            }
        }
    };
    private SurfaceHolder mRemoteSurfaceHolder;

    // 手指按下时的y轴位置
    private float mTouchStartY;

    /** 普通麦序状态 */
    private static final int MIC_MODE_WAIT = 0;
    /** 开麦状态 */
    private static final int MIC_MODE_ALLOW_OPEN = 1;
    /** 开麦中 */
    private static final int MIC_MODE_OPENING = 2;
    /** 控麦 */
    private static final int MIC_MODE_CONTROL = 3;
    /** 禁麦 */
    private static final int MIC_MODE_DISABLE = 4;

    /**
     * Screen on/off receiver registered in loginRoom and unregistered in onDestroy.
     */
    private YunvaScreenReceiver mScreenReceiver;

    private static byte[] mSynlock = new byte[0];
    /**
     * Time of the last 'too short' toast; mRecordOnCompleteListener compares against it so that
     * toast shows at most once per second.
     */
    private long downTimes = 0;

    /**
     * Talk animation shown in the recording overlay; started on press of the voice button and
     * stopped on release.
     */
    private AnimationDrawable record_stae_anim;

    // 开麦时的状态
    private int lineMicMode = MIC_MODE_WAIT;

    private LinearLayout live_sdk_layout_tab, live_sdk_layout_member, live_sdk_layout_chat;
    private RelativeLayout live_sdk_layout_tab_left, live_sdk_layout_tab_right;
    private TextView live_sdk_tv_tab_left, live_sdk_tv_tab_right;
    private View live_sdk_view_tab_left, live_sdk_view_tab_right;

    private boolean toggle = false;
    /**
     * Length in milliseconds of the last finished recording, stored by mRecordOnCompleteListener
     * and formatted by case 18 with getVoiceDurationString.
     */
    private long mVoiceDuration;
    /**
     * True from a non-empty recording with a file path until case 18 or 19 reports the upload
     * result; while it is true the voice button ignores presses and releases.
     */
    private boolean isUploadVoice = false;
    /**
     * Set by onMaxDuration when the recorder hits its limit, so the release handler skips its own
     * stopRecord call; cleared on every release.
     */
    private boolean isMaxDuration = false;

    /**
     * Static reference set in onCreate and cleared in onDestroy; the mic-related handler cases and
     * onClick use it as the Toast context.
     */
    public static CaseLiveActivity mActivity = null;
    // 是否已申请麦序
    private boolean isRobWheat = false;
    // 页卡 0：聊天 1：在线
    private int mCurrentTab = 0;

    /**
     * Room to join; onCreate sets it from a fixed literal and loginRoom passes it to the SDK.
     */
    private Long roomId = 0L;
    private String myUserName = null;
    private byte role = -1;
    /**
     * Gift-icon downloads in flight: incremented before a download starts and decremented in its
     * callback. Case 10 starts a new download only while it is at most 3.
     */
    private int threadNum = 0;
    /**
     * Same counter for car-icon downloads in showComeCarNotify, with the same limit of at most 3
     * before a new start.
     */
    private int carThreadNum = 0;

    // 聊天历史是否展开
    private boolean isOpenHistory = false;

    // 保留最近100条消息
    private final int message_max_count = 100;
    // 显示菜单布局的延迟时间(单位：毫秒)
    private long showMenuTime = 5000;
    // 显示礼物盒子的动画效果
    Handler showGifBoxAnimHandler = new Handler();
    // 用户信息
    private UserInfo userInfo = null;

    /**
     * Emoji picker dialog, created on the first tap of the face button and then reused.
     */
    private LiveFaceMenuDialog faceMenuDialog;
    /**
     * Chat rows backing chatMessageAdapter. Every append first drops the oldest row when more than
     * message_max_count rows are held, and the caller refreshes the adapter.
     */
    private LinkedList<LiveChatMessage> listItems = new LinkedList<LiveChatMessage>();
    /**
     * Members backing roomMemberAdapter; cases 40 to 42 edit it, and addCurrentUser inserts the
     * local user.
     */
    private LinkedList<RoomUserInfo> listMembers = new LinkedList<RoomUserInfo>();
    private LiveChatMessageAdapter chatMessageAdapter;
    private LiveRoomMemberListAdapter roomMemberAdapter;

    /**
     * Keeps the screen on, records screen metrics and the portrait video size, binds views, then
     * joins the room. initView must run before loginRoom, because loginRoom attaches adapters and
     * listeners to the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不暗屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_caselive);
        mActivity = this;
        // The room id is parsed from a fixed literal, so each launch joins the same room.
        roomId = Long.parseLong("79001");
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        // Resets the shared static banner flag so that the first gift shown here can start its
        // slide-in.
        LiveConstants.IS_GIFT_ANIM_ISRUNNING = false;
        // Integer division happens before the float assignment, so an odd width such as 1081 gives
        // 540, not 540.5.
        halfWith = dm.widthPixels / 2;
        halfHight = dm.heightPixels / 2;

        // 连击数字图片
        multipulateNumbers = new int[] { R.drawable.live_sdk_combo_0, R.drawable.live_sdk_combo_1, R.drawable.live_sdk_combo_2, R.drawable.live_sdk_combo_3,
                R.drawable.live_sdk_combo_4, R.drawable.live_sdk_combo_5, R.drawable.live_sdk_combo_6, R.drawable.live_sdk_combo_7,
                R.drawable.live_sdk_combo_8, R.drawable.live_sdk_combo_9 };

        Display display = getWindowManager().getDefaultDisplay();

        int screenWidth = display.getWidth();
        // Portrait video box: three quarters of the screen width by 170 dp. For example, width
        // 1080 gives 810 px, and 170 dp at density 3 gives 510 px.
        iStrWidth = (int) ((screenWidth * 3) / 4.0);
        iStrHeigth = dip2px(this, 170);
        screenHeight = display.getHeight();
        initView();

        // 登入房间
        loginRoom();
    }

    /**
     * Wires adapters and video sizing, configures the SDK instance, joins the room and registers
     * screen on/off handling. The nickname, head URL and CP id setters are called before
     * loginRoom(roomId), so they are in place when the join is requested.
     */
    private void loginRoom() {
        audioAmrFileRecordService = new AudioAmrFileRecordService(this);

        ViewTreeObserver viewTreeObserver = live_sdk_ll_gif_layout.getViewTreeObserver();
        // Waits for the first layout pass, because the banner's measured width is 0 before it. The
        // listener removes itself, so the slide-in is built once and moves the banner from one
        // full width off the left edge to its resting place.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                live_sdk_ll_gif_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                gifLLWidth = live_sdk_ll_gif_layout.getMeasuredWidth();
                Log.e("gifLLWidth", "gifLLWidth==" + gifLLWidth + "halfWith=" + halfWith);
                showGifAnim = new TranslateAnimation(-gifLLWidth, 0, 0, 0);
                showGifAnim.setInterpolator(new DecelerateInterpolator());
            }
        });
        chatMessageAdapter = new LiveChatMessageAdapter(CaseLiveActivity.this, listItems);
        live_sdk_list_chat_message.setAdapter(chatMessageAdapter);

        // The local user is added before the adapter is attached, so the member list starts with
        // that entry.
        addCurrentUser();

        roomMemberAdapter = new LiveRoomMemberListAdapter(CaseLiveActivity.this, listMembers);
        live_sdk_list_chat_member.setAdapter(roomMemberAdapter);

        // 视频区域尺寸
        live_sdk_layout_video.getLayoutParams().width = iStrWidth;
        live_sdk_layout_video.getLayoutParams().height = iStrHeigth;
        live_sdk_layout_video.invalidate();

        live_sdk_surface_view.getLayoutParams().width = iStrWidth;
        live_sdk_surface_view.getLayoutParams().height = iStrHeigth;
        live_sdk_surface_view.invalidate();

        // 直播实例
        yunvaLive = YunvaLive.getInstance();
        // 获取用户信息
        userInfo = yunvaLive.getUserInfo();
        // 获取礼物列表
        yunvaLive.getGiftInfoList(true, null);
        // 获取座驾礼物列表
        yunvaLive.getCarGiftInfoList(true, null);
        // 拉取角色列表
        yunvaLive.getRoleListData(true);
        // 拉取权限列表
        yunvaLive.getPowerListData(true);

        // The surface is handed to the SDK only in surfaceCreated, once there is something to draw
        // to. The buffer is fixed at 640x480, and that same size is passed to setNativeSurface.
        mRemoteSurfaceHolder = live_sdk_surface_view.getHolder();
        mRemoteSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        mRemoteSurfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.d(TAG, "surfaceChanged holder : " + holder + "; format : " + format + "; width : " + width + "; height : " + height);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d(TAG, "surfaceCreated holder : " + holder);
                holder.setFormat(1);
                holder.setFixedSize(640, 480);
                // 设置视频显示画布
                yunvaLive.setNativeSurface(holder.getSurface(), 640, 480, 2);

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.d(TAG, "surfaceDestroyed holder : " + holder);
            }
        });
        yunvaLive.setUsourceType((byte) 0);

        // 设置用户昵称
        yunvaLive.setNickname(PreferenceUtils.getInstance().getNickName() + "", true);
        // 设置用户头像
        UserData nickUser = BaseApplication.getNickPhotoObjHM().get(PreferenceUtils.getInstance().getAccount());
        if (nickUser != null) {
            String photo = nickUser.getAvatar();
            if (photo != null && !photo.equals("")) {
                yunvaLive.setHeadUrl(photo);
            }
        }
        // 设置CP用户ID
        yunvaLive.setCpId(PreferenceUtils.getInstance().getAccount());
        // 进入直播间
        yunvaLive.loginRoom(roomId);

        // 锁屏时自动关闭声音和视频
        yunvaLive.setScreenOffCloseAudioVideo(true);

        // Starts the first auto-hide: the floating menu disappears showMenuTime (5000 ms) after
        // the room opens unless a tap on the video hides it first.
        mShowMenuHandler.sendEmptyMessageDelayed(0, showMenuTime);

        // 预加载表情
        new Thread(new Runnable() {

            @Override
            public void run() {
                LiveFaceConversionUtil.getInstace().getFileText(getApplication());
            }
        }).start();

        // Receiver for ACTION_SCREEN_OFF and ACTION_SCREEN_ON, registered here and unregistered in
        // onDestroy.
        mScreenReceiver = new YunvaScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mScreenReceiver, filter);

        // Initial mic icon: isRobWheat is still false at this point, so the 'apply' image is
        // shown.
        refreshMicStatusUI();
    }

    /**
     * Leaves the room and unregisters the screen receiver, then drops the SDK reference and clears
     * the static mActivity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出房间
        yunvaLive.logoutRoom();
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
        }
        yunvaLive = null;
        mActivity = null;
    }

    /**
     * Binds every view by id, then calls setOnClick and refreshTabUI, which both need the tab,
     * menu and button views to be bound already.
     */
    private void initView() {
        record_stae_anim = (AnimationDrawable) this.getResources().getDrawable(R.drawable.live_sdk_record_state_anim);

        ll_record_voice_state = (LinearLayout) findViewById(R.id.live_sdk_layout_record_voice_state);
        iv_talk_single_state = (ImageView) findViewById(R.id.live_sdk_iv_talk_single_state);

        txt_record_time = (TextView) findViewById(R.id.live_sdk_txt_record_time);

        live_sdk_layout_video = (LinearLayout) findViewById(R.id.live_sdk_layout_video);
        live_sdk_surface_view = (SurfaceView) findViewById(R.id.live_sdk_surface_view);
        live_sdk_layout_menu = (LinearLayout) findViewById(R.id.live_sdk_layout_menu);
        // 送礼物
        live_sdk_iv_gift = (ImageView) findViewById(R.id.live_sdk_iv_gift);
        live_sdk_btn_share = (Button) findViewById(R.id.live_sdk_btn_share);
        live_sdk_btn_close_audio = (Button) findViewById(R.id.live_sdk_btn_close_audio);
        live_sdk_btn_open_audio = (Button) findViewById(R.id.live_sdk_btn_open_audio);

        live_sdk_btn_close_video = (Button) findViewById(R.id.live_sdk_btn_close_video);
        live_sdk_btn_open_video = (Button) findViewById(R.id.live_sdk_btn_open_video);
        live_sdk_btn_max_video = (Button) findViewById(R.id.live_sdk_btn_max_video);
        live_sdk_btn_min_video = (Button) findViewById(R.id.live_sdk_btn_min_video);
        live_sdk_list_chat_message = (ListView) findViewById(R.id.live_sdk_list_chat_message);
        live_sdk_list_chat_member = (ListView) findViewById(R.id.live_sdk_list_chat_member);

        live_sdk_ll_gif_layout = (LinearLayout) findViewById(R.id.live_sdk_ll_gif_layout);
        live_sdk_tv_nickname = (TextView) findViewById(R.id.live_sdk_tv_nickname);
        live_sdk_iv_gif_show = (ImageView) findViewById(R.id.live_sdk_iv_gif_show);
        live_sdk_tv_gif_count = (TextView) findViewById(R.id.live_sdk_tv_gif_count);
        live_sdk_layout_bottom = (LinearLayout) findViewById(R.id.live_sdk_layout_bottom);

        // 语音
        live_sdk_iv_voice = (ImageView) findViewById(R.id.live_sdk_iv_voice);
        // 键盘
        live_sdk_iv_keyboard = (ImageView) findViewById(R.id.live_sdk_iv_keyboard);
        live_sdk_relayout_edit = (RelativeLayout) findViewById(R.id.live_sdk_relayout_edit);
        live_sdk_edit_message = (EditText) findViewById(R.id.live_sdk_edit_message);

        // 表情
        live_sdk_iv_face = (ImageView) findViewById(R.id.live_sdk_iv_face);
        // 发送
        live_sdk_btn_send = (Button) findViewById(R.id.live_sdk_btn_send);

        live_sdk_btn_send_voice = (Button) findViewById(R.id.live_sdk_btn_send_voice);

        // 经验总值
        live_sdk_rank_tv_exp_total = (TextView) findViewById(R.id.live_sdk_rank_tv_exp_total);
        // 当前经验
        live_sdk_rank_tv_exp = (TextView) findViewById(R.id.live_sdk_rank_tv_exp);
        // 主播名称
        live_sdk_rank_tv_anchor_name = (TextView) findViewById(R.id.live_sdk_rank_tv_anchor_name);
        // 播放礼包动画
        showGifBoxAnim = (AnimationDrawable) this.getResources().getDrawable(R.drawable.live_sdk_gif_anim);
        // 座驾
        live_sdk_ll_car_anim = (LinearLayout) findViewById(R.id.live_sdk_ll_car_anim);
        live_sdk_car_des = (TextView) findViewById(R.id.live_sdk_car_des);
        live_sdk_iv_car_anim = (ImageView) findViewById(R.id.live_sdk_iv_car_anim);
        // 礼物动画
        live_sdk_rl_gif = (RelativeLayout) findViewById(R.id.live_sdk_rl_gif);
        live_sdk_lihe_iv_gif_anim = (ImageView) findViewById(R.id.live_sdk_lihe_iv_gif_anim);
        live_sdk_iv_gif_bg = (ImageView) findViewById(R.id.live_sdk_iv_gif_bg);
        live_sdk_ll_gif_desp = (LinearLayout) findViewById(R.id.live_sdk_ll_gif_desp);
        live_sdk_gif_tv_name = (TextView) findViewById(R.id.live_sdk_gif_tv_name);
        live_sdk_tv_jinbi = (TextView) findViewById(R.id.live_sdk_tv_jinbi);
        live_sdk_multiple_sinal = (ImageView) findViewById(R.id.live_sdk_multiple_sinal);
        live_sdk_multiple_10_position = (ImageView) findViewById(R.id.live_sdk_multiple_10_position);
        live_sdk_multiple_1_position = (ImageView) findViewById(R.id.live_sdk_multiple_1_position);
        // 座驾动画
        live_sdk_show_comecar_name = (TextView) findViewById(R.id.live_sdk_show_comecar_name);
        // 主播经验条
        live_sdk_rl_chair_msg = (RelativeLayout) findViewById(R.id.live_sdk_rl_chair_msg);

        // 页卡
        live_sdk_layout_tab = (LinearLayout) findViewById(R.id.live_sdk_room_item_tab_layout);
        live_sdk_layout_member = (LinearLayout) findViewById(R.id.live_sdk_room_item_member_layout);
        live_sdk_layout_chat = (LinearLayout) findViewById(R.id.live_sdk_room_item_chat_layout);
        live_sdk_layout_tab_left = (RelativeLayout) findViewById(R.id.live_sdk_room_tab_left_rl);
        live_sdk_layout_tab_right = (RelativeLayout) findViewById(R.id.live_sdk_room_tab_right_rl);
        live_sdk_tv_tab_left = (TextView) findViewById(R.id.live_sdk_room_tab_left_tv);
        live_sdk_tv_tab_right = (TextView) findViewById(R.id.live_sdk_room_tab_right_tv);
        live_sdk_view_tab_left = findViewById(R.id.live_sdk_room_tab_left_view);
        live_sdk_view_tab_right = findViewById(R.id.live_sdk_room_tab_right_view);

        // Listeners and the initial tab state are set only after all views are bound.
        setOnClick();
        refreshTabUI();
    }

    /**
     * 显示座驾进入消息
     * 
     * @param comeCarNotify
     */
    private void showComeCarNotify(final ShowComeCarNotify comeCarNotify) {
        // A missing or empty icon URL drops the notify entirely: no chat row is added and no
        // animation runs.
        if (comeCarNotify.getCarIconUrl() == null || comeCarNotify.getCarIconUrl().length() == 0)
            return;

        final String carName = comeCarNotify.getCarName();
        final String nickname = comeCarNotify.getNickname();
        final String carIconUrl = comeCarNotify.getCarIconUrl();

        // The chat row is built before the cache check but appended only in the cached branch;
        // when a download is needed this row is discarded, and case 31 builds a fresh one when it
        // calls back in.
        LiveChatMessage chatMessage = new LiveChatMessage();
        chatMessage.setCarIconUrl(carIconUrl);
        chatMessage.setCarName(carName);
        chatMessage.setNickname(nickname);
        chatMessage.setWhoMessage(LiveWhoMessage.CAR_GIFT);

        Bitmap giftBitmap = null;
        String filePath = DemoConstants.path + File.separator + LiveFileUtil.getNewFileNameByUrl(comeCarNotify.getCarIconUrl());
        try {
            giftBitmap = BitmapFactory.decodeFile(filePath);
        } catch (Exception e) {
            Log.e(TAG, "iconBitmap" + e.getStackTrace().toString());
        }

        // Same cache-or-download scheme as gift icons, with its own counter allowing up to four
        // downloads. On success the original notify is reposted as code 31, which calls this
        // method again and now finds the bitmap; a failed download deletes the partial file and
        // nothing is shown.
        if (giftBitmap == null && carThreadNum <= 3) {
            carThreadNum++;

            new LiveFileDownloadThread("1", comeCarNotify.getCarIconUrl(), filePath, new LiveOnDownloadListener() {

                @Override
                public void onDownloadProgress(String fileId, int totalSize, int downloadedSize, int callback) {

                }

                @Override
                public void onDownloadFinished(int state, String fileId, String filePath, int callback) {
                    switch (state) {
                    case 1: // 下载座驾icon成功
                        Log.d(TAG, "座驾icon下载成功：" + filePath);
                        carThreadNum--;
                        Message msg = handler.obtainMessage();
                        msg.what = 31;
                        msg.obj = comeCarNotify;
                        handler.sendMessage(msg);

                        break;
                    default: // 下载座驾icon失败
                        carThreadNum--;
                        Log.d(TAG, "座驾icon下载失败：" + filePath);
                        // 失败删除文件
                        LiveFileUtil.deleteDownloadFile(filePath);
                        break;
                    }
                }
            }, 0).start();
        } else {
            // Cached icon: the CAR_GIFT row is appended under the trim rule, then the overlay gets
            // nickname, car name and icon and plays the entry animation.
            if (giftBitmap != null) {
                if (listItems != null && listItems.size() > message_max_count) { // 保留最近100条消息
                    listItems.removeFirst();
                }
                listItems.addLast(chatMessage);

                chatMessageAdapter.notifyDataSetChanged();
                live_sdk_list_chat_message.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL); // 始终定位到最后行

                live_sdk_car_des.setText(comeCarNotify.getNickname());
                live_sdk_show_comecar_name.setText(comeCarNotify.getCarName());
                live_sdk_iv_car_anim.setImageBitmap(giftBitmap);
                showComeCarAnim(live_sdk_ll_car_anim);
            }

        }
    }

    /**
     * 座驾显示动画
     * 
     * @param lay
     */
    private void showComeCarAnim(final LinearLayout lay) {
        // Shows the overlay and plays a scale and a translation together for SHOW_CAR_ANIM_TIME,
        // then sets it to GONE in onAnimationEnd. With fillAfter false the transform is dropped at
        // the end, which does not show because the view is gone by then.
        lay.setVisibility(View.VISIBLE);
        // Grows from 20% to full size around the view's centre.
        ScaleAnimation mScaleAnimation = new ScaleAnimation((float) 0.2, (float) 1, (float) 0.2, (float) 1, Animation.RELATIVE_TO_SELF, (float) 0.5,
                Animation.RELATIVE_TO_SELF, (float) 0.5);
        mScaleAnimation.setDuration(SHOW_CAR_ANIM_TIME);
        mScaleAnimation.setFillAfter(false);
        // The translation is in absolute pixels, from (0.5, 0.5) to (-0.2 × halfWith, 0.3 ×
        // halfHight). With halfWith 540 and halfHight 960 the overlay drifts about 108 px left and
        // 288 px down.
        TranslateAnimation mTranslateAnimation = new TranslateAnimation((float) 0.5, (float) 0.2 * -halfWith, (float) 0.5, halfHight * (float) 0.3);
        mTranslateAnimation.setDuration(SHOW_CAR_ANIM_TIME);
        AnimationSet mAnimationSet = new AnimationSet(false);
        mAnimationSet.addAnimation(mTranslateAnimation);
        mAnimationSet.setInterpolator(new AccelerateInterpolator());
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.setFillAfter(false);
        lay.invalidate();
        lay.startAnimation(mAnimationSet);
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                lay.invalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                lay.invalidate();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 淡入（礼盒）
     * 
     * @param rl
     */
    private void showGifBoxInAlphaAnim(RelativeLayout rl) {
        // Fades the gift box from 10% to full opacity over SHO_ALPHA_TIME (500 ms).
        AlphaAnimation alphaAnimation = new AlphaAnimation((float) 0.1, (float) 1.0);
        alphaAnimation.setDuration(SHO_ALPHA_TIME);
        rl.startAnimation(alphaAnimation);
    }

    /**
     * 淡出（礼盒）
     * 
     * @param rl
     */
    private void showGifBoxOutAlphaAnim(RelativeLayout rl) {
        // Fades to fully transparent over 300 ms; since fillAfter is not set, the view returns to
        // full opacity once the fade ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation((float) 1.0, (float) 0.0);
        alphaAnimation.setDuration(300);
        rl.startAnimation(alphaAnimation);
    }

    /**
     * 礼盒动画
     * 
     * @param awardsNotify
     */
    private void showGifBoxAnim(GetAwardsNotify awardsNotify) {
        // A null awardsNotify keeps the previous name and amount texts. The amount line is the
        // award value with its unit appended directly, so a value of 50 with unit 'u' reads '50u'.
        if (awardsNotify != null) {
            live_sdk_gif_tv_name.setText(awardsNotify.getNickName() == null ? "" : awardsNotify.getNickName());
            live_sdk_tv_jinbi.setText(String.valueOf(awardsNotify.getAwardValue()) + awardsNotify.getAwardsUnit());
        }

        // Phase one: only the frame animation is visible; the box background and description stay
        // hidden until it ends.
        live_sdk_rl_gif.setVisibility(View.VISIBLE);
        live_sdk_lihe_iv_gif_anim.setVisibility(View.VISIBLE);
        live_sdk_iv_gif_bg.setVisibility(View.GONE);
        live_sdk_ll_gif_desp.setVisibility(View.GONE);
        // 设置播放动画
        live_sdk_lihe_iv_gif_anim.setImageDrawable(showGifBoxAnim);
        showGifBoxAnim.start();

        // 计算帧动画总时长
        int duration = 0;
        // The total is the sum of per-frame durations. For example, 10 frames of 80 ms give 800
        // ms, and the switch to the box happens 100 ms later, at 900 ms.
        for (int i = 0; i < showGifBoxAnim.getNumberOfFrames(); i++) {
            duration += showGifBoxAnim.getDuration(i);
        }
        // 动画结束后，显示礼盒
        showGifBoxAnimHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 不显示礼物动画，显示礼盒
                showGifBoxAnim.stop();
                // Phase two: stops the frame animation, swaps to the static box image and fades
                // the whole box in, then reveals the winner and amount.
                live_sdk_lihe_iv_gif_anim.setVisibility(View.GONE);
                live_sdk_iv_gif_bg.setVisibility(View.VISIBLE);

                // 淡入动画
                showGifBoxInAlphaAnim(live_sdk_rl_gif);

                live_sdk_ll_gif_desp.setVisibility(View.VISIBLE);
                // 距上次超过2秒时才安排礼盒隐藏
                final long currentTime = System.currentTimeMillis();
                // Throttle: a hide is scheduled only if more than SHOW_LIHE_ANIM_TIME has passed
                // since the last one was scheduled. If a second box appears 1.5 s after the first,
                // no new hide is queued, and the first hide, due at 2 s, removes the box 0.5 s
                // after it appeared.
                if (currentTime - lastTime > SHOW_LIHE_ANIM_TIME) {
                    lastTime = currentTime;
                    showGifBoxAnimHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 礼盒动画结束
                            live_sdk_rl_gif.setVisibility(View.GONE);
                        }
                    }, SHOW_LIHE_ANIM_TIME);
                }
            }
        }, duration + 100);

    }

    /**
     * Routes taps to onClick and installs two touch handlers: press-and-hold recording on the
     * voice button and tap-to-resize on the chat list.
     */
    private void setOnClick() {
        live_sdk_layout_video.setOnClickListener(this);
        live_sdk_iv_gift.setOnClickListener(this);
        live_sdk_btn_share.setOnClickListener(this);
        live_sdk_btn_close_audio.setOnClickListener(this);
        live_sdk_btn_open_audio.setOnClickListener(this);

        live_sdk_btn_close_video.setOnClickListener(this);
        live_sdk_btn_open_video.setOnClickListener(this);
        live_sdk_btn_max_video.setOnClickListener(this);
        live_sdk_btn_min_video.setOnClickListener(this);

        // 语音
        live_sdk_iv_voice.setOnClickListener(this);
        // 键盘
        live_sdk_iv_keyboard.setOnClickListener(this);
        // 表情
        live_sdk_iv_face.setOnClickListener(this);

        live_sdk_btn_send.setOnClickListener(this);
        live_sdk_btn_send_voice.setOnClickListener(this);

        live_sdk_layout_tab_left.setOnClickListener(this);
        live_sdk_layout_tab_right.setOnClickListener(this);

        live_sdk_rl_gif.setOnClickListener(this);
        live_sdk_lihe_iv_gif_anim.setOnClickListener(this);

        live_sdk_btn_send_voice.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press while an upload is pending only shows a toast; the same flag is
                    // checked on release, so a pending upload leaves the recorder and countdown
                    // untouched.
                    if (isUploadVoice) {
                        Toast.makeText(CaseLiveActivity.this, "语音还在上传中，请稍后再试.", 100).show();
                        return flag;
                    }
                    Log.d(TAG, "按下语音录音");

                    ll_record_voice_state.setVisibility(View.VISIBLE);
                    iv_talk_single_state.setImageDrawable(record_stae_anim);

                    // Restarts the countdown from 60 s and drops any tick still queued from an
                    // earlier press before sending the first tick.
                    countTime = 60;
                    dealCountTimeHandler.removeMessages(0);
                    dealCountTimeHandler.sendEmptyMessage(0);
                    record_stae_anim.start();

                    // stopRecord is called before startRecord, so an earlier recording is ended
                    // before the new one begins.
                    audioAmrFileRecordService.stopRecord();
                    v.setPressed(true);
                    // Output goes to DemoConstants.voice_path and completion to
                    // mRecordOnCompleteListener; the 60 * 1000 argument matches the 60-second
                    // countdown shown on screen.
                    audioAmrFileRecordService.startRecord(DemoConstants.voice_path, mRecordOnCompleteListener, 1000, 60 * 1000);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    if (isUploadVoice) {
                        return flag;
                    }
                    ll_record_voice_state.setVisibility(View.GONE);
                    dealCountTimeHandler.removeMessages(0);
                    countTime = 60;
                    record_stae_anim.stop();
                    Log.d(TAG, "松手");
                    v.setPressed(false);
                    // If the recorder already reached its maximum, onMaxDuration has set
                    // isMaxDuration and stopRecord is skipped; the flag is reset either way for
                    // the next press.
                    if (!isMaxDuration) { // 结束
                        audioAmrFileRecordService.stopRecord();
                    }
                    isMaxDuration = false;
                    break;
                default:
                    break;
                }
                // Returning true consumes the gesture, so these touches are not turned into clicks
                // for onClick.
                return true;
            }
        });
        // A tap, meaning the finger moved at most 10 px vertically between down and up, toggles
        // the chat list between half height (between the video and the bottom bar) and full height
        // (everything above the bottom bar). A longer vertical move counts as a scroll and changes
        // nothing.
        live_sdk_list_chat_message.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = true;
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchStartY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if ((Math.abs(event.getY() - mTouchStartY)) <= 10f) {
                        if (isOpenHistory) {
                            isOpenHistory = false;
                            // 返回历史列表半屏
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                            layoutParams.addRule(RelativeLayout.ABOVE, R.id.live_sdk_layout_bottom);
                            layoutParams.addRule(RelativeLayout.BELOW, R.id.live_sdk_relayout_video);
                            layoutParams.setMargins(3, 3, 3, 3);
                            live_sdk_list_chat_message.setLayoutParams(layoutParams);
                            live_sdk_list_chat_message.invalidate();
                        } else {
                            isOpenHistory = true;

                            // 设置历史列表全屏
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                            layoutParams.addRule(RelativeLayout.ABOVE, R.id.live_sdk_layout_bottom);
                            layoutParams.setMargins(3, 3, 3, 3);
                            live_sdk_list_chat_message.setLayoutParams(layoutParams);
                            live_sdk_list_chat_message.invalidate();
                        }
                    }
                    break;

                default:
                    break;
                }

                // The return value is computed after any toggle on UP: while expanded the listener
                // returns false so the list scrolls normally, and at half height every event is
                // consumed, so the list does not scroll.
                return isOpenHistory ? false : flag;
            }
        });
    }

    private RecordOnCompleteListener mRecordOnCompleteListener = new RecordOnCompleteListener() {

        // Receives the finished recording. Empty data counts as too short; data without a path
        // counts as an upload failure; otherwise isUploadVoice is raised until case 18 or 19
        // reports the upload result.
        @Override
        public void onComplete(byte[] voiceData, long voiceDuration, String filePath) {
            Log.d(TAG, "发送语音聊天 ：时间(毫秒)：" + voiceDuration);
            Log.d(TAG, "发送语音聊天 ：filePath：" + filePath);
            mVoiceDuration = voiceDuration;
            if (voiceData == null || voiceData.length == 0) {
                Log.d(TAG, "语音聊天数据为空");
                // The 'too short' toast appears only when more than 1000 ms have passed since the
                // last one, and downTimes is refreshed only when it is shown.
                if ((System.currentTimeMillis() - downTimes) > 1000) {
                    Log.d(TAG, "录音时间太短");
                    Toast.makeText(CaseLiveActivity.this, "录音时间太短！", 300).show();
                    downTimes = System.currentTimeMillis();
                }
            } else {
                if (filePath == null || filePath.length() == 0) {
                    Toast.makeText(CaseLiveActivity.this, "语音上传失败", Toast.LENGTH_SHORT).show();
                } else {
                    Log.d(TAG, "发送语音聊天 ：voiceData size：" + voiceData.length);
                    isUploadVoice = true;
                }
            }
        }

        @Override
        public void onMaxDuration() {
            // Tells the release handler the recorder already stopped at its limit, so it skips its
            // own stopRecord.
            isMaxDuration = true;
        }
    };

    /**
     * Single click dispatcher for every view registered in setOnClick, keyed by view id; ids
     * without a case are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.live_sdk_iv_voice:
            // Without a queue application the tap only sends robWheatReq, and case 43 sets
            // isRobWheat when a successful RobWheatResp comes back. After that the tap depends on
            // lineMicMode: it opens the mic when allowed, closes it while open, and otherwise only
            // shows a toast.
            if (!isRobWheat) {
                yunvaLive.robWheatReq();
                return;
            }
            switch (lineMicMode) {
            case MIC_MODE_WAIT:
                Toast.makeText(mActivity, "您还在队列中", Toast.LENGTH_SHORT).show();
                break;
            case MIC_MODE_ALLOW_OPEN:
                yunvaLive.openLineMicReq();
                break;
            case MIC_MODE_OPENING:
                // Closing sets ALLOW_OPEN at once without waiting for a reply, so the next tap
                // sends openLineMicReq again.
                yunvaLive.closeLineMicReq();
                lineMicMode = MIC_MODE_ALLOW_OPEN;
                Toast.makeText(mActivity, "您已关闭麦克风", Toast.LENGTH_SHORT).show();
                break;
            case MIC_MODE_CONTROL:
                Toast.makeText(mActivity, "管理员开启了控麦模式", Toast.LENGTH_SHORT).show();
                break;
            case MIC_MODE_DISABLE:
                Toast.makeText(mActivity, "管理员开启了禁麦模式", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
            break;
        case R.id.live_sdk_iv_keyboard:
            live_sdk_iv_voice.setVisibility(View.VISIBLE);
            live_sdk_relayout_edit.setVisibility(View.VISIBLE);
            live_sdk_btn_send_voice.setVisibility(View.GONE);
            live_sdk_iv_keyboard.setVisibility(View.GONE);

            break;
        case R.id.live_sdk_btn_send:
            // The text is trimmed before the empty check, so input of only spaces is rejected. The
            // message is appended locally through dealSendMessage before sendText, and the field
            // is cleared afterwards.
            String message = live_sdk_edit_message.getText().toString();
            LiveInputUtil.hideSoftInput(live_sdk_edit_message);
            message = message.trim();
            myUserName = yunvaLive.getThirdUserName();
            Log.e(TAG, "获取到的名字为：" + myUserName);
            if (message.length() == 0) {
                Toast.makeText(this, "聊天内容不可以为空.", Toast.LENGTH_SHORT).show();
                return;
            } else {

                // The target nickname and both ids are fixed literals copied into the chat row;
                // act is 0 and ext2 is empty.
                dealSendMessage(message, true, (byte) 0, "", myUserName, "250", Long.valueOf(10025), Long.valueOf(472258));

                chatMessageAdapter.notifyDataSetChanged();
                live_sdk_list_chat_message.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL); // 始终定位到最后行
                // 发文本
                yunvaLive.sendText(null, message, (byte) 0, null);
                live_sdk_edit_message.setText("");
            }

            break;
        case R.id.live_sdk_iv_gift:
            Toast.makeText(getApplicationContext(), "礼物功能待开发", Toast.LENGTH_SHORT).show();
            break;

        case R.id.live_sdk_iv_face:
            // The dialog is created once, sized with the send button's height, and reused; show is
            // skipped while it is already showing.
            if (faceMenuDialog == null) {
                faceMenuDialog = new LiveFaceMenuDialog(this, this, live_sdk_btn_send.getHeight());
            }
            if (!faceMenuDialog.isShowing())
                faceMenuDialog.show();
            break;
        // 关闭礼物界面
        case R.id.live_sdk_rl_gif:
            live_sdk_rl_gif.setVisibility(View.GONE);
            break;

        case R.id.live_sdk_layout_video:
            // 显示菜单
            if (live_sdk_layout_menu.getVisibility() == View.GONE) {
                live_sdk_layout_menu.setVisibility(View.VISIBLE);
                // 延时隐藏菜单
                mShowMenuHandler.sendEmptyMessageDelayed(0, showMenuTime);
            } else {
                live_sdk_layout_menu.setVisibility(View.GONE);
                mShowMenuHandler.removeMessages(0);
            }
            break;
        // Enters fullscreen: hides tabs, chat and bottom bar, sizes the video to four thirds of
        // the height taken in onCreate, and requests landscape. For example, a height of 1920 px
        // gives a width of 2560 px.
        case R.id.live_sdk_btn_max_video:
            // 最大化视频
            isFullscreenVideo = true;
            refreshTabUI();
            live_sdk_btn_max_video.setVisibility(View.GONE);
            live_sdk_btn_min_video.setVisibility(View.VISIBLE);
            // 隐藏历史列表
            live_sdk_list_chat_message.setVisibility(View.GONE);
            // 隐藏最下面菜单
            live_sdk_layout_bottom.setVisibility(View.GONE);
            // 设置画布size.

            live_sdk_layout_video.getLayoutParams().width = (int) ((screenHeight * 4) / 3.0);
            live_sdk_layout_video.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            live_sdk_layout_video.invalidate();

            live_sdk_surface_view.getLayoutParams().width = (int) ((screenHeight * 4) / 3.0);
            live_sdk_surface_view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            live_sdk_surface_view.invalidate();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横屏

            break;
        // Reverses the maximize branch and restores the portrait size from onCreate; onKeyDown
        // repeats the same steps when Back leaves fullscreen.
        case R.id.live_sdk_btn_min_video:
            isFullscreenVideo = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
            refreshTabUI();
            live_sdk_btn_max_video.setVisibility(View.VISIBLE);
            live_sdk_btn_min_video.setVisibility(View.GONE);
            live_sdk_list_chat_message.setVisibility(View.VISIBLE);
            // 显示最下面菜单
            live_sdk_layout_bottom.setVisibility(View.VISIBLE);
            // 恢复画布size.
            live_sdk_layout_video.getLayoutParams().width = iStrWidth;
            live_sdk_layout_video.getLayoutParams().height = iStrHeigth;
            live_sdk_layout_video.invalidate();

            live_sdk_surface_view.getLayoutParams().width = iStrWidth;
            live_sdk_surface_view.getLayoutParams().height = iStrHeigth;
            live_sdk_surface_view.invalidate();
            break;
        // Each of the four audio/video buttons acts only when its state actually changes. It sets
        // its own flag first, then picks the mode byte from both flags, so resetAvType receives
        // the combined audio and video setting rather than only the changed half; setMenuStat then
        // swaps the buttons.
        case R.id.live_sdk_btn_close_video:
            if (!isCloseVideo) {
                isCloseVideo = true;
                if (isCloseAudio) {
                    // 音频和视频都关闭
                    yunvaLive.resetAvType((byte) 6);
                } else {
                    // 音频开启和视频关闭
                    yunvaLive.resetAvType((byte) 1);
                }
                setMenuStat();
            }
            break;
        case R.id.live_sdk_btn_open_video:
            if (isCloseVideo) {
                isCloseVideo = false;
                if (isCloseAudio) {
                    // 音频关闭和视频开启
                    yunvaLive.resetAvType((byte) 5);
                } else {
                    // 音频开启和视频开启
                    yunvaLive.resetAvType((byte) 10);
                }
                setMenuStat();
            }
            break;
        case R.id.live_sdk_btn_close_audio:
            if (!isCloseAudio) {
                isCloseAudio = true;
                if (isCloseVideo) {
                    // 音频和视频都关闭
                    yunvaLive.resetAvType((byte) 6);
                } else {
                    // 音频关闭和视频开启
                    yunvaLive.resetAvType((byte) 5);
                }
                setMenuStat();
            }
            break;
        case R.id.live_sdk_btn_open_audio:
            if (isCloseAudio) {
                isCloseAudio = false;
                if (isCloseVideo) {
                    // 音频开启和视频关闭
                    yunvaLive.resetAvType((byte) 1);
                } else {
                    yunvaLive.resetAvType((byte) 10);
                }
                setMenuStat();
            }
            break;
        // The tab UI is refreshed only when the selected tab actually changes.
        case R.id.live_sdk_room_tab_left_rl:
            if (mCurrentTab != 0) {
                mCurrentTab = 0;
                refreshTabUI();
            }
            break;
        case R.id.live_sdk_room_tab_right_rl:
            if (mCurrentTab != 1) {
                mCurrentTab = 1;
                refreshTabUI();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 刷新麦克风状态图标
     */
    private void refreshMicStatusUI() {
        // The icon follows isRobWheat first and then lineMicMode. CONTROL and DISABLE share one
        // image, and an unknown mode leaves the icon as it was.
        if (!isRobWheat) {
            live_sdk_iv_voice.setImageResource(R.drawable.live_sdk_btn_wait_apply);
        } else {
            switch (lineMicMode) {
            case MIC_MODE_WAIT:
                live_sdk_iv_voice.setImageResource(R.drawable.live_sdk_btn_wait_cancel);
                break;
            case MIC_MODE_ALLOW_OPEN:
                live_sdk_iv_voice.setImageResource(R.drawable.live_sdk_btn_mic_open);
                break;
            case MIC_MODE_OPENING:
                live_sdk_iv_voice.setImageResource(R.drawable.live_sdk_btn_mic_opening);
                break;
            case MIC_MODE_CONTROL:
                live_sdk_iv_voice.setImageResource(R.drawable.live_sdk_btn_mic_disable);
                break;
            case MIC_MODE_DISABLE:
                live_sdk_iv_voice.setImageResource(R.drawable.live_sdk_btn_mic_disable);
                break;
            default:
                break;
            }
        }
    }

    /**
     * 刷新页卡UI状态
     */
    private void refreshTabUI() {
        // In fullscreen the tab bar and both panes are hidden. Otherwise both tabs are reset to
        // the inactive colours, then the current tab is highlighted and its pane shown; a value
        // other than 0 or 1 leaves both panes as they were.
        if (isFullscreenVideo) {
            live_sdk_layout_tab.setVisibility(View.GONE);
            live_sdk_layout_member.setVisibility(View.GONE);
            live_sdk_layout_chat.setVisibility(View.GONE);
        } else {
            live_sdk_layout_tab.setVisibility(View.VISIBLE);

            live_sdk_view_tab_left.setBackgroundColor(Color.parseColor("#ffffff"));
            live_sdk_view_tab_right.setBackgroundColor(Color.parseColor("#ffffff"));
            live_sdk_tv_tab_left.setTextColor(Color.parseColor("#999999"));
            live_sdk_tv_tab_right.setTextColor(Color.parseColor("#999999"));

            switch (mCurrentTab) {
            case 0:
                live_sdk_view_tab_left.setBackgroundColor(getResources().getColor(R.color.top_bar_normal_bg));
                live_sdk_tv_tab_left.setTextColor(Color.parseColor("#00bbd3"));
                live_sdk_layout_chat.setVisibility(View.VISIBLE);
                live_sdk_layout_member.setVisibility(View.GONE);
                break;
            case 1:
                live_sdk_view_tab_right.setBackgroundColor(getResources().getColor(R.color.top_bar_normal_bg));
                live_sdk_tv_tab_right.setTextColor(Color.parseColor("#00bbd3"));
                live_sdk_layout_chat.setVisibility(View.GONE);
                live_sdk_layout_member.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * 用户点击表情处理
     */
    @Override
    public void onCorpusSelected(LiveChatEmoji emoji) {
        // addFace turns the emoji id and character into a SpannableString carrying the image;
        // append adds it at the end of the text, not at the cursor.
        SpannableString spannableString = LiveFaceConversionUtil.getInstace().addFace(getApplicationContext(), emoji.getId(), emoji.getCharacter());
        live_sdk_edit_message.append(spannableString);
    }

    /**
     * 用户点击删除按钮处理
     */
    @Override
    public void onCorpusDeleted() {
        // A run starting at the last '/' counts as one emoji token when the slash is at most 5
        // characters from the end. 'hi/abc' (length 6, slash at 2, 6-2=4) loses '/abc'; 'a/bcdefg'
        // (length 8, slash at 1, 7>5) loses only 'g'. Text without a slash loses its last
        // character, and empty text is left alone.
        String str = live_sdk_edit_message.getText().toString();
        if (str != null && str.length() > 0) {
            int size = str.length();
            // 判断是否是我们的表情
            int index = str.lastIndexOf("/");
            if (index != -1) {
                if (size - index > 5) {
                    live_sdk_edit_message.getText().delete(size - 1, size);
                } else {
                    live_sdk_edit_message.getText().delete(index, size);
                }
            } else {
                live_sdk_edit_message.getText().delete(size - 1, size);
            }

        }
    }

    /**
     * Shows exactly one button of each pair: the open button while that channel is closed, the
     * close button while it is open.
     */
    private void setMenuStat() {
        if (isCloseAudio) {
            live_sdk_btn_close_audio.setVisibility(View.GONE);
            live_sdk_btn_open_audio.setVisibility(View.VISIBLE);
        } else {
            live_sdk_btn_close_audio.setVisibility(View.VISIBLE);
            live_sdk_btn_open_audio.setVisibility(View.GONE);
        }
        if (isCloseVideo) {
            live_sdk_btn_close_video.setVisibility(View.GONE);
            live_sdk_btn_open_video.setVisibility(View.VISIBLE);
        } else {
            live_sdk_btn_close_video.setVisibility(View.VISIBLE);
            live_sdk_btn_open_video.setVisibility(View.GONE);
        }
    }

    /**
     * 处理用户发送的消息
     * 
     * @param message
     * @param isMine
     * @param act
     * @param ext2
     * @param nickname
     * @param toNickname
     * @param toYunvaId
     * @param yunvaId
     * @return
     */
    private LinkedList<LiveChatMessage> dealSendMessage(String message, Boolean isMine, Byte act, String ext2, String nickname, String toNickname,
            Long toYunvaId, Long yunvaId) {
        // Builds a CHAT_MSG row from the arguments and appends it under the trim rule. A vest
        // image is looked up only once case 37 has set a role and user info is present. Returns
        // the shared list itself, and the caller refreshes the adapter.
        String vestUrl = null;
        if (role != (byte) -1 && userInfo != null) {
            vestUrl = yunvaLive.getRoleUrl(role, userInfo.getSex());
        }
        LiveChatMessage chatMessage = new LiveChatMessage();
        chatMessage.setWhoMessage(LiveWhoMessage.CHAT_MSG);
        chatMessage.setAct(act); // 自定义的消息act
        chatMessage.setContext(this);
        chatMessage.setExt2(ext2); // 自定义扩展字段
        chatMessage.setIsMine(isMine);
        chatMessage.setMessage(message); // 消息
        chatMessage.setNickname(nickname); // 名称
        chatMessage.setToNickname(toNickname); // 发送到某人的名称
        chatMessage.setToYunvaId(toYunvaId); // 发送到某个人的yunvaId
        chatMessage.setYunvaId(yunvaId); // 发送者的yunvaId
        chatMessage.setVestUrl(vestUrl); // 马甲
        if (listItems != null && listItems.size() > message_max_count) {
            // 保留最近100条消息
            listItems.removeFirst();
        }
        listItems.addLast(chatMessage);
        return listItems;
    }

    /**
     * 点击礼物回调
     * 
     * @param gift
     * @param count
     */
    @Override
    public void onClickGift(GiftInfo gift, int count) {
        // Gift selection callback from LiveOnClickGiftListener: a null gift is ignored, otherwise
        // the gift and its count are forwarded to the SDK.
        if (gift != null) {
            userGiveGift(gift, count);
        }
    }

    /**
     * 赠送礼物
     * 
     * @param gift
     * @param count
     */
    private void userGiveGift(GiftInfo gift, int count) {
        // The gift and count go to the SDK with the remaining four arguments null.
        yunvaLive.userGiveGift(gift, Integer.valueOf(count), null, null, null, null);
    }

    public String getUUID() {
        // A random UUID with its hyphens removed, leaving 32 hex characters.
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replaceAll("-", "");
        uuid = uuid.trim();

        return uuid;
    }

    /**
     * 将当前用户加入在线列表
     */
    private void addCurrentUser() {
        // Builds the current user's member entry: the SDK's UserData gets the account as cp_id and
        // the avatar if one is stored, and RoomUserInfo gets the local nickname. It appends
        // without checking for an existing entry; case 40 clears the list before calling it.
        com.yunva.live.sdk.interfaces.logic.model.mic.UserData user = new com.yunva.live.sdk.interfaces.logic.model.mic.UserData();
        user.setCp_id(PreferenceUtils.getInstance().getAccount());

        UserData nickUser = BaseApplication.getNickPhotoObjHM().get(PreferenceUtils.getInstance().getAccount());
        if (nickUser != null) {
            String photo = nickUser.getAvatar();
            if (photo != null && !photo.equals("")) {
                user.setHeadUrl(photo);
            }
        }
        RoomUserInfo userInfo = new RoomUserInfo();
        userInfo.setNickname(PreferenceUtils.getInstance().getNickName());
        userInfo.setUserData(user);
        listMembers.add(userInfo);
    }

    /**
     * 隐藏浮动菜单
     */
    private Handler mShowMenuHandler = new Handler() {
        // Any message hides the floating menu. loginRoom and the video tap post message 0 with the
        // showMenuTime delay, and onClick removes it when the menu is hidden by hand.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            live_sdk_layout_menu.setVisibility(View.GONE);
        }
    };

    // 礼物数量滚动显示
    private Handler countTimeHandler = new Handler() {
        // Rolling count: msg.obj holds how much of the count is still to go, the label shows the
        // total minus that, and the message reposts itself with a smaller remainder until it
        // reaches 0 or below, when the full total is shown. For 30 the label reads 0, 2, 4, … 28
        // every 50 ms, then 30个: 15 steps, about 0.75 s.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

            case 30:
                int giftCount30 = (Integer) msg.obj;
                if (giftCount30 > 0) {
                    Message msg30 = countTimeHandler.obtainMessage(30);
                    live_sdk_tv_gif_count.setText((30 - giftCount30) + "个");
                    msg30.obj = giftCount30 - 2;
                    countTimeHandler.sendMessageDelayed(msg30, 50);
                } else {
                    live_sdk_tv_gif_count.setText("30个");
                }
                break;

            // 66 counts in steps of 2 every 30 ms: 33 steps from 0 to 64, about one second, then
            // 66个.
            case 66:
                int giftCount66 = (Integer) msg.obj;
                if (giftCount66 > 0) {
                    Message msg66 = countTimeHandler.obtainMessage(66);
                    live_sdk_tv_gif_count.setText((66 - giftCount66) + "个");
                    msg66.obj = giftCount66 - 2;
                    countTimeHandler.sendMessageDelayed(msg66, 30);
                } else {
                    live_sdk_tv_gif_count.setText("66个");
                }

                break;

            // 188 counts in steps of 5 every 10 ms: 38 steps from 0 to 185, then 188个.
            case 188:
                int giftCount188 = (Integer) msg.obj;
                if (giftCount188 > 0) {
                    Message msg188 = countTimeHandler.obtainMessage(188);
                    live_sdk_tv_gif_count.setText((188 - giftCount188) + "个");
                    msg188.obj = giftCount188 - 5;
                    countTimeHandler.sendMessageDelayed(msg188, 10);
                } else {
                    live_sdk_tv_gif_count.setText("188个");
                }

                break;

            // 520 counts in steps of 11 every 6 ms: 48 steps, the last showing 517 before the
            // final 520个.
            case 520:
                int giftCount520 = (Integer) msg.obj;
                if (giftCount520 > 0) {
                    Message msg520 = countTimeHandler.obtainMessage(520);
                    live_sdk_tv_gif_count.setText((520 - giftCount520) + "个");
                    msg520.obj = giftCount520 - 11;
                    countTimeHandler.sendMessageDelayed(msg520, 6);
                } else {
                    live_sdk_tv_gif_count.setText("520个");
                }

                break;
            }
            super.handleMessage(msg);
        }
    };
    // 录音倒计时
    private Handler dealCountTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick shows countTime and then decrements it, rescheduling in 1 s while the
            // value stays at or above 0. Starting from 60 it shows 60秒 down to 0秒, 61 ticks;
            // releasing the button removes the pending tick.
            txt_record_time.setText(countTime + "秒");
            countTime--;
            if (countTime >= 0) {
                this.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    public void dealCountTime(int giftCounts) {
        // The rolling count starts only for 30, 66, 188 and 520. The message is sent without
        // delay, but it is handled only after the current handler case returns.
        switch (giftCounts) {
        case 30:
            Message msg30 = countTimeHandler.obtainMessage(30);
            msg30.obj = 30;
            msg30.sendToTarget();
            break;
        case 66:
            Message msg66 = countTimeHandler.obtainMessage(66);
            msg66.obj = 66;
            msg66.sendToTarget();
            break;
        case 188:
            Message msg188 = countTimeHandler.obtainMessage(188);
            msg188.obj = 188;
            msg188.sendToTarget();
            break;
        case 520:
            Message msg520 = countTimeHandler.obtainMessage(520);
            msg520.obj = 520;
            msg520.sendToTarget();
            break;
        default:
            break;
        }
    }

    public void dealGiftShowTime(UserGiveGiftNotify giftNotify) {
        // Sets how long the banner stays after its slide-in: 0.5, 1.5, 2.5 or 3.5 s for 30, 66,
        // 188 and 520, each ending in case 34. Any other count ends the banner at once, with the
        // same steps as case 34 written out here.
        Integer goodsItems = giftNotify.getGoodsItems();

        switch (goodsItems) {
        case 30:
            Message msg30 = handler.obtainMessage(34);
            msg30.obj = giftNotify;
            handler.sendMessageDelayed(msg30, 500);
            break;
        case 66:
            Message msg66 = handler.obtainMessage(34);
            msg66.obj = giftNotify;
            handler.sendMessageDelayed(msg66, 1500);
            break;
        case 188:
            Message msg188 = handler.obtainMessage(34);
            msg188.obj = giftNotify;
            handler.sendMessageDelayed(msg188, 2500);
            break;
        case 520:
            Message msg520 = handler.obtainMessage(34);
            msg520.obj = giftNotify;
            handler.sendMessageDelayed(msg520, 3500);
            break;
        default:
            live_sdk_multiple_sinal.setVisibility(View.GONE);
            live_sdk_multiple_10_position.setVisibility(View.GONE);
            live_sdk_multiple_1_position.setVisibility(View.GONE);
            live_sdk_ll_gif_layout.setVisibility(View.INVISIBLE);
            LiveConstants.IS_GIFT_ANIM_ISRUNNING = false;
            if (userInfo != null && (giftNotify.getYunvaId().equals(userInfo.getYunvaId()))) {
                // 允许礼物队列继续
                RevGifQueue.isOpenQueue = true;
            }
            break;
        }
    }

    /**
     * 查询用户财富值或魅力值
     */
    public void queryOtherUserWealth(UserInfo userInfo, String type) {
        // A null user does nothing; otherwise the query is sent with the user's SDK id and the
        // medal type string.
        if (userInfo != null) {
            yunvaLive.queryOtherUserWealth(userInfo.getYunvaId(), type);
        }
    }

    /**
     * 查询用户财富值或魅力值返回处理
     * 
     * @param resp
     */
    private void dealQueryOtherUserWealth(QueryUserWealthResp resp) {
        // A WEALTH medal sets the static text colour for the user. A CHAIR_CHARM medal shows the
        // anchor bar and resets its grade end and current value, which case 10 then adds gift
        // charm to. The bar text is written only when both values are present.
        if (resp != null) {
            Medal medal = resp.getMedal();
            if (medal != null) {
                if ("WEALTH".equals(medal.getType())) { // 玩家用户
                    currentMineTextColor = medal.getColor();
                } else if ("CHAIR_CHARM".equals(medal.getType())) { // 经验条数据
                    live_sdk_rl_chair_msg.setVisibility(View.VISIBLE);
                    gradeEndValue = medal.getGradeEndValue();
                    Long gradeStartValue = medal.getGradeStartValue();
                    currentValue = medal.getCurrentValue();
                    if (gradeEndValue != null && currentValue != null) {
                        live_sdk_rank_tv_exp.setText(currentValue.intValue() + "/");
                        live_sdk_rank_tv_exp_total.setText(gradeEndValue.intValue() + "");
                    }
                }
            }
        }
    }

    public void dealShowMultiplateSignal(int continuousTimes) {

        // Only combos 1 to 99 are drawn, one image per digit taken from multipulateNumbers. 23
        // shows tens digit 2 and ones digit 3; 7 sets only the ones image and leaves the tens
        // image as it was, and case 34 hides all three when the banner ends. Values outside 1 to
        // 99 change nothing.
        if (continuousTimes > 0 && continuousTimes < 100) {
            live_sdk_multiple_sinal.setVisibility(View.VISIBLE);
            int oneNum = continuousTimes % 10;
            if (oneNum >= 0 && continuousTimes > 0) {
                live_sdk_multiple_1_position.setVisibility(View.VISIBLE);
                live_sdk_multiple_1_position.setImageResource(multipulateNumbers[oneNum]);
            }

            if (continuousTimes >= 10) {
                int tenNum = continuousTimes / 10;
                live_sdk_multiple_10_position.setVisibility(View.VISIBLE);
                live_sdk_multiple_10_position.setImageResource(multipulateNumbers[tenNum]);
            }

        }

    }

    /**
     * 处理连续送礼，按档位拆分为多条礼物消息
     */
    private void dealContinuousGift(UserGiveGiftNotify userGiveGiftNotify) {

        // Expands a bulk gift into several chat rows with a growing count, one loop per recognised
        // total, and other totals add nothing. Each loop appends its rows under the trim rule and
        // then refreshes the list once.
        if (userGiveGiftNotify.getGoodsItems() != null) {
            Integer goodsCounts = userGiveGiftNotify.getGoodsItems();
            String goodsName = userGiveGiftNotify.getGoodsName();
            String nickname = userGiveGiftNotify.getNickname();
            String chatPicUrl = userGiveGiftNotify.getChatPicUrl();
            if (goodsCounts.equals(LiveConstants.CONTINUOUS_SHOW_GIFT_30)) {
                // With a bound of 30 the loop adds six rows with counts 5, 10, 15, 20, 25 and 30.
                for (int index = 5; index <= LiveConstants.CONTINUOUS_SHOW_GIFT_30; index = index + 5) {
                    LiveChatMessage chatMessage = new LiveChatMessage();
                    chatMessage.setGifCount(index);
                    chatMessage.setGifNickName(nickname);
                    chatMessage.setGiveGifUrl(chatPicUrl);
                    chatMessage.setWhoMessage(LiveWhoMessage.GIF_MSG);
                    if (listItems != null && listItems.size() > message_max_count) {
                        // 保留最近100条消息
                        listItems.removeFirst();
                    }
                    listItems.addLast(chatMessage);
                }
                chatMessageAdapter.notifyDataSetChanged();
                live_sdk_list_chat_message.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL); // 始终定位到最后行
                return;
            }

            if (goodsCounts.equals(LiveConstants.CONTINUOUS_SHOW_GIFT_66)) {
                // With a bound of 66 the rows are 6, 16, 26, 36, 46, 56 and 66: seven rows.
                for (int index = 6; index <= LiveConstants.CONTINUOUS_SHOW_GIFT_66; index = index + 10) {
                    LiveChatMessage chatMessage = new LiveChatMessage();
                    chatMessage.setGifCount(index);
                    chatMessage.setGifNickName(nickname);
                    chatMessage.setGiveGifUrl(chatPicUrl);
                    chatMessage.setWhoMessage(LiveWhoMessage.GIF_MSG);
                    if (listItems != null && listItems.size() > message_max_count) {
                        // 保留最近100条消息
                        listItems.removeFirst();
                    }
                    listItems.addLast(chatMessage);
                }
                chatMessageAdapter.notifyDataSetChanged();
                live_sdk_list_chat_message.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL); // 始终定位到最后行
                return;
            }

            if (goodsCounts.equals(LiveConstants.CONTINUOUS_SHOW_GIFT_188)) {
                // With a bound of 188 the rows are 8, 18, … 188: nineteen rows.
                for (int index = 8; index <= LiveConstants.CONTINUOUS_SHOW_GIFT_188; index = index + 10) {
                    LiveChatMessage chatMessage = new LiveChatMessage();
                    chatMessage.setGifCount(index);
                    chatMessage.setGifNickName(nickname);
                    chatMessage.setGiveGifUrl(chatPicUrl);
                    chatMessage.setWhoMessage(LiveWhoMessage.GIF_MSG);
                    if (listItems != null && listItems.size() > message_max_count) {
                        // 保留最近100条消息
                        listItems.removeFirst();
                    }
                    listItems.addLast(chatMessage);
                }
                chatMessageAdapter.notifyDataSetChanged();
                live_sdk_list_chat_message.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL); // 始终定位到最后行

                return;

            }
            if (goodsCounts.equals(LiveConstants.CONTINUOUS_SHOW_GIFT_520)) {
                // With a bound of 520 the rows are 20, 40, … 520: twenty-six rows. Since trimming
                // happens per row, a burst this size can push out up to 26 older messages.
                for (int index = 20; index <= LiveConstants.CONTINUOUS_SHOW_GIFT_520; index = index + 20) {
                    LiveChatMessage chatMessage = new LiveChatMessage();
                    chatMessage.setGifCount(index);
                    chatMessage.setGifNickName(nickname);
                    chatMessage.setGiveGifUrl(chatPicUrl);
                    chatMessage.setWhoMessage(LiveWhoMessage.GIF_MSG);
                    if (listItems != null && listItems.size() > message_max_count) {
                        // 保留最近100条消息
                        listItems.removeFirst();
                    }
                    listItems.addLast(chatMessage);
                }
                chatMessageAdapter.notifyDataSetChanged();
                live_sdk_list_chat_message.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL); // 始终定位到最后行
                return;
            }
        }
    }

    /**
     * 处理收到的房间聊天消息
     * 
     * @param roomMessageNotify
     * @param isMine
     * @return
     */
    private List<LiveChatMessage> dealReceieRoomMessage(RoomMessageNotify roomMessageNotify, Boolean isMine) {
        // Copies the notify into a CHAT_MSG row, including the message type, rich URL and voice
        // duration used by voice notes; the vest image is looked up only when neither role nor sex
        // is -1. Case 9 uses it for received messages and case 18 for the local echo of an
        // uploaded voice note.
        Byte act = roomMessageNotify.getAct();
        String ext2 = roomMessageNotify.getExt2();
        String message = roomMessageNotify.getMessage();
        String nickname = roomMessageNotify.getNickname();
        Long toYunvaId = roomMessageNotify.getToYunvaId();
        String toNickname = roomMessageNotify.getToNickname();
        Long yunvaId = roomMessageNotify.getYunvaId();
        String msgContentColor = roomMessageNotify.getMsgContentColor();
        byte sex = roomMessageNotify.getSex();
        byte cRole = roomMessageNotify.getRole();
        String chatVestUrl = null;
        if (cRole != -1 && sex != -1) {
            chatVestUrl = yunvaLive.getRoleUrl(cRole, sex);
        }

        LiveChatMessage chatMessage = new LiveChatMessage();
        chatMessage.setWhoMessage(LiveWhoMessage.CHAT_MSG);
        chatMessage.setAct(act); // 自定义的消息act
        chatMessage.setContext(this);
        chatMessage.setExt2(ext2); // 自定义扩展字段
        chatMessage.setIsMine(isMine);
        chatMessage.setMessage(message); // 消息
        chatMessage.setNickname(nickname); // 名称
        chatMessage.setToNickname(toNickname); // 发送到某人的名称
        chatMessage.setToYunvaId(toYunvaId); // 发送到某个人的yunvaId
        chatMessage.setYunvaId(yunvaId); // 发送者的yunvaId
        chatMessage.setMessageType(roomMessageNotify.getMessageType());
        chatMessage.setRichUrl(roomMessageNotify.getRichUrl());
        chatMessage.setVoiceDuration(roomMessageNotify.getVoiceDuration());

        chatMessage.setMsgContentColor(msgContentColor);
        chatMessage.setVestUrl(chatVestUrl); // 马甲
        if (listItems != null && listItems.size() > message_max_count) {
            // 保留最近100条消息
            listItems.removeFirst();
        }
        listItems.addLast(chatMessage);
        return listItems;
    }

    /**
     * 处理用户进入房间或退出房间的房间系统消息
     * 
     * @param nickName
     * @param tag
     *            true（进入房间）false（退出房间）
     */
    private void dealRoomMessageUserLoginOrOut(String nickName, boolean tag) {
        // Adds a SYSTEM_MSG row reading 'nick进入了房间' or 'nick离开了房间'; the callers in cases 41 and 42
        // refresh the adapter themselves.
        LiveChatMessage chatMessage = new LiveChatMessage();

        if (tag) {
            chatMessage.setSystemNoticeMsg(nickName + "进入了房间");
        } else {
            chatMessage.setSystemNoticeMsg(nickName + "离开了房间");
        }
        chatMessage.setNickname("系统消息");
        chatMessage.setWhoMessage(LiveWhoMessage.SYSTEM_MSG);
        if (listItems != null && listItems.size() > message_max_count) {
            // 保留最近100条消息
            listItems.removeFirst();
        }
        listItems.addLast(chatMessage);
    }

    private String getVoiceDurationString(int time) {
        // Milliseconds are cut to whole seconds. Over 60 s gives minutes'seconds", e.g. 75 000 ms
        // gives 1'15"; exactly 60 s gives 60"; less gives seconds only, e.g. 8 500 ms gives 8".
        int timeSecond = time / 1000;
        String voiceTimeStr = "";
        if (timeSecond > 60) { // 大于一分钟.
            voiceTimeStr = (timeSecond / 60 % 60) + "'" + timeSecond % 60 + "\"";
        } else if (timeSecond == 60) {// 等于1分钟.
            voiceTimeStr = "60\"";
        } else if (timeSecond / 3600 == 0 && (timeSecond / 60 % 60 == 0)) { // 小于1分钟.
            voiceTimeStr = timeSecond % 60 + "\"";
        }
        return voiceTimeStr;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves fullscreen and returns false without calling the superclass, so that
        // press only restores the portrait layout. Otherwise an expanded chat history is
        // collapsed, and the key still reaches the superclass for the default Back handling.
        boolean r = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreenVideo) { // 是否全屏
                isFullscreenVideo = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
                refreshTabUI();
                live_sdk_btn_max_video.setVisibility(View.VISIBLE);
                live_sdk_btn_min_video.setVisibility(View.GONE);
                live_sdk_list_chat_message.setVisibility(View.VISIBLE);
                // 显示最下面菜单
                live_sdk_layout_bottom.setVisibility(View.VISIBLE);
                // 恢复画布size.
                live_sdk_layout_video.getLayoutParams().width = iStrWidth;
                live_sdk_layout_video.getLayoutParams().height = iStrHeigth;
                live_sdk_layout_video.invalidate();

                live_sdk_surface_view.getLayoutParams().width = iStrWidth;
                live_sdk_surface_view.getLayoutParams().height = iStrHeigth;
                live_sdk_surface_view.invalidate();

                return r;
            }
            if (isOpenHistory) { // 打开历史记录
                isOpenHistory = false;
                // 返回历史列表半屏幕
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.live_sdk_layout_bottom);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.live_sdk_relayout_video);
                layoutParams.setMargins(3, 3, 3, 3);
                live_sdk_list_chat_message.setLayoutParams(layoutParams);
                live_sdk_list_chat_message.invalidate();
            }

        }
        r = super.onKeyDown(keyCode, event);
        return r;
    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px
     */
    public int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 170 dp at density 2.75 is 467.5,
        // plus 0.5 gives 468.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
