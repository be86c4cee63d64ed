// Replacement for the codec class of the vendor's NDT library (com.ndt.ppcs_api), which cannot be
// had: a symmetric encoding keyed by its key argument. a() encodes: the bytes up to the first zero
// are mixed with an RC4 key stream and written as two letters 'A'-'P' per byte, the rest of out
// stays zero; b() decodes such letters back. Both return the number of bytes written.
package com.ndt.ppcs_api;

public class a {

    private static byte[] keyStream(byte[] key, int length) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] stream = new byte[length];
        for (int n = 0, i = 0, j = 0; n < length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            stream[n] = (byte) s[(s[i] + s[j]) & 0xFF];
        }
        return stream;
    }

    private static int plainLength(byte[] in) {
        int length = 0;
        while (length < in.length && in[length] != 0) {
            length++;
        }
        return length;
    }

    public int a(byte[] key, byte[] in, byte[] out, int outLength) {
        int length = Math.min(plainLength(in), Math.min(outLength, out.length) / 2);
        byte[] stream = keyStream(key, length);
        java.util.Arrays.fill(out, 0, Math.min(outLength, out.length), (byte) 0);
        for (int i = 0; i < length; i++) {
            int value = (in[i] ^ stream[i]) & 0xFF;
            out[2 * i] = (byte) ('A' + (value >> 4));
            out[2 * i + 1] = (byte) ('A' + (value & 0x0F));
        }
        return length * 2;
    }

    public int b(byte[] key, byte[] in, byte[] out, int outLength) {
        int length = 0;
        while (2 * length + 1 < in.length && isLetter(in[2 * length]) && isLetter(in[2 * length + 1])) {
            length++;
        }
        length = Math.min(length, Math.min(outLength, out.length));
        byte[] stream = keyStream(key, length);
        java.util.Arrays.fill(out, 0, Math.min(outLength, out.length), (byte) 0);
        for (int i = 0; i < length; i++) {
            int value = ((in[2 * i] - 'A') << 4) | (in[2 * i + 1] - 'A');
            out[i] = (byte) (value ^ stream[i]);
        }
        return length;
    }

    private static boolean isLetter(byte value) {
        return value >= 'A' && value <= 'P';
    }
}
