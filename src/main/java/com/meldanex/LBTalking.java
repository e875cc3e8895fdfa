/*
 * Records microphone audio on a background thread, passes each block through the native SoundTouch
 * call with the given tempo, rate and pitch, and writes the result as raw 16-bit PCM to one fixed
 * file; playback streams that file to an AudioTrack on another thread. A second recording mode
 * keeps no audio and only measures loudness, raising the blow callback while a smoothed power
 * level stays high. The volatile isRecording and isPlaying flags both block a second start and act
 * as the stop signal the worker loops poll, so the stop methods only clear a flag. Delayed events
 * go through a Handler bound to the constructing thread's Looper.
 */
package com.meldanex;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import wj.utils.WJUtils;

/**
 * 录音和播放
 */
public class LBTalking {

	/**
	 * Shared instance created on the first getInstance call; the constructor is public, and each
	 * new instance deletes the recording file again.
	 */
	private static LBTalking instance = null;
	private Callback callback = null;
	private volatile boolean isRecording = false;
	private volatile boolean isPlaying = false;
	private Handler handler = null;
	/**
	 * Decides whether play's finally block raises the stopped event; stopPlaying(false) clears it
	 * so playback cut short by a new recording ends without that event.
	 */
	private boolean invokeStopPlayingEvent = true;
	/**
	 * Sample rate in Hz used for recording, SoundTouch setup and playback alike; the file has no
	 * header, so all three must agree.
	 */
	private static final int frequency = 11025;
	private static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Once this much time has passed since recording began, blocks no longer count as voice in
	 * auto mode, so the silence timeout starts running.
	 */
	private static final int MAX_RECORD_TIME = 10000;  // 录音的最长时间(10秒)
	private static final int MAX_VOLUME_DATA = 3000;
	public interface Callback{
		public void onTalkingPlayingStarted();
		public void onTalkingPlayingStoped();
		public void onTalkingPlayingBlowed();//吹气回调
	}
	
	static{
		// Loaded when the class initializes, before any constructor can call initSoundTouch.
		System.loadLibrary("soundtouch");
	}
	
	public static LBTalking getInstance(){
		if(null == instance){
			instance = new LBTalking();
		}
		return instance;
	}
	
	public LBTalking(){
		handler = new Handler();
		//初始化变音算法
		initSoundTouch(frequency);
		//删除上次的录音
		removeLastRecord();
	}
	
	/** 录音 */
	public void startRecord(final float tempo, final float rate, final float pitch, final boolean autoStopAndPlay, final float autoPlayVolume){
		// Any playback is stopped without a stopped event before recording starts; the flag is set
		// on the caller's thread so a second call returns at once.
		if(!isRecording){
			stopPlaying(false);
			isRecording = true;
			new Thread(new Runnable() { @Override public void run() { 
				record(tempo,rate,pitch, autoStopAndPlay, autoPlayVolume); 
				// Cleared however record returns, including early returns and exceptions it
				// catches.
				isRecording = false;
			} }).start();
		}
	}

	/** 录音-吹气检测 */
	public void startRecordForBlowCheck(){
		if(!isRecording){
			stopPlaying(false);
			isRecording = true;
			new Thread(new Runnable() { @Override public void run() { 
				recordForBlowCheck(); 
				isRecording = false;
			} }).start();
		}
	}

	
	/** 停止录音 */
	public void stopRecord(){
		// Only clears the flag; the worker loop checks it before each read, so recording ends
		// after the block in progress.
		if(isRecording)
			isRecording = false;
	}
	
	/** 播放最近录音 */
	public void playLastRecord(final float volume){
		if(!isPlaying){
			isPlaying = true;
			// Reset so an earlier stopPlaying(false) cannot suppress this playback's stopped
			// event.
			invokeStopPlayingEvent = true;
			
			// The started event fires on the caller's thread before the worker exists, even if the
			// file turns out to be missing.
			doEventOnPlayingStarted();
			new Thread(new Runnable() { @Override public void run() { 
					play(volume);
					isPlaying = false;
				} 
			}).start();
		}
	}
	
	/** 停止播放最近录音 */
	public void stopPlaying(boolean bEvent){
		// With bEvent true and nothing playing, the stopped event fires here; if playing, play's
		// finally block raises it once its loop sees the cleared flag. With false, neither fires.
		invokeStopPlayingEvent = bEvent;
		
		if(bEvent && !isPlaying) {
			doEventOnPlayingStoped();
		}
		
		isPlaying = false;
	}
	
