// Stand-in for the native synthesis engine, whose library and voice data can't be had here. It
// hands synthesis on to Debian's espeak-ng: the Mandarin data path picks the voice cmn, else the
// English path picks en; the data files themselves are not read.
package com.speakit.tts.engine;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Handles from hwTTSInit are only counted: every method ignores dwHandle and keeps voice, pitch,
 * speed and callbacks on this object, so two handles from one instance share them, and the
 * AssetManager and szDMLib are never read.
 */
public class TTSEngine {
    private static final String TAG = "TTSEngine";
    private static final int PARAM_PITCH = 1;
    private static final int PARAM_SPEED = 2;
    private static final long ESPEAK_RATE = 22050;
    private static final long OUTPUT_RATE = 16000;
    private static final int WAV_HEADER_SIZE = 44;
    private static long lastHandle = 0;

    private String voice;
    private long pitch = 10;
    private long speed = 10;
    private ITTSInputTextProc inputProc;
    private ITTSOutputVoiceProc outputProc;
    private volatile boolean stopRequested;

    public int hwTTSInit(AssetManager ass, String szCNLib, String szENLib, String szDMLib,
            LongInt pdwHandle) {
        if (szCNLib != null && !szCNLib.isEmpty()) {
            voice = "cmn";
        } else if (szENLib != null && !szENLib.isEmpty()) {
            voice = "en";
        } else {
            return -1;
        }
        synchronized (TTSEngine.class) {
            pdwHandle.nValue = ++lastHandle;
        }
        return 0;
    }

    /** 1 is pitch and 2 is speed, on the engine's scale where 10 is normal; others are ignored. */
    public int hwTTSSetParam(long dwHandle, int nParam, long iValue) {
        if (nParam == PARAM_PITCH) {
            pitch = iValue;
        } else if (nParam == PARAM_SPEED) {
            speed = iValue;
        }
        return 0;
    }

    public int hwTTSSetInputTextCB(long dwHandle, ITTSInputTextProc iCallBack) {
        inputProc = iCallBack;
        return 0;
    }

    public int hwTTSSetOutputVoiceCB(long dwHandle, ITTSOutputVoiceProc iCallBack) {
        outputProc = iCallBack;
        return 0;
    }

    /**
     * Speaks the text that the input callback gives (GBK bytes), hands 16 kHz mono 16-bit PCM to
     * the output callback as it comes, and ends with one output call of size 0.
     */
    public int hwTTSSynthesize(long dwHandle) {
        stopRequested = false;
        int ret = -1;
        ByteBuffer text = new ByteBuffer();
        LongInt size = new LongInt();
        if (inputProc.callBackProc(text, size) == 0) {
            ret = synthesize(new String(text.arrBytes, 0, (int) size.nValue, Charset.forName("GBK")));
        }
        outputProc.callBackProc(0, new ByteBuffer(), 0);
        return ret;
    }

    public int hwTTSSynthStop(long dwHandle) {
        stopRequested = true;
        return 0;
    }

    public int hwTTSEnd(long dwHandle) {
        inputProc = null;
        outputProc = null;
        return 0;
    }

    private int synthesize(String text) {
        Process espeak;
        try {
            espeak = new ProcessBuilder("espeak-ng", "-v", voice,
                    "-s", String.valueOf(175 * speed / 10),
                    "-p", String.valueOf(Math.min(99, 50 * pitch / 10)),
                    "--stdout", "--stdin")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException e) {
            Log.e(TAG, "espeak-ng can't run", e);
            return -1;
        }
        try (OutputStream stdin = espeak.getOutputStream();
                InputStream wav = espeak.getInputStream()) {
            stdin.write(text.getBytes(StandardCharsets.UTF_8));
            stdin.close();
            wav.readNBytes(WAV_HEADER_SIZE);
            byte[] in = new byte[4410];
            int have = 0;
            long inSamples = 0;
            long outSamples = 0;
            int n;
            while (!stopRequested && (n = wav.read(in, have, in.length - have)) != -1) {
                have += n;
                int samples = have / 2;
                // Nearest sample: output sample j takes input sample j * 22050 / 16000.
                ByteBuffer out = new ByteBuffer();
                out.arrBytes = new byte[(int) (samples * OUTPUT_RATE / ESPEAK_RATE + 1) * 2];
                int outSize = 0;
                long src;
                // On the first full read of 4410 bytes, the 2205 samples give output samples 0 to
                // 1599, because sample 1600 maps to 1600 * 22050 / 16000 = 2205, which is past the
                // chunk.
                while ((src = outSamples * ESPEAK_RATE / OUTPUT_RATE) < inSamples + samples) {
                    int i = (int) (src - inSamples) * 2;
                    out.arrBytes[outSize++] = in[i];
                    out.arrBytes[outSize++] = in[i + 1];
                    outSamples++;
                }
                inSamples += samples;
                if (have % 2 == 1) {
                    in[0] = in[have - 1];
                }
                have %= 2;
                if (outSize > 0) {
                    outputProc.callBackProc(0, out, outSize);
                }
            }
            if (stopRequested) {
                espeak.destroy();
                return 0;
            }
            return espeak.waitFor() == 0 ? 0 : -1;
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "espeak-ng failed", e);
            espeak.destroy();
            return -1;
        }
    }
}
