// Stand-in for the native synthesis engine's library: a long passed by reference.
package com.speakit.tts.engine;

public class LongInt {
    public long nValue;
}
