/*
 * Joins a test to TTSService as the framework would. It takes the service start that
 * TheApplication made, creates that service, binds it with the TTS action and registers itself as
 * the callback under its caller binder. Utterance ends arrive through the callback methods into a
 * queue that end() reads one at a time. Every PCM write to an AudioTrack reaches
 * onAudioDataWritten, which counts the bytes and can hold the writer.
 */
package com.lenovo.lasf.tts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.speech.tts.ITextToSpeechCallback;
import android.speech.tts.ITextToSpeechService;
import android.speech.tts.TextToSpeech;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An app speaking through TTSService as Android's TTS framework joins them: the service that
 * TheApplication started is created, bound and given a callback.
 */
class TtsClient extends ITextToSpeechCallback.Stub
        implements ShadowAudioTrack.OnAudioDataWrittenListener {
    final TTSService service;
    final ITextToSpeechService tts;
    /**
     * Identifies this client to the service: the callback and every speak and stop call are keyed
     * by it.
     */
    final IBinder caller = new Binder();
    /**
     * Bytes of every PCM write seen since construction, summed across utterances.
     */
    final AtomicLong pcmBytes = new AtomicLong();
    /**
     * The track of the latest write, which the tests read for its format and volume.
     */
    volatile AudioTrack pcmTrack;
    /** Counted down at the first PCM write. */
    final CountDownLatch playing = new CountDownLatch(1);
    /** When set, each PCM write waits until the track stops playing. */
    volatile boolean holdPlayer;
    /**
     * Holds one entry per finished utterance, in the order the callbacks arrive.
     */
    private final BlockingQueue<String> ends = new LinkedBlockingQueue<String>();

    TtsClient() throws RemoteException {
        // getNextStartedService takes the start that TheApplication.onCreate made, and the service
        // is created from that Intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(TTSService.class, started).create().get();
        tts = ITextToSpeechService.Stub.asInterface(
                service.onBind(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE)));
        tts.setCallback(caller, this);
        ShadowAudioTrack.addAudioDataListener(this);
    }

    /** Queues the text and returns at once. */
    void start(String text, Bundle params) throws RemoteException {
        // QUEUE_ADD queues the text behind any earlier one, and the text also serves as the
        // utterance id.
        tts.speak(caller, text, TextToSpeech.QUEUE_ADD, params, text);
    }

    /** Waits for the next utterance to end: "success", "error" or "stop"; null after a minute. */
    String end() throws InterruptedException {
        // poll returns null if nothing ends within 60 s.
        return ends.poll(60, TimeUnit.SECONDS);
    }

    String speak(String text, Bundle params) throws Exception {
        start(text, params);
        return end();
    }

    void stop() throws RemoteException {
        tts.stop(caller);
    }

    @Override
    public void onAudioDataWritten(AudioTrack audioTrack, byte[] audioData, AudioFormat format) {
        // This runs on the thread writing the PCM, so the count and the hold below take place
        // inside the service's playback.
        pcmBytes.addAndGet(audioData.length);
        pcmTrack = audioTrack;
        playing.countDown();
        long until = System.currentTimeMillis() + 10000;
        // While held, waits for the track to leave PLAYING, as after a stop or a focus loss, for
        // at most 10 s; an interrupt ends the wait.
        while (holdPlayer && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
                && System.currentTimeMillis() < until) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void onSuccess(String utteranceId) {
        ends.add("success");
    }

    @Override
    public void onError(String utteranceId, int errorCode) {
        ends.add("error");
    }

    @Override
    public void onStop(String utteranceId, boolean isStarted) {
        ends.add("stop");
    }

    /**
     * Only the end of an utterance matters here, so the other callbacks do nothing.
     */
    @Override
    public void onStart(String utteranceId) {
    }

    @Override
    public void onBeginSynthesis(String utteranceId, int sampleRateInHz, int audioFormat,
            int channelCount) {
    }

    @Override
    public void onAudioAvailable(String utteranceId, byte[] audio) {
    }

    @Override
    public void onRangeStart(String utteranceId, int start, int end, int frame) {
    }
}
