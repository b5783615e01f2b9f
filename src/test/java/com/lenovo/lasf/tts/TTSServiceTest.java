/*
 * Speaks through TTSService the way Android's TTS framework does, by way of TtsClient. It checks
 * the effects on the AudioTrack and in the TextToSpeechImpl call log: the PCM written, when rate
 * and pitch are passed on, the stream, volume and audio focus used, and how a stop or a focus loss
 * ends an utterance. Byte totals and log counts grow across a test, so each check compares against
 * a value taken earlier in that test.
 */
package com.lenovo.lasf.tts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** TTSService as Android's TTS framework calls it for an app. */
@RunWith(RobolectricTestRunner.class)
public class TTSServiceTest {
    /**
     * Twenty sentences keep the speech playing long after the first write, so a test can still
     * stop it at that point.
     */
    private static final String LONG_TEXT = "今天天气很好，我们一起去公园散步吧。".repeat(20);

    private TtsClient client;
    private AudioManager audioManager;

    @Before
    public void setUp() throws Exception {
        client = new TtsClient();
        audioManager = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void speaksTextAsPcmAt16kHzMono16Bit() throws Exception {
        assertEquals("success", client.speak("你好，世界", new Bundle()));

        // At 16 kHz, mono and 16 bits, a second of audio is 32000 bytes, so more than 16000 bytes
        // means more than half a second of speech.
        assertTrue(client.pcmBytes.get() > 16000);
        assertEquals(16000, client.pcmTrack.getSampleRate());
        assertEquals(1, client.pcmTrack.getChannelCount());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, client.pcmTrack.getAudioFormat());
    }

    @Test
    public void endsWithErrorWhenPlayingFails() throws Exception {
        // The shadow's play then throws IllegalStateException, which must end the utterance with
        // onError. The flag is set through a static method, so finally clears it for later tests.
        ShadowAudioTrack.enableIllegalStateOnPlay(true);
        try {
            assertEquals("error", client.speak("你好", new Bundle()));
        } finally {
            ShadowAudioTrack.enableIllegalStateOnPlay(false);
        }
    }

    @Test
    public void rateAndPitchReachTheEngineOnlyWhenTheyChange() throws Exception {
        long fast = pcmBytesOf(400, 100);
        // The count covers the whole log so far, so taking it after the first 400/100 call means
        // it already includes that call's change.
        int settings = changeSettingCalls();
        // The same rate and pitch a second time reach the engine without a changeSetting call.
        pcmBytesOf(400, 100);
        assertEquals(settings, changeSettingCalls());

        long slow = pcmBytesOf(60, 100);
        assertEquals(settings + 1, changeSettingCalls());
        // Rate 60 makes the same text more than twice as many bytes as rate 400.
        assertTrue(slow > 2 * fast);

        pcmBytesOf(60, 200);
        assertEquals(settings + 2, changeSettingCalls());
        // Values that transLocal does not list, such as 120, count as normal (10).
        pcmBytesOf(100, 100);
        pcmBytesOf(120, 90);
        // (100, 100) changes the setting once and (120, 90) maps to the same engine values, so the
        // count ends three above the first one.
        assertEquals(settings + 3, changeSettingCalls());
    }

