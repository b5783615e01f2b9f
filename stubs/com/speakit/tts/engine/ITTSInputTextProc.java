// Stand-in for the native synthesis engine's library: the engine asks this for the text to speak.
package com.speakit.tts.engine;

public interface ITTSInputTextProc {
    int callBackProc(ByteBuffer pText, LongInt piSize);
}
