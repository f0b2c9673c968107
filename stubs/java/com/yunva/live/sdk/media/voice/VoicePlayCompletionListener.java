// Stand-in for the Yunva live SDK: callback of AudioAmrFilePlayService.
package com.yunva.live.sdk.media.voice;

public interface VoicePlayCompletionListener {
    void playCompletion();
}