    @Test
    public void streamAndVolumeFollowTheRequest() throws Exception {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        client.speak("你好", new Bundle());
        // Without parameters, the music stream and its current volume, 6, are passed to the
        // engine's speak.
        assertArrayEquals(new int[] { AudioManager.STREAM_MUSIC, 6 }, lastSpeakArgs());

        Bundle params = new Bundle();
        params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_ALARM);
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 0.5f);
        int alarmMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarmMax, 0);
        client.speak("你好", params);
        // The volume parameter scales the stream's maximum and is then rounded: a maximum of 7
        // would give round(3.5) = 4.
        assertArrayEquals(new int[] { AudioManager.STREAM_ALARM, Math.round(alarmMax * 0.5f) },
                lastSpeakArgs());
        // The track plays that volume as its share of the stream's current volume.
        assertEquals(Math.round(alarmMax * 0.5f) / (float) alarmMax,
                (float) ReflectionHelpers.getField(client.pcmTrack, "mLeftVolume"), 0.001f);

        audioManager.setBluetoothScoOn(true);
        params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.5f);
        client.speak("你好", params);
        // With Bluetooth SCO on, the voice-call stream and its current volume, 3, are used, and
        // the requested 1.5 is not applied.
        assertArrayEquals(new int[] { AudioManager.STREAM_VOICE_CALL, 3 }, lastSpeakArgs());
    }

    @Test
    public void asksTransientFocusAndStopsWhenItIsLost() throws Exception {
        ShadowAudioManager shadowAudio = shadowOf(audioManager);
        // Each write then waits while the track plays, so exactly one write lands before focus is
        // lost.
        client.holdPlayer = true;
        client.start(LONG_TEXT, new Bundle());
        assertTrue(client.playing.await(30, TimeUnit.SECONDS));
        ShadowAudioManager.AudioFocusRequest focus = shadowAudio.getLastAudioFocusRequest();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, focus.durationHint);
        assertEquals(AudioManager.STREAM_MUSIC, focus.streamType);

        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);

        // A full focus loss ends the utterance as a success, not a stop. By then only the first
        // write's 320 bytes have landed, which is 10 ms of audio at 16 kHz, 16-bit mono.
        assertEquals("success", client.end());
        assertEquals(320, client.pcmBytes.get());
        // Focus is given back with the same listener that asked for it.
        assertEquals(focus.listener, shadowAudio.getLastAbandonedAudioFocusListener());

        // A transient loss, such as an incoming call, stops the speech too.
        client.start(LONG_TEXT, new Bundle());
        // Waits up to 30 s for the second utterance's first 320-byte write before the loss.
        for (int i = 0; i < 3000 && client.pcmBytes.get() < 640; i++) {
            Thread.sleep(10);
        }
        shadowAudio.getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals("success", client.end());
        // This utterance also ends after one write, so the total is 320 + 320 bytes.
        assertEquals(640, client.pcmBytes.get());
    }

    @Test
    public void stopFromTheAppStopsTheSpeech() throws Exception {
        client.holdPlayer = true;
        client.start(LONG_TEXT, new Bundle());
        assertTrue(client.playing.await(30, TimeUnit.SECONDS));

        client.stop();

        // A stop from the app ends the utterance through onStop.
        assertEquals("stop", client.end());
        assertEquals(320, client.pcmBytes.get());

        // A second stop, here a focus loss, finds nothing playing and returns.
        Thread focusLoss = new Thread(() -> client.service.audioListener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS));
        // The second loss runs on its own daemon thread, and the test requires it to finish within
        // the 10 s join.
        focusLoss.setDaemon(true);
        focusLoss.start();
        focusLoss.join(10000);
        assertFalse(focusLoss.isAlive());
    }

    @Test
    public void reportsZhoChnAndEveryLanguageAvailable() throws Exception {
        // The service reports zho-CHN, that is, Chinese in China.
        assertArrayEquals(new String[] { "zho-CHN", "CHN", "" }, client.tts.getLanguage());
        // Any language counts as available, here French and German.
        assertEquals(TextToSpeech.LANG_AVAILABLE, client.tts.isLanguageAvailable("fra", "FRA", ""));
        assertEquals(TextToSpeech.LANG_AVAILABLE,
                client.tts.loadLanguage(client.caller, "deu", "DEU", ""));
    }

    @Test
    public void initsTheEngineOnCreateEndsItOnDestroyAndLogsEachCall() throws Exception {
        // Creating the service logs init with the service itself and a hwTTSInit return code of 0.
        assertTrue(logged(".init(com.lenovo.lasf.tts.TTSService@"));
        assertTrue(logged("mTtsEngine.hwTTSInit() , return code == 0"));
        client.speak("你好", new Bundle());
        // 3 is AudioManager.STREAM_MUSIC, the stream used when none is requested.
        assertTrue(logged(".speak(你好,3,"));

        client.service.onDestroy();

        // onDestroy calls unInit, whose end line carries its time.
        assertTrue(logged(".unInit(), ("));
    }

    private long pcmBytesOf(int rate, int pitch) throws Exception {
        Bundle params = new Bundle();
        params.putInt(TextToSpeech.Engine.KEY_PARAM_RATE, rate);
        params.putInt(TextToSpeech.Engine.KEY_PARAM_PITCH, pitch);
        long before = client.pcmBytes.get();
        assertEquals("success", client.speak("你好世界", params));
        // The difference is this utterance's byte count, because pcmBytes counts every write the
        // client sees.
        return client.pcmBytes.get() - before;
    }

    /**
     * Counts every logged changeSetting call of the test so far.
     */
    private int changeSettingCalls() {
        int calls = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TextToSpeechImpl")) {
            if (item.msg.contains(".changeSetting(")) {
                calls++;
            }
        }
        return calls;
    }

    /** The stream and volume of the last speak call, from the call log. */
    private int[] lastSpeakArgs() {
        // Only lines that end with the call's time match, so each finished speak call gives one
        // line. The greedy .* leaves the last two numbers, stream and volume, to the groups; the
        // last match wins, and null means there was none.
        Pattern speak = Pattern.compile("\\.speak\\(.*,(\\d+),(\\d+)\\), \\(\\d+ ms\\)");
        int[] args = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TextToSpeechImpl")) {
            Matcher m = speak.matcher(item.msg);
            if (m.find()) {
                args = new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) };
            }
        }
        return args;
    }

    /**
     * Substring match over every TextToSpeechImpl line logged in this test.
     */
    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TextToSpeechImpl")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
