/*
 * Builds a whole WAV file in memory: a 44-byte header, then n = 441 * ms / 10 samples, so 1000 ms
 * gives 44100 samples and 88244 bytes.
 */
package app;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A 16-bit mono PCM WAV at 44.1 kHz: a tone of hz (0: silence) lasting ms. */
public final class Wav {
    public static byte[] tone(double hz, int ms) {
        int n = 441 * ms / 10;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length less 8, and 88200 is the byte rate: 44100 samples a
        // second at 2 bytes each.
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / 44100)));
        return b.array();
    }
}
