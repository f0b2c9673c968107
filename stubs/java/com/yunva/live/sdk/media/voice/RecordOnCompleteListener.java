// Stand-in for the Yunva live SDK: callback of AudioAmrFileRecordService.
package com.yunva.live.sdk.media.voice;

public interface RecordOnCompleteListener {
    void onComplete(byte[] voiceData, long voiceDuration, String filePath);

    void onMaxDuration();
}
