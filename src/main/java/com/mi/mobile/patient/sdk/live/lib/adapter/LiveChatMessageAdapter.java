/*
 * Renders a live room's chat list, one row per LiveChatMessage, for system notices, text or voice
 * chat, gift messages and car-gift messages. getView inflates a fresh row, shows or hides its
 * areas by message kind, and loads each icon from a local file whose path comes from the icon's
 * URL. When that file is missing, a background download starts; on success the handler calls
 * notifyDataSetChanged so the next render can decode the saved file. Per-kind counters and a
 * shared set of in-flight paths limit those downloads. Voice rows share one player and one
 * animation, playing a cached AMR file or downloading it first.
 */
package com.mi.mobile.patient.sdk.live.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mi.mobile.patient.R;
import com.mi.mobile.patient.sdk.live.lib.constants.DemoConstants;
import com.mi.mobile.patient.sdk.live.lib.constants.LiveWhoMessage;
import com.mi.mobile.patient.sdk.live.lib.http.download.LiveFileDownloadThread;
import com.mi.mobile.patient.sdk.live.lib.listener.LiveOnDownloadListener;
import com.mi.mobile.patient.sdk.live.lib.model.LiveChatMessage;
import com.mi.mobile.patient.sdk.live.lib.utils.LiveFileUtil;
import com.yunva.live.sdk.interfaces.util.StringUtils;
import com.yunva.live.sdk.media.voice.AudioAmrFilePlayService;
import com.yunva.live.sdk.media.voice.VoicePlayCompletionListener;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class LiveChatMessageAdapter extends BaseAdapter {

    protected final String TAG = LiveChatMessageAdapter.class.getSimpleName();
    /**
     * 正在下载的线程数
     */
    private int threadNum = 0;
    /**
     * In-flight car-icon downloads, raised before a download starts and lowered in its finish
     * callback; caps concurrency the same way as threadNum.
     */
    private int carThreaNum = 0;
    /**
     * In-flight vest-icon downloads for CHAT_MSG rows, counted the same way as the other two
     * counters.
     */
    private int vestThreadNum = 0;
    /** File paths whose icon download is started and not yet finished. */
    private final Set<String> mDownloadingPaths = Collections.synchronizedSet(new HashSet<String>());
    /**
     * 消息列表
     */
    private LinkedList<LiveChatMessage> listItems;
    /**
     * Inflater built once from the constructor's context and reused by every getView call.
     */
    private LayoutInflater listContainer;

    /**
     * 动画图片
     */
    public AnimationDrawable drawable;
    /**
     * One animation shared by every voice row: starting it on one row's button also moves the
     * frames of any other view that holds this same drawable.
     */
    private AnimationDrawable drawable_left;

    /**
     * 语音播放对象
     */
    private AudioAmrFilePlayService audioAmrFilePlayService = new AudioAmrFilePlayService();

    private Context context;
    private int blue;

    /**
     * The list is held by reference, so the owner edits it directly and then calls
     * notifyDataSetChanged; getCount and getItem read it live.
     */
    public LiveChatMessageAdapter(Context context, LinkedList<LiveChatMessage> listItems) {
        blue = context.getResources().getColor(R.color.live_sdk_blue);
        // Loaded once and cast, so the resource must be an animation-list; MyOnClick attaches this
        // single instance to whichever voice button is clicked.
        drawable_left = (AnimationDrawable) context.getResources().getDrawable(R.drawable.live_sdk_voice_play_left);

        this.context = context;
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
    }

    public int getCount() {
        return listItems.size();
    }

    public Object getItem(int position) {
        return listItems.get(position);
    }

    public long getItemId(int position) {
        // The id is the position itself, so ids move whenever items are inserted or removed ahead
        // of a row.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is never reused: every call inflates and looks up a new row, so no text,
        // image or listener from another message can leak into this one.
        View view = listContainer.inflate(R.layout.live_sdk_chat_message_list_item, null);
        // 获得item中各个view
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.live_sdk_relative_content_left = (RelativeLayout) view
                .findViewById(R.id.live_sdk_relative_content_left);
        viewHolder.live_sdk_txt_nickname_left = (TextView) view
                .findViewById(R.id.live_sdk_txt_nickname_left);
        viewHolder.live_sdk_txt_message_left = (TextView) view
                .findViewById(R.id.live_sdk_txt_message_left);
        viewHolder.live_sdk_iv_picture_left = (ImageView) view
                .findViewById(R.id.live_sdk_iv_picture_left);
        viewHolder.live_sdk_btn_voice_left = (TextView) view
                .findViewById(R.id.live_sdk_btn_voice_left);
        viewHolder.live_sdk_tv_gif_count = (TextView) view.findViewById(R.id.live_sdk_tv_gif_count);
        viewHolder.live_sdk_iv_gif_icon = (ImageView) view.findViewById(R.id.live_sdk_iv_gif_icon);
        viewHolder.live_sdk_gift_tv_nickname = (TextView) view
                .findViewById(R.id.live_sdk_gift_tv_nickname);
        viewHolder.live_sdk_rl_show_gif_message = (RelativeLayout) view
                .findViewById(R.id.live_sdk_rl_show_gif_message);
        viewHolder.live_sdk_rl_show_car_gift_show = (RelativeLayout) view
                .findViewById(R.id.live_sdk_rl_show_car_gift_show);
        viewHolder.live_sdk_tv_show_car_gift_nickname = (TextView) view
                .findViewById(R.id.live_sdk_tv_show_car_gift_nickname);
        viewHolder.live_sdk_iv_car_gift_icon = (ImageView) view
                .findViewById(R.id.live_sdk_iv_car_gift_icon);
        viewHolder.live_sdk_tv_show_car_gift_car_name = (TextView) view
                .findViewById(R.id.live_sdk_tv_show_car_gift_car_name);
        viewHolder.live_sdk_iv_vest = (ImageView) view.findViewById(R.id.live_sdk_iv_vest);
        // 设置控件集到view
        view.setTag(viewHolder);
        // Hides both gift containers first; each case below then shows only the area it needs.
        viewHolder.clear();
        final LiveChatMessage bean = listItems.get(position);
        switch (bean.getWhoMessage()) {
        // System notices are drawn in green and show no vest icon.
        case SYSTEM_MSG:

            viewHolder.live_sdk_rl_show_car_gift_show.setVisibility(View.GONE);
            viewHolder.live_sdk_rl_show_gif_message.setVisibility(View.GONE);
            viewHolder.live_sdk_iv_picture_left.setVisibility(View.GONE);
            viewHolder.live_sdk_btn_voice_left.setVisibility(View.GONE);
            viewHolder.live_sdk_txt_nickname_left.setVisibility(View.VISIBLE);
            viewHolder.live_sdk_txt_message_left.setVisibility(View.VISIBLE);
            viewHolder.live_sdk_txt_message_left.setTextColor(Color.GREEN);
            viewHolder.live_sdk_txt_nickname_left.setTextColor(Color.GREEN);
            viewHolder.live_sdk_iv_vest.setVisibility(View.GONE);
            String strNotice = bean.getSystemNoticeMsg();
            String strNick = bean.getNickname();
            viewHolder.live_sdk_txt_message_left.setText(strNotice);
            // A blank or null nickname leaves the nickname view with its layout text, so no lone
            // ":" appears.
            if (strNick != null && strNick.trim().length() > 0) {
                viewHolder.live_sdk_txt_nickname_left.setText(strNick + ":" );
            }
            break;
        case CHAT_MSG:
            viewHolder.live_sdk_rl_show_car_gift_show.setVisibility(View.GONE);
            viewHolder.live_sdk_rl_show_gif_message.setVisibility(View.GONE);
            viewHolder.live_sdk_iv_picture_left.setVisibility(View.GONE);
            viewHolder.live_sdk_iv_vest.setVisibility(View.GONE);
            // messageType 0 is plain text and 1 is voice; any other value keeps the layout's own
            // visibility for the voice button and message text.
            if (bean.getMessageType() == 0) {
                viewHolder.live_sdk_btn_voice_left.setVisibility(View.GONE);
                //只展示文本留言
                viewHolder.live_sdk_iv_picture_left.setVisibility(View.GONE);
                viewHolder.live_sdk_txt_nickname_left.setVisibility(View.VISIBLE);
                viewHolder.live_sdk_txt_message_left.setVisibility(View.VISIBLE);
                String nickname = bean.getNickname();
                if (nickname != null && nickname.trim().length() > 0) {
                    viewHolder.live_sdk_txt_nickname_left.setText(nickname + ":");
                }
                viewHolder.live_sdk_txt_message_left.setText(bean.getMessage());

            } else if (bean.getMessageType() == 1) {
                viewHolder.live_sdk_btn_voice_left.setVisibility(View.VISIBLE);
                viewHolder.live_sdk_txt_nickname_left.setVisibility(View.VISIBLE);
                viewHolder.live_sdk_iv_picture_left.setVisibility(View.GONE);
                viewHolder.live_sdk_txt_message_left.setVisibility(View.GONE);
                String nickname = bean.getNickname();
                if (nickname != null && nickname.trim().length() > 0) {
                    viewHolder.live_sdk_txt_nickname_left.setText(nickname + ":");
                }
                String voiceUrl = bean.getRichUrl();
                // With no voice URL the button stays visible but has no listener and no duration
                // text.
                if (voiceUrl != null && voiceUrl.trim().length() > 0) {
                    viewHolder.live_sdk_btn_voice_left.setOnClickListener(new MyOnClick(viewHolder, voiceUrl));
                    viewHolder.live_sdk_btn_voice_left.setText(bean.getVoiceDuration());
                }
            }
            // Only chat rows show the vest icon, and only once its file has been cached locally.
            String vestUrl = bean.getVestUrl();
            if (StringUtils.isNotEmpty(vestUrl)) {
                //挡级图标在本地是否存在
                Bitmap iconBitmap1 = null;
                // Cache path is DemoConstants.path plus the file name LiveFileUtil derives from
                // the URL, so the same URL always maps to the same file and the download below
                // writes exactly where this decode reads.
                String vestIconName = DemoConstants.path + File.separator + LiveFileUtil.getNewFileNameByUrl(vestUrl);
                try {
                    // decodeFile returns null rather than throwing when the file is missing or
                    // unreadable, and that null is what triggers the download below.
                    iconBitmap1 = BitmapFactory.decodeFile(vestIconName);
                } catch (Exception exception) {
                    Log.e(TAG, "iconBitmap" + exception.getStackTrace().toString());
                }
                // The set add comes last so the path is recorded only when every other check has
                // passed; add returns false when the path is already in flight, which stops rapid
                // redraws from starting duplicate downloads. The check is <= 3, so starts are
                // allowed at counts 0 through 3 and up to four downloads can run: at 3 it passes
                // and the count becomes 4, at 4 it fails.
                if (iconBitmap1 == null && StringUtils.isNotEmpty(vestIconName) && vestThreadNum <= 3 && mDownloadingPaths.add(vestIconName)) {
                    vestThreadNum++;
                    new LiveFileDownloadThread("1", vestUrl, vestIconName, new LiveOnDownloadListener() {

                        @Override
                        public void onDownloadProgress(String id, int totalSize, int downProgress, int errorCode) {

                        }

                        @Override
                        public void onDownloadFinished(int code, String id, String fileName, int errorCode) {
                            switch (code) {
                            case 1: {
                                // Code 1 means success; the message carries no data and only makes
                                // the handler redraw the list, so this row decodes the new file on
                                // its next getView.
                                Log.d(TAG, "礼物icon下载成功：" + fileName);
                                vestThreadNum--;
                                Message msg = handler.obtainMessage();
                                msg.sendToTarget();
                                break;
                            }
                            default: {
                                vestThreadNum--;
                                Log.d(TAG, "礼物icon下载失败：" + fileName);
                                // On any other code the file at that path is deleted, so a partial
                                // download is not decoded later; the next render finds it missing
                                // and may retry.
                                LiveFileUtil.deleteDownloadFile(fileName);
                                break;
                            }
                            }
                            // Runs after both outcomes, freeing the path so a later getView can
                            // start it again if the file is still absent.
                            mDownloadingPaths.remove(fileName);
                        }
                    }, 0).start();
                }
                if (iconBitmap1 != null) {
                    viewHolder.live_sdk_iv_vest.setImageBitmap(iconBitmap1);
                    // The vest view stays hidden until a decoded bitmap exists, so a row first
                    // drawn before the download ends shows it only after the handler redraw.
                    viewHolder.live_sdk_iv_vest.setVisibility(View.VISIBLE);
                }
            }
            break;
        // Gift rows replace the nickname and message texts with the gift area: sender, icon and
        // count.
        case GIF_MSG:
            viewHolder.live_sdk_rl_show_car_gift_show.setVisibility(View.GONE);
            viewHolder.live_sdk_rl_show_gif_message.setVisibility(View.VISIBLE);
            viewHolder.live_sdk_iv_picture_left.setVisibility(View.GONE);
            viewHolder.live_sdk_btn_voice_left.setVisibility(View.GONE);
            viewHolder.live_sdk_txt_nickname_left.setVisibility(View.GONE);
            viewHolder.live_sdk_txt_message_left.setVisibility(View.GONE);
            viewHolder.live_sdk_iv_vest.setVisibility(View.GONE);
            Integer gifCount = bean.getGifCount();// 礼物数量
            String gifNickName = bean.getGifNickName();// 送礼
            String giveGifUrl = bean.getGiveGifUrl();// gif图片资源地址
            if (StringUtils.isNotEmpty(giveGifUrl)) {
                //礼物icon是否在本地是否存在
                Bitmap iconBitmap = null;
                String iconName = DemoConstants.path + File.separator + LiveFileUtil.getNewFileNameByUrl(giveGifUrl);
                try {
                    iconBitmap = BitmapFactory.decodeFile(iconName);
                } catch (Exception exception) {
                    Log.e(TAG, "iconBitmap" + exception.getStackTrace().toString());
                }
                // Same cache-then-download flow as the vest icon, with threadNum as its own cap of
                // up to four downloads and the same shared in-flight set.
                if (iconBitmap == null && StringUtils.isNotEmpty(iconName) && threadNum <= 3 && mDownloadingPaths.add(iconName)) {
                    threadNum++;
                    new LiveFileDownloadThread("1", giveGifUrl, iconName, new LiveOnDownloadListener() {

                        @Override
                        public void onDownloadProgress(String id, int totalSize, int downProgress, int errorCode) {

                        }

                        @Override
                        public void onDownloadFinished(int code, String id, String fileName, int errorCode) {
                            switch (code) {
                            case 1: {
                                Log.d(TAG, "礼物icon下载成功：" + fileName);
                                threadNum--;
                                Message msg = handler.obtainMessage();
                                msg.sendToTarget();
                                break;
                            }
                            default: {
                                threadNum--;
                                Log.d(TAG, "礼物icon下载失败：" + fileName);
                                LiveFileUtil.deleteDownloadFile(fileName);
                                break;
                            }
                            }
                            mDownloadingPaths.remove(fileName);
                        }
                    }, 0).start();
                }
                // Until the download succeeds the icon view keeps its layout image.
                if (iconBitmap != null) {
                    viewHolder.live_sdk_iv_gif_icon.setImageBitmap(iconBitmap);
                }
            }
            if (StringUtils.isNotEmpty(gifNickName)) {
                viewHolder.live_sdk_gift_tv_nickname.setText(gifNickName + "送");
            }
            // Count shows in red only when positive, so 5 renders as "5个"; zero or less leaves the
            // layout text.
            if (gifCount > 0) {
                viewHolder.live_sdk_tv_gif_count.setTextColor(Color.RED);
                viewHolder.live_sdk_tv_gif_count.setText(gifCount + "个");
            }
            break;
        // Car-gift rows show only the car area, with the car icon, the sender and the car name.
        case CAR_GIFT:// 座驾礼物
            viewHolder.live_sdk_rl_show_car_gift_show.setVisibility(View.VISIBLE);
            viewHolder.live_sdk_rl_show_gif_message.setVisibility(View.GONE);
            viewHolder.live_sdk_iv_picture_left.setVisibility(View.GONE);
            viewHolder.live_sdk_btn_voice_left.setVisibility(View.GONE);
            viewHolder.live_sdk_txt_nickname_left.setVisibility(View.GONE);
            viewHolder.live_sdk_txt_message_left.setVisibility(View.GONE);
            viewHolder.live_sdk_iv_vest.setVisibility(View.GONE);
            String iconUrl = bean.getCarIconUrl();
            String nickName = bean.getNickname();
            String carName = bean.getCarName();
            if (StringUtils.isNotEmpty(iconUrl)) {
                // 礼物icon是否在本地是否存在
                Bitmap iconBitmap = null;
                String iconName = DemoConstants.path + File.separator + LiveFileUtil.getNewFileNameByUrl(iconUrl);
                try {
                    iconBitmap = BitmapFactory.decodeFile(iconName);
                } catch (Exception exception) {
                    Log.e(TAG, "iconBitmap" + exception.getStackTrace().toString());
                }
                // Same download pattern as the gift icon, counted by carThreaNum; a URL used for
                // both a gift and a car icon maps to one path, and the shared set lets only one of
                // them download it.
                if (iconBitmap == null && StringUtils.isNotEmpty(iconName) && carThreaNum <= 3 && mDownloadingPaths.add(iconName)) {
                    carThreaNum++;
                    new LiveFileDownloadThread("1", iconUrl, iconName, new LiveOnDownloadListener() {

                        @Override
                        public void onDownloadProgress(String id, int totalSize, int downProgress, int errorCode) {

                        }

                        @Override
                        public void onDownloadFinished(int code, String id, String fileName, int errorCode) {
                            switch (code) {
                            case 1: {
                                Log.d(TAG, "礼物icon下载成功：" + fileName);
                                carThreaNum--;
                                Message msg = handler.obtainMessage();
                                msg.sendToTarget();
                                break;
                            }
                            default: {
                                carThreaNum--;
                                Log.d(TAG, "礼物icon下载失败：" + fileName);
                                LiveFileUtil.deleteDownloadFile(fileName);
                                break;
                            }
                            }
                            mDownloadingPaths.remove(fileName);
                        }
                    }, 0).start();
                }
                if (iconBitmap != null) {
                    viewHolder.live_sdk_iv_car_gift_icon.setImageBitmap(iconBitmap);
                }
            }
            // Texts are filled only when both nickname and car name are present, so a half-filled
            // line never appears.
            if (StringUtils.isNotEmpty(nickName) && StringUtils.isNotEmpty(carName)) {
                viewHolder.live_sdk_tv_show_car_gift_nickname.setText(nickName);
                viewHolder.live_sdk_tv_show_car_gift_car_name.setText(carName);
            }
            break;
        default:
            break;
        }

        return view;
    }

    /**
     * Click handler for a voice button; it keeps the row's holder so the animation and icon land
     * on the button that was clicked.
     */
    public class MyOnClick implements View.OnClickListener {
        private String voiceUrl;
        private ViewHolder viewHolder;

        public MyOnClick(ViewHolder viewHolder, String record) {
            this.viewHolder = viewHolder;
            this.voiceUrl = record;
        }

        @Override
        public void onClick(View v) {
            // The player is shared by all rows, so a click on any voice button while something
            // plays stops that playback instead of starting this one.
            if (!audioAmrFilePlayService.isPlaying()) {
                // A null URL passes this check and goes on to the path building below; only a
                // non-null blank URL returns here.
                if (voiceUrl != null && voiceUrl.trim().length() == 0) {
                    return;
                }
                // Animation starts before the file is checked, so it also runs during a download.
                viewHolder.live_sdk_btn_voice_left.setCompoundDrawablesWithIntrinsicBounds(drawable_left, null, null,
                        null);
                if (!drawable_left.isRunning()) {
                    drawable_left.start();
                }
                // Voice files live under DemoConstants.voice_path with ".amr" added to the name
                // derived from the URL, so a second click finds the first click's download.
                String fileName = DemoConstants.voice_path + File.separator + LiveFileUtil.getNewFileNameByUrl(voiceUrl)
                        + ".amr";
                File fileTemp = new File(fileName);
                if (fileTemp.exists()) {
                    audioAmrFilePlayService.playAudio(fileName, new VoicePlayCompletionListener() {
                        @Override
                        public void playCompletion() {
                            // Completion restores the static wave icon only if the shared
                            // animation is still running.
                            if (drawable_left.isRunning()) {
                                drawable_left.stop();
                                viewHolder.live_sdk_btn_voice_left.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.live_sdk_sound_wave, 0, 0, 0);
                            }
                        }
                    });
                } else {
                    // No in-flight guard here, so repeated clicks before the first download ends
                    // each start their own download to the same path.
                    new LiveFileDownloadThread("1", voiceUrl, fileName, new LiveOnDownloadListener() {

                        @Override
                        public void onDownloadProgress(String id, int totalSize, int downProgress, int errorCode) {

                        }

                        @Override
                        public void onDownloadFinished(int code, String id, String fileName, int errorCode) {
                            switch (code) {
                            case 1: {
                                Log.d(TAG, "语音留言下载成功：" + fileName);
                                // On success playback starts straight away with the same
                                // completion handling as a cached file.
                                audioAmrFilePlayService.playAudio(fileName, new VoicePlayCompletionListener() {
                                    @Override
                                    public void playCompletion() {
                                        if (drawable_left.isRunning()) {
                                            drawable_left.stop();
                                            viewHolder.live_sdk_btn_voice_left.setCompoundDrawablesWithIntrinsicBounds(
                                                    R.drawable.live_sdk_sound_wave, 0, 0, 0);
                                        }
                                    }
                                });
                                break;
                            }
                            default: {
                                Log.d(TAG, "语音留言下载失败：" + fileName);
                                // On failure the partial file is deleted and the animation
                                // stopped, but the animated drawable stays on the button.
                                LiveFileUtil.deleteDownloadFile(fileName);
                                if (drawable_left.isRunning()) {
                                    drawable_left.stop();
                                }
                                break;
                            }
                            }
                        }
                    }, 0).start();
                }
            } else {
                // Stops the current audio; the animation is left for the completion callback to
                // stop, if the player calls it on stop.
                audioAmrFilePlayService.stopAudio();
            }
        }
    }

    /**
     * Holds the looked-up views for one row; getView fills a new one on every call and reads it
     * back from nowhere else.
     */
    private class ViewHolder {
        public TextView live_sdk_txt_nickname_left;
        public TextView live_sdk_txt_message_left;
        //挡级图标
        public ImageView live_sdk_iv_vest;
        public TextView live_sdk_gift_tv_nickname;
        public TextView live_sdk_tv_gif_count;
        // 礼物icon
        public ImageView live_sdk_iv_gif_icon;
        //礼物相关的
        public RelativeLayout live_sdk_rl_show_gif_message;
        //用户消息区域
        public RelativeLayout live_sdk_relative_content_left;

        // 礼物icon
        public ImageView live_sdk_iv_car_gift_icon;
        public TextView live_sdk_tv_show_car_gift_nickname;
        // car name
        public TextView live_sdk_tv_show_car_gift_car_name;
        // 座驾相关
        public RelativeLayout live_sdk_rl_show_car_gift_show;
        public TextView live_sdk_btn_voice_left;
        public ImageView live_sdk_iv_picture_left;

        /**
         * Hides only the two gift containers; every other view keeps its layout default until a
         * case in getView sets it.
         */
        public void clear() {
            live_sdk_rl_show_car_gift_show.setVisibility(View.GONE);
            live_sdk_rl_show_gif_message.setVisibility(View.GONE);
        }

    }

    /**
     * Created while the adapter is constructed, so it is bound to that thread's looper and
     * handleMessage runs there; it ignores the message content and redraws the whole list after
     * each successful icon download.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LiveChatMessageAdapter.this.notifyDataSetChanged();
        }
    };

}
