/*
 * Checks four things: LogSession.DEFAULT carries LOG_SESSION_ID_NONE, a session returns the very
 * id object it was built with, the no-argument constructor throws IllegalStateException, and
 * NetworkEventFactory gives a builder whose network type survives build().
 */
package metrics;

import static org.junit.Assert.*;

import android.media.metrics.LogSessionId;
import android.media.metrics.NetworkEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogSessionTest {
    @Test
    public void sessionsCarryTheirIdsAndTheFactoryBuildsEvents() {
        assertSame(LogSessionId.LOG_SESSION_ID_NONE, LogSession.DEFAULT.getSessionId());
        LogSessionId id = new LogSessionId("abc");
        assertSame(id, new LogSession(id).getSessionId());
        assertThrows(IllegalStateException.class, LogSession::new);
        assertEquals(NetworkEvent.NETWORK_TYPE_WIFI, NetworkEventFactory.newBuilder().setNetworkType(NetworkEvent.NETWORK_TYPE_WIFI).build().getNetworkType());
    }
}
