// Stand-in for the native synthesis engine's library: a byte array passed by reference.
package com.speakit.tts.engine;

public class ByteBuffer {
    public byte[] arrBytes;
}
