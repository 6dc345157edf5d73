/*
 * Captures 48 kHz mono 16-bit microphone audio on a dedicated audio-priority thread and runs it
 * through the native tone detector. The run loop keeps reading while bRunning is true, and another
 * thread ends it by calling setRunning(false). Each detected tone index is passed to the native
 * isToneDetected and logged. The two Post methods wrap a result index or an error string in a
 * Bundle and send it through the handler given to the constructor.
 */
package com.welnora;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

public class AudioThread extends Thread {
	static final int AUDIO_BUF_SIZE = 4096;
	public final int MSG_TYPE_DETECT_RESULT = 0x01;
	public final int MSG_TYPE_DETECT_ERROR = 0x02;
	
	/**
	 * Volatile so that a false written by setRunning on another thread is seen by the loop in run.
	 */
	public volatile boolean bRunning = false;
	Handler	mHandler = null;
	String  errStr = "Can not recognize the audio data.";
	AudioThread() {		
	}

	AudioThread(Handler handler) {
		mHandler = handler;

	}
	
	public void setRunning(boolean bRun) {
		bRunning = bRun;
	}
	

	public void PostDetectionMessage(int DetectIndex)
	{
		// Needs the handler from the one-argument constructor; the index travels in the bundle
		// under the key DetectIndex.
		Message msg = mHandler.obtainMessage(MSG_TYPE_DETECT_RESULT);
		Bundle bundle = new Bundle();
		bundle.putInt("DetectIndex", DetectIndex);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	public void PostErrorMessage(String errorMsg)
	{
		Message msg = mHandler.obtainMessage(MSG_TYPE_DETECT_ERROR);
		Bundle bundle = new Bundle();
		bundle.putString("ErrorMsg", errorMsg);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private native void isToneDetected(int tone_index);
	boolean flag_Save = false;
	
	private AudioRecord getAudioRecord(){    
        final int SAMP_RATE = 48000;
              
        AudioRecord.getMinBufferSize(SAMP_RATE, AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
        
        // The buffer size passed is 48000 bytes, which at 2 bytes per sample holds 24000 samples,
        // or half a second of audio.
        AudioRecord r = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMP_RATE,
        		AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,SAMP_RATE);
        
        r.startRecording();
        return r;
    }
	
	@Override
	public void run() {
		byte[] PCMData = new byte[AUDIO_BUF_SIZE];		
		
		AudioRecord record = null;
		Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
		
        int inputLen = 0;           
        
        record = getAudioRecord();
        if(record == null)
        {
        	bRunning = false;
        }
		while (bRunning) {
			inputLen = record.read(PCMData, 0, AUDIO_BUF_SIZE);
			
			if(inputLen > 0)
			{					
				int offset = 0;    
				// Each 4096-byte read is processed as eight 512-byte chunks
				for (int i=0; i<8; i++) {									
					// Each 512-byte chunk is 256 samples, about 5.3 ms at 48 kHz; a negative
					// result means no tone was found in that chunk.
					int DetectionResult = WelnoRaAPI.ToneDetect(PCMData, offset);					
					if(DetectionResult >= 0)
					{
						isToneDetected(DetectionResult);
							Log.d("Tone Num", Integer.toString(DetectionResult));
					}				
					offset += 512;
				}
				try {
					sleep(15);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if(record != null)
			record.release();
	}
}
