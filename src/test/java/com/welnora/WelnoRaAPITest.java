/*
 * Checks the tone detector against synthetic tones and checks that audio-thread errors reach a
 * handler; the tone helper also serves as the activity test's fake microphone.
 */
package com.welnora;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelnoRaAPITest {
	/**
	 * Writes 16-bit little-endian samples of amplitude 8000 at 48 kHz; byte index i is sample i/2,
	 * so i=2 gives phase 2π·hz/48000.
	 */
	public static void tone(byte[] data, int offset, int length, double hz) {
		for (int i = 0; i < length; i += 2) {
			int sample = (int) (8000 * Math.sin(Math.PI * hz * i / 48000));
			data[offset + i] = (byte) sample;
			data[offset + i + 1] = (byte) (sample >> 8);
		}
	}

	@Test
	public void detectsListedTonesOnly() {
		WelnoRaAPI.ToneInit("1000,1500,2000,2500");
		assertEquals("ToneDetect library, tones: 4", WelnoRaAPI.stringFromJNI());
		byte[] data = new byte[1024];
		tone(data, 512, 512, 2000);
		// 2000 Hz is list index 2 and is found where it was written; at 0 the buffer is still
		// zero, so -1.
		assertEquals(2, WelnoRaAPI.ToneDetect(data, 512));
		assertEquals(-1, WelnoRaAPI.ToneDetect(data, 0));
		tone(data, 0, 512, 1000);
		assertEquals(0, WelnoRaAPI.ToneDetect(data, 0));
		tone(data, 0, 512, 1250);
		assertEquals(-1, WelnoRaAPI.ToneDetect(data, 0));
		// Replaces the list, so the same 1250 Hz data that failed above now matches index 0.
		WelnoRaAPI.ToneInit("1250");
		assertEquals("ToneDetect library, tones: 1", WelnoRaAPI.stringFromJNI());
		assertEquals(0, WelnoRaAPI.ToneDetect(data, 0));
	}

	@Test
	public void errorReachesHandler() {
		String[] got = new String[1];
		AudioThread thread = new AudioThread(new Handler(Looper.getMainLooper(), msg -> {
			got[0] = msg.what + " " + msg.getData().getString("ErrorMsg");
			return true;
		}));
		thread.PostErrorMessage("no audio");
		// Runs the queued message so the callback fills got before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(thread.MSG_TYPE_DETECT_ERROR + " no audio", got[0]);
	}
}
