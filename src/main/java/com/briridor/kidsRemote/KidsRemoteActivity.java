/*
 * Shows the tone library's status, then the list index of each tone the audio thread reports,
 * listening only between onResume and onPause.
 */
package com.briridor.kidsRemote;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.welnora.WelnoRaAPI;

public class KidsRemoteActivity extends Activity {
	TextView mText;
	WelnoRaAPI mAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the status text is read so that it reports these tones; detected indexes
		// follow this order, 0 for 1000 up to 3 for 2500.
		WelnoRaAPI.ToneInit("1000,1500,2000,2500");
		mText = new TextView(this);
		mText.setText(WelnoRaAPI.stringFromJNI());
		setContentView(mText);
		mAPI = new WelnoRaAPI(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mText.setText("Tone " + msg.getData().getInt("DetectIndex"));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAPI.StartAudioThread();
	}

	@Override
	protected void onPause() {
		mAPI.StopAudioThread();
		super.onPause();
	}
}
