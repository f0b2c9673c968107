/*
 * Plays a voice clip from a URL through the application's shared MediaPlayer, downloading it into
 * the audio cache first unless a non-empty cached copy already exists. The cache file name comes
 * from the URL's tail. doInBackground resolves or downloads the file, and onPostExecute either
 * plays it while animating the given ImageView or toasts the error text.
 */
package com.mi.mobile.patient.service;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseApplication;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.presenter.api.FcommonApi;

import java.io.File;

public class PlayVoiceAsyncTask  extends AsyncTask<String, String, String> {
    FcommonApi fcommonApi = new FcommonApi();
    String fileUrl = "";
    String fileName = "";
    private ImageView voiceImageView;
    public PlayVoiceAsyncTask(ImageView imageView){
        voiceImageView = imageView;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        fileUrl = params[0];
        try{
            // The last 18 characters plus ".mp3" name the cache file, so a URL ending in
            // "abcdefghijklmnopqr" maps to "abcdefghijklmnopqr.mp3". A URL shorter than 18
            // characters makes substring throw and falls back to the last 10.
            fileName = fileUrl.substring(fileUrl.length()-18)+".mp3";
        }catch (Exception e){
            fileName = fileUrl.substring(fileUrl.length() - 10) + ".mp3";
        }
        File file = new File(ConstData.AUDIO_PATH_CACHE + fileName);
        String result;
        // A zero-length file counts as missing, so an empty leftover is downloaded again instead
        // of being played.
        if(file.exists() && file.length()>0){
            result = "Request Success";
        }else{
            file.deleteOnExit();
            result = fcommonApi.downloadFromUrl(fileUrl,ConstData.AUDIO_PATH_CACHE, fileName);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        if(result.equals("Request Success")){
            playMusic(ConstData.AUDIO_PATH_CACHE + fileName);
        }else{
            Toast.makeText(BaseApplication.getInstance(), result, Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(result);
    }

    private void playMusic(String mp3Path) {
        try {
            // The player is shared application-wide, so a clip still playing from another task is
            // stopped before this one takes over.
            if (BaseApplication.getMediaPlayer().isPlaying()) {
                BaseApplication.getMediaPlayer().stop();
            }
            BaseApplication.getInstance().startAnim(voiceImageView);
            // reset returns the player to its idle state, which setDataSource requires whatever
            // state it was in before.
            BaseApplication.getMediaPlayer().reset();
            BaseApplication.getMediaPlayer().setDataSource(mp3Path);//播放
            BaseApplication.getMediaPlayer().prepare();
            BaseApplication.getMediaPlayer().start();

            if (voiceImageView != null){
                // Set on the shared player, this listener replaces any earlier one, so only the
                // latest clip's icon stops animating on completion.
                BaseApplication.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        BaseApplication.getInstance().stopAnim(voiceImageView);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();

            // On any playback failure the animation started above is stopped, so the icon does not
            // keep moving with nothing playing.
            if (voiceImageView != null){
                BaseApplication.getInstance().stopAnim(voiceImageView);
            }
        }
    }

}
