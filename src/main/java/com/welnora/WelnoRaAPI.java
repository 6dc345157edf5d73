/*
 * Loads the native ToneDetect library when the class loads and manages one AudioThread that reads
 * the microphone. StartAudioThread builds a thread with the stored handler and starts it.
 * StopAudioThread clears that thread's running flag and waits up to about 10 s for it to end.
 */
package com.welnora;

import android.os.Handler;

public class WelnoRaAPI
{
	static {
        try {
        	System.loadLibrary("ToneDetect");
        } catch (UnsatisfiedLinkError ule) {
            // A load failure is only printed, so the native methods throw UnsatisfiedLinkError
            // when they are first called.
            System.out.println("loadLibrary(ToneDetect)," + ule.getMessage());
        }
    }
	
	private  AudioThread mAudioThread = null;
	private Handler mHandler;

	public WelnoRaAPI(Handler handler) {
		mHandler = handler;
	}

	public static native String stringFromJNI();
	
	public static native void ToneInit(String strInitParam);
	public static native int ToneDetect(byte[] audioData,  int offset);
	
	public boolean StartAudioThread() {
		// A thread that has already finished is replaced; only a live one blocks a second start.
		if(mAudioThread != null && mAudioThread.isAlive()) return false;		
		mAudioThread = new AudioThread(mHandler);		
		mAudioThread.setRunning(true);
		mAudioThread.start();		
		return true;
	}
	
	public void StopAudioThread() {
		if(mAudioThread != null && mAudioThread.isAlive()) {
			mAudioThread.setRunning(false);						
			WaitForThreadStop(mAudioThread);	
			// Cleared even if the wait timed out, so the next start builds a new thread.
			mAudioThread = null;
		}
	}
	
	/**
	 * Polls every 50 ms, and after 201 polls, about 10 s, it interrupts the thread and returns
	 * false.
	 */
	private boolean WaitForThreadStop(Thread thread) {
		int WaitCount = 0;
		while(true) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {		
				e.printStackTrace();
			}
			if(!thread.isAlive()) return true;
			if(WaitCount++ >= 200) {
				thread.interrupt();
				break;
			}
		}
		return false;
	}
}
