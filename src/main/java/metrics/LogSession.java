package metrics;

import F.K_2;
import F.a_2;

import android.media.metrics.LogSessionId;
import android.os.Build;

/**
 * A wrapper class for {@link LogSessionId}.
 *
 * <p>For devices pre-S, this class has a {@code null} session ID.
 */
public final class LogSession {

    /**
     * The default instance for all pre-S devices and S+ devices without a created session.
     */
    public static final LogSession DEFAULT =
            K_2.a < Build.VERSION_CODES.S ? new LogSession() : new LogSession(SessionIdHolder.NONE);

    /**
     * Null only for instances made by the no-argument constructor.
     */
    private final SessionIdHolder holder;

    /** Creates an instance for pre-S devices with a {@code null} session ID. */
    public LogSession() {
        // The cast selects the private holder constructor; a bare null would be ambiguous between
        // it and the public LogSessionId constructor.
        this((SessionIdHolder) null);
        a_2.g(K_2.a < Build.VERSION_CODES.S);
    }

    /**
     * Creates a log session for a {@link LogSessionId}.
     *
     * @param logSessionId The {@link LogSessionId}.
     */
    public LogSession(LogSessionId logSessionId) {
        this(new SessionIdHolder(logSessionId));
    }

    /**
     * All constructors end here, and the holder is stored as given, including null.
     */
    private LogSession(SessionIdHolder holder) {
        this.holder = holder;
    }

    /**
     * Returns the underlying {@link LogSessionId} of this session.
     */
    public LogSessionId getSessionId() {
        return ((SessionIdHolder) a_2.e(holder)).sessionId;
    }

    private static final class SessionIdHolder {

        /**
         * Shared holder used by DEFAULT when K_2.a is S or more.
         */
        public static final SessionIdHolder NONE =
                new SessionIdHolder(LogSessionId.LOG_SESSION_ID_NONE);

        public final LogSessionId sessionId;

        public SessionIdHolder(LogSessionId sessionId) {
            this.sessionId = sessionId;
        }
    }
}
