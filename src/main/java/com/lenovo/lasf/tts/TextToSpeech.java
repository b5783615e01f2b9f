package com.lenovo.lasf.tts;

import android.content.Context;

/**
 * init must come before speak; unInit is called when the service is destroyed.
 */
public interface TextToSpeech {
	public void init(Context context, PlayOption playOption);
	
	/**
	 * @param text 需要转换为语音的文本 
	 * @param streamType 读音音频的播放类型（如音乐、系统铃声等）
	 * @param volume 输出音量大小
	 * */
	public void speak(String text, int streamType, int volume) throws Exception;
	
	/**停止正在朗读的*/
	public void stop();
	
	public void unInit();
	
	public void changeSetting(PlayOption playOption);
}
