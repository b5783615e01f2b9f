/*
 * Subclasses the engine class and overrides all seven of its used methods, each passing its
 * arguments straight to the superclass and returning its code.
 */
package com.lenovo.lasf.tts;

import android.content.res.AssetManager;

import com.speakit.tts.engine.ITTSInputTextProc;
import com.speakit.tts.engine.ITTSOutputVoiceProc;
import com.speakit.tts.engine.LongInt;
import com.speakit.tts.engine.TTSEngine;

public class TtsEngine extends TTSEngine {
	
	@Override
	public int hwTTSEnd(long dwHandle) {
		return super.hwTTSEnd(dwHandle);
	}
	
	@Override
	public int hwTTSSetInputTextCB(long dwHandle, ITTSInputTextProc iCallBack) {
		return super.hwTTSSetInputTextCB(dwHandle, iCallBack);
	}
	
	@Override
	public int hwTTSInit(AssetManager ass, String szCNLib, String szENLib, String szDMLib,
			LongInt pdwHandle) {
		// The new engine handle comes back through pdwHandle; callers read its nValue for later
		// calls.
		return super.hwTTSInit(ass, szCNLib, szENLib, szDMLib, pdwHandle);
	}
	
	@Override
	public int hwTTSSetParam(long dwHandle, int nParam, long iValue) {
		return super.hwTTSSetParam(dwHandle, nParam, iValue);
	}
	
	@Override
	public int hwTTSSynthStop(long dwHandle) {
		return super.hwTTSSynthStop(dwHandle);
	}
	
	@Override
	public int hwTTSSynthesize(long dwHandle) {
		return super.hwTTSSynthesize(dwHandle);
	}
	
	@Override
	public int hwTTSSetOutputVoiceCB(long dwHandle, ITTSOutputVoiceProc iCallBack) {
		return super.hwTTSSetOutputVoiceCB(dwHandle, iCallBack);
	}
	
}
