/*
 * Holds success, error and end-of-stream events in one list and forwards them in arrival order to
 * whichever sink setListener attached last. Each call queues first and then flushes, so with a
 * sink attached events pass straight through, and without one they wait in the list until a sink
 * arrives.
 */
package app.player;

import java.util.ArrayList;
import java.util.Iterator;
import io.flutter.plugin.common.EventChannel;
import kotlin.jvm.internal.Intrinsics;

// Queues channel events until an event sink is attached, then forwards them in order.
public final class EventBuffer implements EventChannel.EventSink {
  private final ArrayList pendingEvents = new ArrayList();

  private EventChannel.EventSink listener;
  private boolean completed;

  private final void queueEvent(Object event) {
    // Once endOfStream() marks the stream complete, new events are dropped.
    if (completed) return;
    pendingEvents.add(event);
  }

  private final void flushEvents() {
    if (listener == null) return;

    Iterator iterator = pendingEvents.iterator();
    while (iterator.hasNext()) {
      Object event = iterator.next();
      if (event instanceof EndOfStream) {
        EventChannel.EventSink sink = listener;
        if (sink != null) sink.endOfStream();
      } else if (event instanceof ErrorEvent) {
        ErrorEvent error = (ErrorEvent)event;
        EventChannel.EventSink sink = listener;
        if (sink != null) sink.error(error.getCode(), error.getMessage(), error.getDetails());
      } else {
        EventChannel.EventSink sink = listener;
        if (sink != null) sink.success(event);
      }
    }

    // Cleared only after the loop, so every event queued before this flush is forwarded exactly
    // once.
    pendingEvents.clear();
  }

  @Override
  public void success(Object event) {
    Intrinsics.checkNotNullParameter(event, "event");
    queueEvent(event);
    flushEvents();
  }

  @Override
  public void error(String code, String message, Object details) {
    queueEvent(new ErrorEvent(code, message, details));
    flushEvents();
  }

  /**
   * completed is set after the flush, so the end marker itself is still queued; with no sink yet
   * it waits and is delivered on the next setListener.
   */
  @Override
  public void endOfStream() {
    queueEvent(EndOfStream.INSTANCE);
    flushEvents();
    completed = true;
  }

  public final void setListener(EventChannel.EventSink sink) {
    listener = sink;
    flushEvents();
  }
}
