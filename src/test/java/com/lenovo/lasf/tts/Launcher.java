/*
 * Runs one utterance for a person to try by hand. A TtsClient takes the service start that
 * TheApplication made, rate and pitch go into the request only when given, and the result is
 * printed rather than asserted.
 */
package com.lenovo.lasf.tts;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, under Robolectric (TheApplication.onCreate runs and starts
 * TTSService), and speaks one text through the service as a TTS client does:
 * mvn test -Dtest=Launcher -Dtext=你好 [-Drate=150] [-Dpitch=100]
 * Plain mvn test does not run it: its name matches no test pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void speak() throws Exception {
        TtsClient client = new TtsClient();
        Bundle params = new Bundle();
        if (System.getProperty("rate") != null) {
            // Integer.getInteger reads the rate system property as an Integer.
            params.putInt(TextToSpeech.Engine.KEY_PARAM_RATE, Integer.getInteger("rate"));
        }
        if (System.getProperty("pitch") != null) {
            params.putInt(TextToSpeech.Engine.KEY_PARAM_PITCH, Integer.getInteger("pitch"));
        }
        String end = client.speak(System.getProperty("text", "你好"), params);
        // end is null when no callback came within a minute.
        System.out.println("utterance ended: " + end + ", " + client.pcmBytes.get()
                + " PCM bytes reached the AudioTrack");
    }
}
