/*
 * Android text-to-speech service that hands each synthesis request to a TextToSpeech engine,
 * called through the proxy built in onCreate. onCreate initialises the engine with default options
 * and may start an update query. onSynthesizeText maps the request's rate and pitch to engine
 * values and picks a stream and volume. It then takes transient audio focus, calls speak, releases
 * focus, and reports done or error to the callback. The static focus flag is shared between
 * onSynthesizeText and audioListener, which stops speech when focus is lost.
 */
package com.lenovo.lasf.tts;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeechService;
import android.util.Log;

import com.lenovo.lasf.Constant;
import com.lenovo.lasf.MethodTrackLog;
import com.lenovo.lasf.sus.UpgradeStats;
import com.lenovo.lasf.sus.UpgradeUtil;
import com.lenovo.lasf.sus.model.LasfAppInfo;
import com.lenovo.lasf.util.SysProp;
import com.lenovo.lps.sus.SUS;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTSService extends TextToSpeechService {
    private static final String TAG = "TTSService";
    private static final boolean DBG = true;
    /**
     * Returned unchanged by onGetLanguage; nothing in this class reassigns it.
     */
    private volatile String[] mCurrentLanguage = new String[] { "zho-CHN", "CHN", "" };
    /**
     * Last engine-side rate and pitch sent through changeSetting. They start at 0, which
     * transLocal never returns, so the first request always pushes settings.
     */
    private int mCurrTtsSpeakRate = 0;
    private int mCurrTtsPitch = 0;
    private TextToSpeech mTts;
    /**
     * Static and shared with audioListener; it is true only from a granted focus request until a
     * granted abandon.
     */
    private static boolean mIsHaveAudioFocus = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        if(DBG)

            Log.d(TAG, "onCreate()");

        TextToSpeechImpl ttsImpl = new TextToSpeechImpl();

        // Every later call on mTts goes through the object returned by createProxy, cast to the
        // TextToSpeech interface, not straight to ttsImpl.
        mTts = (TextToSpeech) new MethodTrackLog<TextToSpeechImpl>(ttsImpl, null).createProxy(TextToSpeech.class);
        
        PlayOption playOption = new PlayOption();

        // Default options select both languages with speed 10 and pitch 10; init must run before
        // any speak, stop or changeSetting call.
        mTts.init(this, playOption);

        checkUpdate();
    }
	@Override
    public void onDestroy() {
        super.onDestroy();
        if(DBG){
            Log.d(TAG, "onDestroy()");
        }
        
        mTts.unInit();
    }
    @Override
    protected String[] onGetLanguage() {
        if(DBG){
            Log.d(TAG, "onGetLanguage()");
        }
        return mCurrentLanguage;
    }
    @Override
    protected int onIsLanguageAvailable(String lang, String country, String variant) {
        if(DBG){
            Log.d(TAG, "onIsLanguageAvailable(lang=" + lang + ", country=" + country + ", variant" + variant + ")");
        }
        // Every language, country and variant is reported as available, whatever is passed.
        return android.speech.tts.TextToSpeech.LANG_AVAILABLE;
    }
    @Override
    protected synchronized int onLoadLanguage(String lang, String country, String variant) {
        if(DBG){
            Log.d(TAG, "onLoadLanguage(lang=" + lang + ", country=" + country + ", variant" + variant + ")");
        }
        return android.speech.tts.TextToSpeech.LANG_AVAILABLE;
    }
    @Override
    protected void onStop() {
        if(DBG){
            Log.d(TAG, "onStop()");
        }
        // The framework calls onStop to cancel current synthesis; the engine's stop is the only
        // action taken.
        mTts.stop();
    }
    private void checkUpdate(){
    	SharedPreferences pref = getSharedPreferences(Constant.UPDATE_INFO, Context.MODE_PRIVATE);
    	long currentTime = System.currentTimeMillis();
    	boolean enableSUS = SysProp.isBGDataEnable();
    	// 距上次检查更新超过7天
    	boolean moreThanOneWeek = (currentTime - pref.getLong(Constant.LAST_UPDATE_TIME, 0)) > Constant.ONE_WEEK;
    	
    	Log.i(TAG,"enable SUS:"+enableSUS);
    	Log.i(TAG,"more than 1 week:"+moreThanOneWeek);
    	
		// Queries only with background data on, more than a week since LAST_UPDATE_TIME, and no
		// upgrade running; a missing timestamp reads as 0, so it counts as overdue.
		if (enableSUS && moreThanOneWeek && UpgradeStats.STAT == UpgradeStats.IDLE) {
			Log.i("SUS","IDLE, START");
			// The package name and version code from this info object identify the app in the
			// update query.
			LasfAppInfo lasfAppInfo = UpgradeUtil
					.getLasfAppInfo(getApplicationContext());
			SUS.AsyncQueryLatestVersionByPackageName(getApplicationContext(),
					lasfAppInfo.getPackName(),
					lasfAppInfo.getVersionCode(), null);
		}
    }
    
    AudioManager.OnAudioFocusChangeListener audioListener = new AudioManager.OnAudioFocusChangeListener() { 
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.i(TAG,"focusChange:"+ focusChange);
            // Only full or transient loss is handled; gain events are ignored. The flag is cleared
            // only when the abandon call is granted.
            if (AudioManager.AUDIOFOCUS_LOSS == focusChange 
                    || AudioManager.AUDIOFOCUS_LOSS_TRANSIENT == focusChange) {
                mTts.stop();
                AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                if(mIsHaveAudioFocus&&(audioManager.abandonAudioFocus(audioListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)) {  
                    mIsHaveAudioFocus = false; 
                }
            }
            
        }

	}; 
    @Override
    protected synchronized void onSynthesizeText(SynthesisRequest request, SynthesisCallback callback) {
        if(DBG){
            Log.d(TAG, "onSynthesizeText(...)");
        }
		int requestSpeechRate = request.getSpeechRate();
		int requestPitch = request.getPitch();
		String requestText = request.getText();
		// Missing parameters come back as -1, which later selects the music stream and the
		// stream's current volume.
		int requestStreamType = request.getParams().getInt(android.speech.tts.TextToSpeech.Engine.KEY_PARAM_STREAM, -1);
		float requestVolume = request.getParams().getFloat(android.speech.tts.TextToSpeech.Engine.KEY_PARAM_VOLUME, -1);
		printRequestLog(requestSpeechRate, requestPitch, requestText, requestStreamType, requestVolume);

		// Rate and pitch are applied before callback.start, so the engine has the request's values
		// before speak runs.
		changeTtsSpeakParams(requestSpeechRate, requestPitch);
		
		// Declares 16 kHz, 16-bit, mono PCM to the framework. No audio is passed through the
		// callback here; speak receives the stream type and volume instead.
		callback.start(16000,AudioFormat.ENCODING_PCM_16BIT,1);
		Log.d(TAG, "call callback.start(16000,AudioFormat.ENCODING_PCM_16BIT,1)");
		
		boolean ttsSuccess = true;
        
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The returned package name is discarded, so this call only logs the client.
		getClientPkg();
		
		try {
			int finalStreamType = AudioManager.STREAM_MUSIC;
			if(requestStreamType >= 0){
				finalStreamType = requestStreamType;
			}
			
			//策略：
			//如果蓝牙SCO已开启，则将音乐类型的请求改为通话类型
			if(finalStreamType == AudioManager.STREAM_MUSIC && audioManager.isBluetoothScoOn()){
				finalStreamType = AudioManager.STREAM_VOICE_CALL;
			}
			
			int finalVolume = 0;
			// A volume from 0 to 1 is scaled to the stream's maximum; for example, a maximum of 15
			// and a volume of 0.5 give round(7.5) = 8. Any other value, including the -1 default,
			// keeps the stream's current volume.
			if(requestVolume >= 0 && requestVolume <= 1.0){
				float maxVolume = audioManager.getStreamMaxVolume(finalStreamType);
				finalVolume = Math.round(maxVolume*requestVolume);
			}else{
				finalVolume = audioManager.getStreamVolume(finalStreamType);
			}

			if(DBG){
				Log.d(TAG, "final streamType = "+finalStreamType+"");
				Log.d(TAG, "final volume = "+finalVolume+"");
			}
			
        	// Focus is requested only when it is not already held, and speak still runs if the
        	// request is denied.
        	if (mIsHaveAudioFocus == false) {
            	int grantAudioFocusResult = audioManager.requestAudioFocus(audioListener, finalStreamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);   
            	if(DBG){
            		Log.d(TAG,"am.requestAudioFocus return:"+grantAudioFocusResult);
            	}
            	if (grantAudioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {  
            		mIsHaveAudioFocus = true;
            	}
        	}
        	//进行朗读
			mTts.speak(requestText,finalStreamType,finalVolume);
		} catch (Exception e) {
			ttsSuccess = false;
			Log.d(TAG, String.valueOf(e.getMessage()));
		} finally {
			//如果此次存在音频锁定，则放弃锁定
			if (mIsHaveAudioFocus == true) {
				// Abandoning in finally releases focus whether speak returns or throws.
				int grantAudioFocusResult = audioManager.abandonAudioFocus(audioListener);
				if(grantAudioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
					mIsHaveAudioFocus = false;
				}
			}
		}
		
		// Error is reported only when speak or the setup before it threw.
		if(ttsSuccess){
			if(DBG){
				Log.d(TAG, "call callback.done()");
			}
			callback.done();
		}else{
			if(DBG){
				Log.d(TAG, "call callback.error()");
			}
			callback.error();
		}

    }

	private void printRequestLog(int requestSpeechRate, int requestPitch,
			String requestText, int requestStreamType, float requestVolume) {
		if (DBG) {
			Log.d(TAG, "request.getSpeechRate = " + requestSpeechRate);
			Log.d(TAG, "request.getPitch = " + requestPitch);
			Log.d(TAG, "request.getText = " + requestText);
			Log.d(TAG, "request Engine.KEY_PARAM_STREAM = " + requestStreamType);
			Log.d(TAG, "request Engine.KEY_PARAM_VOLUME = " + requestVolume);
		}
	}

	//将系统传递的语速、音调转换为本地引擎的取值
	private void changeTtsSpeakParams(int requestSpeechRate, int requestPitch){
		// Both values go through the same table, so an unlisted rate or pitch maps to the neutral
		// 10.
		int localSpeakRate = transLocal(requestSpeechRate);
		int localPitch = transLocal(requestPitch);
		// A new PlayOption carries the default language type, so only speed and pitch change here.
		// Skipping unchanged values avoids a changeSetting call on every request.
		if(localSpeakRate != mCurrTtsSpeakRate || localPitch != mCurrTtsPitch){
			PlayOption po = new PlayOption();
			po.setReadSpeed(localSpeakRate);
			po.setPitch(localPitch);
			mTts.changeSetting(po);
			mCurrTtsSpeakRate = localSpeakRate;
			mCurrTtsPitch = localPitch;
		}
	}
		
	/**
	 * Only exact system values are translated; for example, 200 gives 15. Any value in between,
	 * such as 100 or 120, falls to the default 10.
	 */
	private int transLocal(int sysValue){
		switch(sysValue){
		case 60:
			return 7;
		case 80:
			return 9;
		case 150:
			return 12;
		case 200:
			return 15;
		case 250:
			return 17;
		case 300:
			return 20;
		case 350:
			return 22;
		case 400:
			return 25;
		default:
			return 10;
		}
	}

	/**
	 * 返回使用SYS_TTS服务的客户端所在的包名
	 */
	String getClientPkg(){
		// Finds this app's process by the first package of its own uid. It then reads that
		// process's importanceReasonPid, the client process keeping it alive, and maps that pid to
		// the client's first package through pkgMap.
		ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appList = manager.getRunningAppProcesses();
        int uid = android.os.Process.myUid();
        PackageManager pm = getPackageManager();
        String packName = pm.getPackagesForUid(uid)[0];        
        String clientPkg = null;
        RunningAppProcessInfo clientApp = null;
        Map<Integer,String> pkgMap = new HashMap<Integer,String>();
        for(RunningAppProcessInfo appinfo : appList){
        	pkgMap.put(appinfo.pid, appinfo.pkgList[0]);
        	if(appinfo.pkgList[0].equals(packName)){
        		clientApp = appinfo;
        	}
        }
        int clientPid = 0;
        if(appList!=null&&clientApp!=null){
			clientPid = clientApp.importanceReasonPid;
        	clientPkg = pkgMap.get(clientPid);
        }
        // When no client is found, or the lookup gives the literal text "null", every running
        // process is dumped to a warning log with a stack trace.
        if(clientPkg==null||"null".equals(clientPkg)){
        	StringBuilder sb = new StringBuilder();
        	for(RunningAppProcessInfo info:appList){
        		sb.append("importance=" + info.importance+";\r\n");
        		sb.append("importanceReasonCode=" + info.importanceReasonCode+";\r\n");
        		sb.append("importanceReasonPid=" + info.importanceReasonPid+";\r\n");
        		sb.append("lru=" + info.lru+";\r\n");
        		sb.append("pid=" + info.pid+";\r\n");
        		sb.append("processName=" + info.processName+";\r\n");
        		sb.append("uid=" + info.uid+";\r\n");
        		sb.append("pkgList=" + Arrays.toString(info.pkgList) + ";\r\n");
        		sb.append("========;\r\n");
        	}
        	Log.w(TAG, "can not found client pkg.", new Exception("client pkg is null"+sb));
        }

		if(DBG){
			Log.d(TAG, "current pkg=" + packName + ",new task from app: pid=" 
					+ clientPid + ", pkg:" +clientPkg);
		}

		return clientPkg;
	}
    
}
