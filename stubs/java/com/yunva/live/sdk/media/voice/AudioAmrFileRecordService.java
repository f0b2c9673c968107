// Stand-in for the Yunva live SDK: AMR voice recorder. There is no microphone: a recording is a silent AMR file
// (header only) whose duration is the time between startRecord and stopRecord (or maxMs). A recording of at least
// minMs is then sent to the current room through YunvaLive, like the real SDK's voice message upload.
package com.yunva.live.sdk.media.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yunva.live.sdk.YunvaLive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioAmrFileRecordService {
    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private RecordOnCompleteListener mListener;
    private String mDir;
    private long mStart;
    private int mMinMs;

    private final Runnable mMaxReached = new Runnable() {
        @Override
        public void run() {
            RecordOnCompleteListener l = mListener;
            if (l != null) {
                l.onMaxDuration();
                stopRecord();
            }
        }
    };

    public AudioAmrFileRecordService(Context context) {
    }

    public void startRecord(String dirPath, RecordOnCompleteListener listener, int minMs, int maxMs) {
        stopRecord();
        mDir = dirPath;
        mListener = listener;
        mMinMs = minMs;
        mStart = SystemClock.uptimeMillis();
        mMain.postDelayed(mMaxReached, maxMs);
    }

    public void stopRecord() {
        RecordOnCompleteListener l = mListener;
        if (l == null) {
            return;
        }
        mListener = null;
        mMain.removeCallbacks(mMaxReached);
        long duration = SystemClock.uptimeMillis() - mStart;
        if (duration < mMinMs) {
            l.onComplete(new byte[0], duration, null);
            return;
        }
        File file = new File(mDir, "voice_" + System.currentTimeMillis() + ".amr");
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(AMR_HEADER);
            out.close();
        } catch (IOException e) {
            l.onComplete(AMR_HEADER.clone(), duration, null);
            return;
        }
        l.onComplete(AMR_HEADER.clone(), duration, file.getAbsolutePath());
        if (YunvaLive.getInstance() != null) {
            YunvaLive.getInstance().sendVoiceMessage(file.getAbsolutePath());
        }
    }
}
