package app.player;

/**
 * Lifecycle state of an audio player.
 */
public enum PlayerState {
    /**
     * This enum enforces no transitions; players decide how states change.
     */
    IDLE,
    INITIALIZED,
    PREPARED,
    STARTED,
    PAUSED,
    STOPPED,
    COMPLETED,
    DESTROYED,
}
