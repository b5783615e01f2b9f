/*
 * Speaks text by running a native synthesis engine on the calling thread while a separate player
 * thread streams its PCM output to an AudioTrack. init creates the engine, stores its handle in
 * mHandle and registers one text callback and one audio callback; it must run before speak,
 * changeSetting or unInit. speak hands GBK text to the text callback and links the audio callback
 * to a fresh byte queue stream, which the Player thread drains. Closing that stream, at end of
 * data or after stop(), makes the audio callback ask the engine to stop synthesis. speak then
 * blocks until the player thread has ended.
 */
package com.lenovo.lasf.tts;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.speakit.tts.engine.ByteBuffer;
import com.speakit.tts.engine.ITTSInputTextProc;
import com.speakit.tts.engine.ITTSOutputVoiceProc;
import com.speakit.tts.engine.LongInt;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TextToSpeechImpl implements TextToSpeech {

    private final static String TAG = "TextToSpeechImpl";
    private TtsEngine mTtsEngine;

    /**
     * Once an init step of this instance returns nonzero, nothing here sets it back to true.
     */
    private boolean mTtsInitSuccess = true;

    private volatile Player mPlayer; // 因为在不同的线程中会被访问，所以设置为volatile

    /**
     * hwTTSInit fills this handle, and its nValue identifies the engine instance in every later
     * engine call.
     */
    LongInt mHandle = new LongInt();

    /**
     * Both callbacks are created once in init and reused by every speak, which only swaps the text
     * buffer and the target stream.
     */
    private SetInputTextProc inputTextProc;
    private GetOutputVoiceProc outputVoiceProc;

    private AudioManager mAudioManager;

    @Override
    public void init(Context c, PlayOption option) {
        // tts init
        mTtsEngine = new TtsEngine();
        mAudioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);

        // The first two entries of the option's library paths become the two named library
        // arguments of hwTTSInit.
        String[] lib = option.getLibPath();

        String szCNLib = lib[0];
        String szENLib = lib[1];
        int nRet = mTtsEngine.hwTTSInit(c.getAssets(), szCNLib, szENLib, "", mHandle);
        Log.i(TAG, "mTtsEngine.hwTTSInit() , return code == " + nRet);
        if (nRet != 0) {
            mTtsInitSuccess = false;
        }

        nRet = mTtsEngine.hwTTSSetParam(mHandle.nValue, 6, 2);

        // The callbacks are registered even if hwTTSInit failed; the failure only shows later,
        // through mTtsInitSuccess in speak.
        inputTextProc = new SetInputTextProc();
        outputVoiceProc = new GetOutputVoiceProc();

        /* Set the input/output callback function */
        nRet = mTtsEngine.hwTTSSetInputTextCB(mHandle.nValue, inputTextProc);
        Log.i(TAG, "mTtsEngine.hwTTSSetInputTextCB() , return code == " + nRet);
        if (nRet != 0) {
            mTtsInitSuccess = false;
        }
        nRet = mTtsEngine.hwTTSSetOutputVoiceCB(mHandle.nValue, outputVoiceProc);
        Log.i(TAG, "mTtsEngine.hwTTSSetOutputVoiceCB() , return code == " + nRet);
        if (nRet != 0) {
            mTtsInitSuccess = false;
        }

    }

    @Override
    public void speak(String str, int streamType, int volume) throws Exception {
        if (!mTtsInitSuccess) {
            throw new Exception("tts 初始化失败");
        }
        // Each call gets a new stream, so audio from an earlier call cannot reach this player.
        ConcurrentByteInputStream in = new ConcurrentByteInputStream();
        // The engine receives the text as GBK bytes, so characters outside GBK do not reach it as
        // written.
        inputTextProc.setVoiceBuffer(str.getBytes("GBK"));
        outputVoiceProc.setInputStream(in);

        Player player = new Player(in, streamType, volume);
        // The player is published before it starts, so a stop() on another thread can find it
        // during synthesis.
        mPlayer = player;
        player.start();

        long start_time = System.currentTimeMillis();
        // While this runs, the engine reads the text through the input callback and delivers audio
        // through the output callback registered in init.
        mTtsEngine.hwTTSSynthesize(mHandle.nValue);
        long end_time = System.currentTimeMillis();
        Log.i(TAG, "synthesize duration:" + (end_time - start_time) + "ms");

        // Blocks the caller until the player thread ends, whether by end of stream or by stop().
        while (player.getState() != Thread.State.TERMINATED) {
            Thread.sleep(10);
        }
    }

    @Override
    public void stop() {
        // Nothing plays before the first speak() or after an earlier stop() took the player.
        Player player = mPlayer;
        if (player == null) {
            return;
        }

        // Stopping the track ends the player loop at its next play state check, which comes after
        // its pending read returns.
        player.stopPlay();

        while (player.getState() != Thread.State.TERMINATED) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The reference is cleared only after the thread has ended, so a second stop() returns at
        // once.
        mPlayer = null;
    }

    @Override
    public void changeSetting(PlayOption option) {
        // The option's read speed and pitch are passed under parameter ids 2 and 1 of the current
        // handle.
        mTtsEngine.hwTTSSetParam(mHandle.nValue, 2, option.getReadSpeed());
        mTtsEngine.hwTTSSetParam(mHandle.nValue, 1, option.getPitch());
    }

    @Override
    public void unInit() {
        mTtsEngine.hwTTSEnd(mHandle.nValue);
    }

    /**
     * Feeds the whole byte array to the engine in one callback, reporting its full length as the
     * text size.
     */
    class SetInputTextProc implements ITTSInputTextProc {

        byte[] buffer;

        public void setVoiceBuffer(byte[] buffer) {
            this.buffer = buffer;
        }

        public int callBackProc(ByteBuffer pText, LongInt piSize) {
            pText.arrBytes = buffer;
            piSize.nValue = pText.arrBytes.length;
            return 0;
        }
    }

    class GetOutputVoiceProc implements ITTSOutputVoiceProc {

        ConcurrentByteInputStream in;

        public void setInputStream(ConcurrentByteInputStream cin) {
            in = cin;
        }

        /**
         * A zero voice size marks the end of synthesis: the stream is told no more data comes, so
         * the reader can return -1 once the queue is empty.
         */
        public int callBackProc(long iOutputFormat, ByteBuffer pVoiceData,
                                long iVoiceSize) {
            // A closed stream means the player has quit, so synthesis is stopped instead of
            // queueing audio nobody reads.
            if (in.isClose()) {
                mTtsEngine.hwTTSSynthStop(mHandle.nValue);
            } else {
                if (iVoiceSize != 0) {
                    for (int i = 0; i < iVoiceSize; i++) {
                        // Each sample byte is boxed and queued one at a time; the player thread
                        // polls them from the other end.
                        in.mQueue.offer(pVoiceData.arrBytes[i]);
                    }
                } else {
                    in.endOfStream();
                    mTtsEngine.hwTTSSynthStop(mHandle.nValue);
                }

            }
            return 0;
        }
    }

    /**
     * A polling byte queue: the engine callback thread writes into mQueue, and the player thread
     * reads it through read().
     */
    class ConcurrentByteInputStream extends InputStream {

        Queue<Byte> mQueue = new ConcurrentLinkedQueue<Byte>();

        volatile boolean end = false;
        volatile boolean isClose = false;

        @Override
        public int read() throws IOException {
            if (isClose) {
                return -1;
            }
            Byte b = mQueue.poll();
            // Bytes queued before endOfStream() are still returned, because a poll happens before
            // the end flag is checked; only an empty queue after the end yields -1.
            while (!end && b == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                b = mQueue.poll();
            }
            // Masking keeps returned bytes in 0 to 255, so a data byte of -1 becomes 255 and -1
            // stays the end signal.
            return b != null ? (b.byteValue() & 0xFF) : -1;
        }

        public void endOfStream() {
            end = true;
        }

        @Override
        public void close() throws IOException {
            this.isClose = true;
        }

        public boolean isClose() {
            return isClose;
        }

    }

    class Player extends Thread {

        private AudioTrack audioTrack;
        private InputStream in;

        /**
         * The track is started here, before the thread runs, so the play state check in run()
         * passes on the first pass.
         */
        public Player(InputStream in, int streamType, int volume) throws Exception {
            super("tts player thread");
            initAudioTrack(streamType, volume);
            this.in = in;
            audioTrack.play();
            Log.i(TAG, "audioTrack.play();");
        }

        @Override
        public void run() {
            // At 16000 Hz with 16-bit mono samples, 320 bytes are 160 samples, that is 10 ms of
            // audio.
            byte[] buffer = new byte[320];
            int length = 0;
            try {
                // The inherited bulk read calls read() per byte, so each pass waits until 320
                // bytes are queued or the stream ends.
                while (-1 != (length = in.read(buffer))
                        && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.write(buffer, 0, length);
                    audioTrack.flush();
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing the stream on every exit path signals the output callback to stop
                    // the engine.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                audioTrack.release();
                Log.i(TAG, "audioTrack.release();");
            }
        }

        public void stopPlay() {
            if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.stop();
                Log.i(TAG, "audioTrack.stop();");
            }
        }

        private void initAudioTrack(int streamType, int volume) throws Exception {
            int iMinBufSize = AudioTrack.getMinBufferSize(32000,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(streamType, 16000,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, iMinBufSize,
                    AudioTrack.MODE_STREAM);
            Log.i(TAG,
                    "init AudioTrack(streamType, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, iMinBufSize, AudioTrack.MODE_STREAM);");
            Log.i(TAG, "streamType = " + streamType);
            // volume is a stream volume: the track plays at its share of the stream's current
            // volume, so the stream's own volume keeps full gain and more is clamped to it.
            int streamVolume = mAudioManager.getStreamVolume(streamType);
            // With a stream volume of 10 and a requested volume of 5, the gain is 0.5; at stream
            // volume 0 the track keeps its default gain.
            if (streamVolume > 0) {
                float gain = (float) volume / streamVolume;
                audioTrack.setStereoVolume(gain, gain);
            }

        }
    }
}
