// Stand-in for the native synthesis engine's library: the engine hands its PCM to this; size 0
// marks the end.
package com.speakit.tts.engine;

public interface ITTSOutputVoiceProc {
    int callBackProc(long iOutputFormat, ByteBuffer pVoiceData, long iVoiceSize);
}
