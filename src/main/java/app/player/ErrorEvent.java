/*
 * All three parts are final and stored as given, nulls included, so the error reaches a later sink
 * unchanged.
 */
package app.player;

/**
 * An error queued in EventBuffer until a sink takes it.
 */
public final class ErrorEvent {
  private final String code;
  private final String message;
  private final Object details;

  public ErrorEvent(String code, String message, Object details) {
    this.code = code;
    this.message = message;
    this.details = details;
  }

  public final String getCode() {
    return code;
  }

  public final String getMessage() {
    return message;
  }

  public final Object getDetails() {
    return details;
  }
}
