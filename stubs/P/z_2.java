// Stand-in for media3's player (plain stand-in, not media3). P.z_2 stands for the media source:
// here it reads its item as a RIFF/WAVE file of 16-bit PCM.
package P;

import C.E_2;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class z_2 {
  private static final String ASSET = "file:///android_asset/";
  private final Context context;
  private final String uri;
  /** Set by load(): the format and the interleaved little-endian samples of the data chunk. */
  public int sampleRate, channelCount;
  private byte[] pcm;

  z_2(Context context, E_2 mediaItem) {
    this.context = context;
    uri = mediaItem.uri;
  }

  private InputStream open() throws IOException {
    if (uri.startsWith(ASSET)) return context.getAssets().open(uri.substring(ASSET.length()));
    if (uri.startsWith("http:") || uri.startsWith("https:")) {
      return URI.create(uri).toURL().openConnection().getInputStream();
    }
    return new FileInputStream(uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri);
  }

  /** Opens the URI (a path, file:, asset or http(s) URL) and reads it; throws if it can't. */
  public void load() throws IOException {
    byte[] b;
    try (InputStream in = open()) {
      b = in.readAllBytes();
    }
    ByteBuffer w = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    if (b.length < 12 || !id(b, 0).equals("RIFF") || !id(b, 8).equals("WAVE")) {
      throw new IOException("Not a RIFF/WAVE file: " + uri);
    }
    int rate = 0, channels = 0;
    for (int i = 12; i + 8 <= b.length; ) {
      long size = w.getInt(i + 4) & 0xFFFFFFFFL;
      String id = id(b, i);
      i += 8;
      if (id.equals("fmt ") && size >= 16) {
        int format = w.getShort(i) & 0xFFFF;
        channels = w.getShort(i + 2);
        rate = w.getInt(i + 4);
        if (format != 1 && format != 0xFFFE || w.getShort(i + 14) != 16 || channels < 1
            || rate < 1) {
          throw new IOException("Not 16-bit PCM: " + uri);
        }
      } else if (id.equals("data") && rate > 0) {
        int n = (int) Math.min(size, b.length - i);
        pcm = Arrays.copyOfRange(b, i, i + n - n % (2 * channels));
        sampleRate = rate;
        channelCount = channels;
        return;
      }
      i = (int) Math.min(b.length, i + size + (size & 1));
    }
    throw new IOException("No 16-bit PCM data in " + uri);
  }

  private static String id(byte[] b, int at) {
    return new String(b, at, 4, StandardCharsets.US_ASCII);
  }

  public long durationMs() {
    return pcm.length / (2L * channelCount) * 1000 / sampleRate;
  }

  /** A copy of the PCM between two positions, little-endian, for the audio sink. */
  public ByteBuffer span(long fromMs, long toMs) {
    int frame = 2 * channelCount;
    return ByteBuffer.wrap(Arrays.copyOfRange(pcm, (int) (fromMs * sampleRate / 1000) * frame,
        (int) (toMs * sampleRate / 1000) * frame)).order(ByteOrder.LITTLE_ENDIAN);
  }
}
