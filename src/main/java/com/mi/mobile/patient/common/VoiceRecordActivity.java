/*
 * Records one AMR voice clip from the microphone and returns its path. The record button starts or
 * stops depending on whether mRecorder is null. startRecord creates and starts the recorder and a
 * one-second tick; stopRecord ends both and then returns the file or deletes it. mRecorder,
 * mVoicePath and mStartTime are shared by these steps and by onDestroy, which deletes an
 * unfinished recording.
 */
package com.mi.mobile.patient.common;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.mobile.patient.BaseActivity;
import com.mi.mobile.patient.ConstData;
import com.mi.mobile.patient.R;

import java.io.File;

/**
 * 录制语音：点击开始录音，再次点击结束，返回 "voice_path"（ConstData.AUDIO_PATH_CACHE 下的文件）。
 * 录音不足1秒不返回；满60秒自动结束。返回键或取消不返回结果。
 */
public class VoiceRecordActivity extends BaseActivity {
	/**
	 * The tick counts up to this many seconds and then stops the recording by itself.
	 */
	private static final int MAX_SECONDS = 60;

	private Button mRecordBtn;
	private TextView mTimeTv;
	private TextView mHintTv;
	private MediaRecorder mRecorder;
	private String mVoicePath;
	private int mSeconds;
	/**
	 * Wall-clock start time, used for the one-second minimum; mSeconds only drives the count on
	 * screen.
	 */
	private long mStartTime;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_voice_record);
		Button backBtn = (Button) findViewById(R.id.common_navbar_back_btn);
		TextView titleTv = (TextView) findViewById(R.id.common_navbar_title_tv);
		mRecordBtn = (Button) findViewById(R.id.voice_record_btn);
		mTimeTv = (TextView) findViewById(R.id.record_time);
		mHintTv = (TextView) findViewById(R.id.recording_hint);
		titleTv.setText("录制语音");
		mTimeTv.setText("0\"");
		mHintTv.setText("点击按钮开始录音，最长60秒");
		mRecordBtn.setText("开始录音");
		backBtn.setOnClickListener(onClick);
		mRecordBtn.setOnClickListener(onClick);
	}

	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_navbar_back_btn:
				finish();
				break;
			case R.id.voice_record_btn:
				if (mRecorder == null) {
					startRecord();
				} else {
					stopRecord();
				}
				break;
			default:
				break;
			}
		}
	};

	private void startRecord() {
		File dir = new File(ConstData.AUDIO_PATH_CACHE);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name uses the current millisecond time, so each recording gets a new file.
		mVoicePath = ConstData.AUDIO_PATH_CACHE + "voice_" + System.currentTimeMillis() + ".amr";
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mVoicePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			releaseRecorder();
			Toast.makeText(this, "无法录音，请检查录音权限", Toast.LENGTH_SHORT).show();
			return;
		}
		mStartTime = System.currentTimeMillis();
		mSeconds = 0;
		mTimeTv.setText("0\"");
		mHintTv.setText("正在录音，再次点击结束");
		mRecordBtn.setText("结束录音");
		// Each tick posts itself again, so the count rises once a second until stopRecord removes
		// it.
		mHandler.postDelayed(mTick, 1000);
	}

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mSeconds++;
			mTimeTv.setText(mSeconds + "\"");
			// At 60 the tick calls stopRecord itself, which returns the clip just as a manual stop
			// would.
			if (mSeconds >= MAX_SECONDS) {
				stopRecord();
			} else {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	private void stopRecord() {
		// Pending ticks are removed first, so no tick fires after the recorder is gone.
		mHandler.removeCallbacks(mTick);
		boolean ok = releaseRecorder();
		mRecordBtn.setText("开始录音");
		// A clip is kept only if stop succeeded and at least 1000 ms passed; e.g. stopping after
		// 800 ms deletes the file and leaves the screen open for another try.
		if (!ok || System.currentTimeMillis() - mStartTime < 1000) {
			new File(mVoicePath).delete();
			mHintTv.setText("点击按钮开始录音，最长60秒");
			Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("voice_path", mVoicePath);
		setResult(RESULT_OK, data);
		finish();
	}

	/** 停止并释放录音器；停止失败（录音太短等）返回 false */
	private boolean releaseRecorder() {
		if (mRecorder == null) {
			return false;
		}
		boolean ok = true;
		try {
			mRecorder.stop();
		} catch (Exception e) {
			ok = false;
		}
		// release runs even when stop threw, and mRecorder is set to null so the next tap starts a
		// new recording.
		mRecorder.release();
		mRecorder = null;
		return ok;
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mTick);
		// Leaving while recording drops the unfinished file.
		if (mRecorder != null) {
			releaseRecorder();
			new File(mVoicePath).delete();
		}
		super.onDestroy();
	}
}
