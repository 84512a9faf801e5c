/*
 * Hands out a fresh NetworkEvent.Builder on each call to newBuilder.
 */
package metrics;

import android.media.metrics.NetworkEvent;

public abstract class NetworkEventFactory {

    /**
     * Returns a new {@link NetworkEvent.Builder}.
     */
    public static NetworkEvent.Builder newBuilder() {
        return new NetworkEvent.Builder();
    }
}
