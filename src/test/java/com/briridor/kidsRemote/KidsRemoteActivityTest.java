/*
 * Runs the activity under Robolectric with a fake microphone that plays a sine at the current hz.
 * It checks that the text follows each tone and that pausing stops the audio thread.
 */
package com.briridor.kidsRemote;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.welnora.WelnoRaAPI;
import com.welnora.WelnoRaAPITest;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class KidsRemoteActivityTest {
	/**
	 * Written by the test thread and read by the recording thread, hence volatile; the default of
	 * 0 gives silence.
	 */
	volatile double hz;

	@Test
	public void showsEachToneHeard() throws InterruptedException {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int length, boolean isBlocking) {
				WelnoRaAPITest.tone(data, offset, length, hz);
				return length;
			}
		});
		ActivityController<KidsRemoteActivity> controller = Robolectric.buildActivity(KidsRemoteActivity.class).setup();
		KidsRemoteActivity activity = controller.get();
		assertEquals("kidsRemote", activity.getTitle().toString());
		assertEquals(WelnoRaAPI.stringFromJNI(), activity.mText.getText().toString());
		hz = 1500;
		await(() -> "Tone 1".contentEquals(activity.mText.getText()));
		hz = 2500;
		await(() -> "Tone 3".contentEquals(activity.mText.getText()));
		// The thread is still running after resume, so a second start should return false; after
		// pause it returns true and must be stopped again.
		assertFalse(activity.mAPI.StartAudioThread());
		controller.pause();
		assertTrue(activity.mAPI.StartAudioThread());
		activity.mAPI.StopAudioThread();
	}

	/**
	 * Polls for up to 500 rounds of 10 ms, about 5 s. Each round idles the main looper so posted
	 * handler messages can update the text; it fails if the condition is still false.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
