// Stand-in for the Yunva live SDK: the live room service, kept in memory (one local user, no media server).
// Every answer reaches the LvieRespondListener on the main looper, later, as the real SDK's network answers would.
package com.yunva.live.sdk;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.yunva.live.sdk.gift.protocol.GiftInfo;
import com.yunva.live.sdk.interfaces.logic.model.MatInfo;
import com.yunva.live.sdk.interfaces.logic.model.Medal;
import com.yunva.live.sdk.interfaces.logic.model.QueryUserWealthBillboardResp;
import com.yunva.live.sdk.interfaces.logic.model.QueryUserWealthResp;
import com.yunva.live.sdk.interfaces.logic.model.RoomMessageNotify;
import com.yunva.live.sdk.interfaces.logic.model.SetUserMatResp;
import com.yunva.live.sdk.interfaces.logic.model.ShowComeCarNotify;
import com.yunva.live.sdk.interfaces.logic.model.UserGiveGiftNotify;
import com.yunva.live.sdk.interfaces.logic.model.UserGiveGiftResp;
import com.yunva.live.sdk.interfaces.logic.model.UserInfo;
import com.yunva.live.sdk.interfaces.logic.model.UserWealthBillboard;
import com.yunva.live.sdk.interfaces.logic.model.mic.RobWheatResp;
import com.yunva.live.sdk.interfaces.logic.model.mic.WheatInfo;
import com.yunva.live.sdk.interfaces.logic.model.mic.WheatListNotify;
import com.yunva.live.sdk.interfaces.logic.model.zline.OpenLineMicResp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YunvaLive {
    /** The room messages sent, "room nick: text" each, as the live service received them. */
    public static final java.util.List<String> ROOM_TEXTS = new java.util.ArrayList<String>();

    private static Application sApplication;
    private static String sAppId;
    private static YunvaLive sInstance;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private LvieRespondListener mListener;
    private final String mAppId;
    private final boolean mIsTest;
    private Long mYunvaId, mRoomId, mLastGiftId;
    private String mNickname, mHeadUrl, mCpId;
    private byte mAvType, mUsourceType;
    private boolean mScreenOffClose, mMicOpen;
    private Surface mSurface;
    private int mCombo;
    private final List<GiftInfo> mGifts = new ArrayList<GiftInfo>(), mCarGifts = new ArrayList<GiftInfo>();
    private final List<MatInfo> mMats = new ArrayList<MatInfo>();
    private final List<WheatInfo> mWheat = new ArrayList<WheatInfo>();
    private final Map<Long, Long> mWealth = new HashMap<Long, Long>();
    private final Map<Long, String> mNames = new HashMap<Long, String>();

    private YunvaLive(String appId, LvieRespondListener listener, boolean isTest) {
        mAppId = appId;
        mListener = listener;
        mIsTest = isTest;
    }

    public static void initApplicationOnCreate(Application application, String appId) {
        sApplication = application;
        sAppId = appId;
    }

    public static YunvaLive getInstance() {
        return sInstance;
    }

    /** Starts a new session (an older one is destroyed) and reports initComplete. */
    public static YunvaLive getInstance(Activity activity, String appId, int screenWidth, int screenHeight,
            LvieRespondListener listener, boolean flag, boolean isTest) {
        if (sInstance != null) {
            sInstance.onDestroy();
        }
        final YunvaLive live = new YunvaLive(appId, listener, isTest);
        sInstance = live;
        live.report(() -> live.mListener.initComplete());
        return live;
    }

    public void onDestroy() {
        mListener = null;
        mRoomId = null;
        if (sInstance == this) {
            sInstance = null;
        }
    }

    private void report(final Runnable callback) {
        mMain.post(() -> {
            if (mListener != null) {
                callback.run();
            }
        });
    }

    /** Binds the app's user: JSON with "uid" (the Yunva id when numeric) and "nickname". */
    public void binding(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String uid = obj.getString("uid");
            mYunvaId = uid.matches("\\d{1,18}") ? Long.valueOf(uid) : Long.valueOf(uid.hashCode() & 0x7fffffffL);
            mNickname = obj.optString("nickname", uid);
            report(() -> mListener.onBindingResp(0, "绑定成功"));
        } catch (JSONException e) {
            report(() -> mListener.onBindingResp(-1, "绑定数据格式错误"));
        }
    }

    /** Logs in with a Yunva account; the answer comes through onBindingResp like a binding. */
    public void login(Long yunvaId, String password) {
        if (yunvaId == null || yunvaId <= 0 || password == null || password.length() == 0) {
            report(() -> mListener.onBindingResp(-1, "账号或密码错误"));
            return;
        }
        mYunvaId = yunvaId;
        if (mNickname == null) {
            mNickname = String.valueOf(yunvaId);
        }
        report(() -> mListener.onBindingResp(0, "登录成功"));
    }

    public void loginRoom(final Long roomId) {
        if (mYunvaId == null || roomId == null) {
            report(() -> mListener.onLoginRoomResp(-1, mYunvaId == null ? "请先登录账号" : "房间号为空"));
            return;
        }
        mRoomId = roomId;
        report(() -> mListener.onLoginRoomResp(0, String.valueOf(roomId)));
        for (final MatInfo mat : mMats) {
            if ("1".equals(mat.getStatus())) {
                report(() -> mListener.onShowComeCarNotify(new ShowComeCarNotify(mat.getMatUrl(), mat.getMatName(), mNickname)));
            }
        }
    }

    public void logoutRoom() {
        final Long roomId = mRoomId;
        removeFromWheat();
        mRoomId = null;
        mMicOpen = false;
        report(() -> mListener.onLogoutRoomResp(roomId == null ? -1 : 0, String.valueOf(roomId)));
    }

    /** Only the local user is ever in the in-memory room. */
    public void getRoomUserNumber() {
        if (mRoomId == null) {
            report(() -> mListener.onGetRoomUserNumberResp(-1, "未进入房间", 0));
        } else {
            report(() -> mListener.onGetRoomUserNumberResp(0, "", 1));
        }
    }

    /** The in-memory room has no chair (anchor), so there is nothing to report. */
    public void getChairInfo() {
    }

    public String getThirdUserName() {
        return mNickname;
    }

    public UserInfo getUserInfo() {
        return mYunvaId == null ? null : new UserInfo(mYunvaId, mNickname, (byte) -1);
    }

    public void queryMineWealth(String type) {
        queryOtherUserWealth(mYunvaId, type);
    }

    /** Wealth is what the user has spent on gifts here; other medal types start at 0. */
    public void queryOtherUserWealth(Long yunvaId, final String type) {
        Long spent = "WEALTH".equals(type) ? mWealth.get(yunvaId) : null;
        final Long value = spent == null ? 0L : spent;
        report(() -> mListener.onQueryOtherUserWealth(new QueryUserWealthResp(new Medal(type, null, null, null, value))));
    }

    /** Ranks by wealth spent in this session, whatever the period. */
    public void queryUserWealthBillboard(String period) {
        List<Long> ids = new ArrayList<Long>(mWealth.keySet());
        Collections.sort(ids, (a, b) -> mWealth.get(b).compareTo(mWealth.get(a)));
        final ArrayList<UserWealthBillboard> rows = new ArrayList<UserWealthBillboard>();
        for (Long id : ids) {
            rows.add(new UserWealthBillboard(mNames.get(id), null, null, null));
        }
        report(() -> mListener.onQueryUserWealthBillboardResp(new QueryUserWealthBillboardResp(rows)));
    }

    /** The returned list is the live in-memory gift list (empty until something is added to it). */
    public List<GiftInfo> getGiftInfoList(boolean refresh, Object ref) {
        if (refresh) {
            final List<GiftInfo> copy = new ArrayList<GiftInfo>(mGifts);
            report(() -> mListener.onGetGiftInfosResp(copy));
        }
        return mGifts;
    }

    public List<GiftInfo> getCarGiftInfoList(boolean refresh, Object ref) {
        if (refresh) {
            final List<GiftInfo> copy = new ArrayList<GiftInfo>(mCarGifts);
            report(() -> mListener.onGetCarGiftInfoResp(copy));
        }
        return mCarGifts;
    }

    /** Cars the user bought with userGiveGift (gift type "4"). */
    public List<MatInfo> getMatInfoList(boolean refresh) {
        return mMats;
    }

    /** No role or power tables exist in memory. */
    public void getRoleListData(boolean refresh) {
    }

    public void getPowerListData(boolean refresh) {
    }

    /** No role icons exist in memory. */
    public String getRoleUrl(byte role, byte sex) {
        return null;
    }

    public void setNativeSurface(Surface surface, int width, int height, int mode) {
        mSurface = surface;
    }

    public void setUsourceType(byte type) {
        mUsourceType = type;
    }

    public void setNickname(String nickname, boolean flag) {
        mNickname = nickname;
    }

    public void setHeadUrl(String headUrl) {
        mHeadUrl = headUrl;
    }

    public void setCpId(String cpId) {
        mCpId = cpId;
    }

    public void setScreenOffCloseAudioVideo(boolean close) {
        mScreenOffClose = close;
    }

    /** Queues the user for the mic and reports the queue. */
    public void robWheatReq() {
        if (mRoomId == null) {
            report(() -> mListener.onRobWheatResp(new RobWheatResp(1L)));
            return;
        }
        if (wheatIndex() < 0) {
            mWheat.add(new WheatInfo(mNickname));
        }
        final List<WheatInfo> queue = new ArrayList<WheatInfo>(mWheat);
        report(() -> mListener.onRobWheatResp(new RobWheatResp(0L)));
        report(() -> mListener.onWheatListNotify(new WheatListNotify((byte) 0, (byte) 0, queue)));
    }

    /** Only the first of the mic queue may open the mic. */
    public void openLineMicReq() {
        mMicOpen = mRoomId != null && wheatIndex() == 0;
        final long result = mMicOpen ? 0L : 1L;
        report(() -> mListener.onOpenLineMicResp(new OpenLineMicResp(result)));
    }

    public void closeLineMicReq() {
        mMicOpen = false;
    }

    /** The message comes back to the listener as a room message (the room echoes it to everyone, the sender too). */
    public void sendText(final Long toYunvaId, final String text, final byte act, final String ext2) {
        if (mRoomId == null) {
            return;
        }
        // The room hands it to the other members; the sender is not sent its own message (the app shows it at once).
        ROOM_TEXTS.add(mRoomId + " " + mNickname + ": " + text);
    }

    public void resetAvType(final byte avType) {
        mAvType = avType;
        report(() -> mListener.onResetAvTypeResp(0, "", avType));
    }

    /** Gives count of gift in the room; a car (type "4") is added to the user's cars. */
    public void userGiveGift(GiftInfo gift, Integer count, Object arg1, Object arg2, Object arg3, Object arg4) {
        if (mRoomId == null || gift == null || count == null || count <= 0) {
            report(() -> mListener.onUserGiveGiftResp(-1, mRoomId == null ? "未进入房间" : "礼物参数错误", null));
            return;
        }
        long value = (gift.getPrice() == null ? 0 : gift.getPrice()) * (long) count;
        Long spent = mWealth.get(mYunvaId);
        mWealth.put(mYunvaId, (spent == null ? 0L : spent) + value);
        mNames.put(mYunvaId, mNickname);
        if ("4".equals(gift.getType())) {
            Long expire = gift.getValidTime() == null ? null : System.currentTimeMillis() + gift.getValidTime() * 86400000L;
            mMats.add(new MatInfo(gift.getId(), gift.getName(), gift.getIconUrl(), expire));
        }
        mCombo = gift.getId() != null && gift.getId().equals(mLastGiftId) ? mCombo + 1 : 1;
        mLastGiftId = gift.getId();
        final UserGiveGiftNotify notify = new UserGiveGiftNotify(gift.getIconUrl(), (int) value, mCombo, mNickname,
                count, gift.getName(), mYunvaId);
        report(() -> mListener.onUserGiveGiftResp(0, "", new UserGiveGiftResp()));
        report(() -> mListener.onRoomGiftMessageNotify(notify));
    }

    /** Makes one of the user's cars the one in use. */
    public void setUserMatReq(Long matId) {
        MatInfo chosen = null;
        for (MatInfo mat : mMats) {
            if (mat.getMatId() != null && mat.getMatId().equals(matId)) {
                chosen = mat;
            }
        }
        if (chosen != null) {
            for (MatInfo mat : mMats) {
                mat.setStatus(mat == chosen ? "1" : "0");
            }
        }
        final SetUserMatResp resp = chosen != null ? new SetUserMatResp(0L, "") : new SetUserMatResp(1L, "座驾不存在");
        report(() -> mListener.onSetUserMatResp(resp));
    }

    /** Used by AudioAmrFileRecordService: "uploads" a recorded voice message; its url is the local file's uri. */
    public void sendVoiceMessage(String filePath) {
        if (mRoomId == null) {
            report(() -> mListener.onSendVoiceMessageResp(-1, "未进入房间", null));
            return;
        }
        final String url = Uri.fromFile(new File(filePath)).toString();
        report(() -> mListener.onSendVoiceMessageResp(0, "", url));
    }

    private int wheatIndex() {
        for (int i = 0; i < mWheat.size(); i++) {
            if (mWheat.get(i).getNickname() != null && mWheat.get(i).getNickname().equals(mNickname)) {
                return i;
            }
        }
        return -1;
    }

    private void removeFromWheat() {
        int i = wheatIndex();
        if (i >= 0) {
            mWheat.remove(i);
        }
    }
}