	private void doEventOnPlayingStoped(){
		if(callback!=null) callback.onTalkingPlayingStoped();
	}
	
	private void doEventOnPlayingStarted(){
		if(callback!=null) callback.onTalkingPlayingStarted();
	}
	private void doEventOnPlayingBlow(){
		if(callback!=null) callback.onTalkingPlayingBlowed();
	}
	
	/** 删除录音资源 */
	public void removeLastRecord(){
		File f = new File(getRecordTempFileName());
		if(f.exists())
			f.delete();
	}

	/** 设置回调实现类 */
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	/** 获得录音文件名 */
	private String getRecordTempFileName(){
		String s = null;
		try {
			// The temp file is only used to find the temporary directory; the recording always
			// lives at _lbTalking.pcm there, or in external storage if creating it throws.
			File f = File.createTempFile("tempfile", null);
			s = f.getParent() + "/_lbTalking.pcm";
		} catch (IOException e) {
			s = Environment.getExternalStorageDirectory().getAbsolutePath() + "/_lbTalking.pcm";
		}
		return s;
	}
	
	
	private void record(float tempo, float rate, float pitch, boolean autoStopAndPlay, float autoPlayVolume){
		Log.d("WJUtils_J","record start.");
		final int NOVOICE_TIMEOUT = 3000; // 3秒
		// Deleting and recreating the file means each recording replaces the last one.
		File file = new File(getRecordTempFileName());
		if(file.exists()) 
			file.delete();
		try { file.createNewFile();} 
		catch (IOException e) { Log.d("WJUtils_J","record:"+e.getMessage()); return; }
		
		OutputStream os = null;
		BufferedOutputStream bos = null;
	    DataOutputStream dos = null;
		AudioRecord audioRecord = null;
		
		try { 
		    os = new FileOutputStream(file);
		    bos = new BufferedOutputStream(os);
		    dos = new DataOutputStream(bos);
			// Sizes come from the byte minimum but the arrays hold shorts; with a minimum of 1024
			// the recorder gets 5120 bytes, the arrays 5120 and 7168 shorts, leaving room for more
			// output than input.
			int minBufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
			int bufferSize = minBufferSize * 5;
			int bufferOutSize = minBufferSize * 7;
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfiguration, audioEncoding, bufferSize);
			short[] buffer = new short[bufferSize];
			short[] bufferOut = new short[bufferOutSize];
			audioRecord.startRecording();

			// 判断是否具备权限
			int nRecordingState = audioRecord.getRecordingState();
			// On failure the flag is cleared and a stopped event posted one second later; finally
			// still releases the recorder and closes the now empty file.
			if(AudioRecord.RECORDSTATE_RECORDING != nRecordingState){
				// 提示没有录音权限
				WJUtils.showMsgDialog(WJUtils.activityObj.getResources().getString(R.string.permission_denied));
				//结束录音
				stopRecord();
				handler.postDelayed(new Runnable() { @Override public void run() { 
					Log.d("WJUtils_J","invoke stoped callback.");
					doEventOnPlayingStoped();
				}  }, 1000);
				return;
			}

			boolean bVoiceExist = false; // 表示有声音产生
			long voiceFirstTime = System.currentTimeMillis();
			long voiceStartTime = voiceFirstTime;
			int bufferRead = 0;

			while (isRecording) {
				bufferRead = audioRecord.read(buffer, 0, bufferSize);
				// A negative count is an error code. In auto mode a started and then a stopped
				// event are posted, so a listener expecting autoplay still sees a full cycle.
				if(bufferRead<0) {
					//虽然上面检测了一下, 这里还是防备性地再检测一下
					if(AudioRecord.ERROR_INVALID_OPERATION == bufferRead) {
						WJUtils.showMsgDialog(WJUtils.activityObj.getResources().getString(R.string.permission_denied));
					}
					Log.d("WJUtils_J","audiorecord read error:"+bufferRead);
					stopRecord();
					if(autoStopAndPlay) {
						handler.postDelayed(new Runnable() { @Override public void run() { 
							Log.d("WJUtils_J","don't autoplay, invoke started callback.");
							doEventOnPlayingStarted();
						}  }, 200);
						handler.postDelayed(new Runnable() { @Override public void run() { 
							Log.d("WJUtils_J","invoke stoped callback.");
							doEventOnPlayingStoped();
						}  }, 1000);
					}
					break;
				}

				//变音
				int bufferOutRead = callSoundTouch(buffer,bufferRead, bufferOut,bufferOutSize, tempo,rate,pitch);
				//读出的数据
				for (int i = 0; i < bufferOutRead; i++) {
					// writeShort is big-endian, matching readShort in play.
					dos.writeShort(bufferOut[i]);
				}

				if(autoStopAndPlay) {
					// 计算平均值
					float volumeAverage = 0;
					// Mean absolute sample value; if bufferRead is zero the loop is skipped, the
					// mean stays 0 and log10(0) gives negative infinity, so the block counts as
					// silence.
					for(int i=0;i<bufferRead; i++) {
						int val = buffer[i];
						val = Math.abs(val);
						volumeAverage += 1f * val / bufferRead ;
					}
					// 计算db(高于最小采样值1的分贝数, 越响越大)
					float db = (float) (10 * Math.log10(volumeAverage*volumeAverage));
					long timeNow = System.currentTimeMillis();
					if(db > 10 && timeNow - voiceFirstTime < MAX_RECORD_TIME) {
						voiceStartTime = System.currentTimeMillis();
						// 当前有声音
						bVoiceExist = true;
					} else {
						// 当前无声音
						long nExpectTime = bVoiceExist ? 500 : NOVOICE_TIMEOUT ;
						if(timeNow - voiceStartTime > nExpectTime) {
							Log.d("WJUtils_J","auto stop record.");
							stopRecord();
							handler.postDelayed(new Runnable() { @Override public void run() { 
								Log.d("WJUtils_J","auto play.");
								playLastRecord(autoPlayVolume);
							} }, 200);
							break;
						}
					}
				}
			};
			Log.d("WJUtils_J","record end.");
		} catch (Throwable t) {
			// Any Throwable, including a failed file write, shows the permission dialog.
			WJUtils.showMsgDialog(WJUtils.activityObj.getResources().getString(R.string.permission_denied));
			Log.d("WJUtils_J","record error(no permission?):"+t.getMessage());
		} finally {
			//释放资源
			if (null != audioRecord) {
				try {
					audioRecord.stop();
					audioRecord.release();
				} catch (Exception t) {
				}
			}
			// Closing the outer stream flushes buffered shorts and closes the underlying streams.
			if(dos != null) {
			    try { dos.close();  } 
			    catch (IOException e) {  }
			}
		}
	}
	private void play(float volume){
		Log.d("WJUtils_J","play start.");

		File file = new File(getRecordTempFileName());
		if(!file.exists()){
			Log.d("WJUtils_J","file not exists.");
			return;
		}
		int minBufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
		// With a minimum of 1024 bytes the track gets 20480 bytes while chunks of 1024 shorts are
		// written.
		int audioTrackBufSize = minBufferSize * 20;// 20个最小值
		int bufferSize = minBufferSize * 1;
		short[] buffer = new short[bufferSize];

		// 读取文件
	    InputStream is = null;
	    BufferedInputStream bis = null;
	    DataInputStream dis = null;
		AudioTrack audioTrack = null;
		try { 
		    is = new FileInputStream(file);
		    bis = new BufferedInputStream(is);
		    dis = new DataInputStream(bis);
			
			// 音频
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, audioTrackBufSize, AudioTrack.MODE_STREAM);
			audioTrack.setVolume(volume);
			audioTrack.play();
			int dataLen = 0;
			// Shorts are gathered until the chunk fills or the file is exhausted, so the last
			// partial chunk is still written; clearing isPlaying stops after the current short.
			while (isPlaying && dis.available()>0) {
				buffer[dataLen] = dis.readShort();
				dataLen++;
				if(dataLen == bufferSize || dis.available()==0){
					audioTrack.write(buffer, 0, dataLen);
					dataLen = 0;
				}
			}
			Log.d("WJUtils_J","play stoped.");
		} catch (Throwable t) {
			Log.e("WJUtils_J","play error:"+t.getMessage());
		} finally {
			//释放资源
			if(dis != null) {
			    try { dis.close(); }
			    catch (IOException e) { }
			}
			if(audioTrack != null) {
				try { audioTrack.stop(); }
				catch (Exception e) { }
				audioTrack.release();
			}
			// This event is raised on the playing thread, not through the Handler.
			if(invokeStopPlayingEvent) {
				doEventOnPlayingStoped();
			}
		}
	}

	/**
	 * Measures loudness only: nothing is written to the file and SoundTouch is not used.
	 */
	private	void recordForBlowCheck(){
		Log.d("WJUtils_J","record start for blow check.");
		AudioRecord audioRecord = null;
		
		try { 
			int minBufferSize = AudioRecord.getMinBufferSize(frequency, channelConfiguration, audioEncoding);
			int bufferSize = minBufferSize;
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfiguration, audioEncoding, bufferSize);
			short[] buffer = new short[bufferSize];
			audioRecord.startRecording();

			// 判断是否具备权限
			int nRecordingState = audioRecord.getRecordingState();
			if(AudioRecord.RECORDSTATE_RECORDING != nRecordingState){
				// 提示没有录音权限
				WJUtils.showMsgDialog(WJUtils.activityObj.getResources().getString(R.string.permission_denied));
				//结束录音
				stopRecord();
				handler.postDelayed(new Runnable() { @Override public void run() { 
					Log.d("WJUtils_J","invoke stoped callback.");
					doEventOnPlayingStoped();
				}  }, 1000);
				return;
			}

			int bufferRead = 0;
			float ALPHA = 0.05f;
			double lowPassResults=0;
			float MAX_REPORTABLE_AMPLITUDE=3000.0f;
			while (isRecording) {
				bufferRead = audioRecord.read(buffer, 0, bufferSize);
				if(bufferRead<0) {
					//虽然上面检测了一下, 这里还是防备性地再检测一下
					if(AudioRecord.ERROR_INVALID_OPERATION == bufferRead) {
						WJUtils.showMsgDialog(WJUtils.activityObj.getResources().getString(R.string.permission_denied));
					}
					Log.d("WJUtils_J","audiorecord read error:"+bufferRead);
					stopRecord();
					handler.postDelayed(new Runnable() { @Override public void run() { 
						Log.d("WJUtils_J","invoke stoped callback.");
						doEventOnPlayingStoped();
					}  }, 1000);
					break;
				}

				long v=0;
				for(int i=0;i<bufferRead;i++){
					// Each square is at most 32768 squared, which fits in an int; the sum
					// accumulates in a long.
					v+=(buffer[i]*buffer[i]);
				}
				// Mean square divided by 10000, halved, capped at 3000 and scaled to 0..1.
				// Exceeding 0.1 needs a value over 300, roughly an RMS above 2450; a zero-length
				// read yields NaN, cast to 0.
				int averagePowerForChannel = (int)((float)v / bufferRead) / 10000;
				averagePowerForChannel = Math.abs(averagePowerForChannel);
				averagePowerForChannel = averagePowerForChannel >> 1;
				averagePowerForChannel = Math.min(averagePowerForChannel, (int)MAX_REPORTABLE_AMPLITUDE);
				double averagePowerForChannelD = averagePowerForChannel / MAX_REPORTABLE_AMPLITUDE;  	//调整averagePowerForChannel的值到0-1范围
				// Each block moves the average 5% toward the current level: from 0, a steady 1.0
				// passes 0.1 on the third block (0.05, 0.0975, 0.143).
				lowPassResults = ALPHA * averagePowerForChannelD + (1.0 - ALPHA) * lowPassResults;		//低通滤波, 平滑瞬时峰值
				if(averagePowerForChannelD > 0.1f && lowPassResults > 0.1f) {
					Log.d("WJUtils_J","|BLOW| averagePowerForChannel:"+averagePowerForChannelD+"  lowPassResults值:"+lowPassResults+", buffersize:"+minBufferSize);
					// Fires on the recording thread for every block where both values exceed 0.1,
					// so one blow can raise it many times.
					doEventOnPlayingBlow();
				} else if(averagePowerForChannelD > 0.1f) {
					Log.d("WJUtils_J","averagePowerForChannel:"+averagePowerForChannelD+"  lowPassResults值:"+lowPassResults+", buffersize:"+minBufferSize);
				}
			};
			Log.d("WJUtils_J","record end.");
		} catch (Throwable t) {
			WJUtils.showMsgDialog(WJUtils.activityObj.getResources().getString(R.string.permission_denied));
			Log.d("WJUtils_J","record error(no permission?):"+t.getMessage());
		} finally {
			//释放资源
			if (null != audioRecord) {
				try {
					audioRecord.stop();
					audioRecord.release();
				} catch (Exception t) {
				}
			}
		}
	}
	
	private static native void initSoundTouch(int sampleRate);
	private static native int callSoundTouch(short[] bufferIn, int bufferSize, short[] bufferOut,int bufferOutSize, float tempo, float rate, float pitch);
	private static final native String getVersionString();
}
