// Stand-in for the Yunva live SDK: AMR voice player. There is no audio output; a play "finishes" on the next
// main-looper turn, unless it is stopped first.
package com.yunva.live.sdk.media.voice;

import android.os.Handler;
import android.os.Looper;

public class AudioAmrFilePlayService {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private Runnable mPlaying;

    public boolean isPlaying() {
        return mPlaying != null;
    }

    /**
     * filePath is never read, so nothing is played; the SDK's player plays that AMR file.
     */
    public void playAudio(String filePath, final VoicePlayCompletionListener listener) {
        stopAudio();
        mPlaying = new Runnable() {
            @Override
            public void run() {
                mPlaying = null;
                if (listener != null) {
                    listener.playCompletion();
                }
            }
        };
        mMain.post(mPlaying);
    }

    public void stopAudio() {
        if (mPlaying != null) {
            mMain.removeCallbacks(mPlaying);
            mPlaying = null;
        }
    }
}
