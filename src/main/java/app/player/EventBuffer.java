package app.player;

import java.util.ArrayList;
import java.util.Iterator;

// Queues channel events until an event sink is attached, then forwards them in order.
public final class EventBuffer implements p2.d_2.b_2 {
  private final ArrayList pendingEvents = new ArrayList();

  private p2.d_2.b_2 listener;
  private boolean completed;

  private final void queueEvent(Object event) {
    // Once c() marks the stream complete, new events are dropped.
    if (completed) return;
    pendingEvents.add(event);
  }

  private final void flushEvents() {
    // Without a listener, events stay queued in arrival order until setListener attaches one.
    if (listener == null) return;

    Iterator iterator = pendingEvents.iterator();
    while (iterator.hasNext()) {
      Object event = iterator.next();
      if (event instanceof EndOfStream) {
        p2.d_2.b_2 sink = listener;
        if (sink != null) sink.c();
      } else if (event instanceof ErrorEvent) {
        ErrorEvent error = (ErrorEvent)event;
        p2.d_2.b_2 sink = listener;
        if (sink != null) sink.b(error.getCode(), error.getMessage(), error.getDetails());
      } else {
        p2.d_2.b_2 sink = listener;
        if (sink != null) sink.a(event);
      }
    }

    // Cleared only after every queued event has been delivered.
    pendingEvents.clear();
  }

  @Override
  public void a(Object event) {
    K2.k_2.e(event, "event");
    queueEvent(event);
    flushEvents();
  }

  @Override
  public void b(String code, String message, Object details) {
    queueEvent(new ErrorEvent(code, message, details));
    flushEvents();
  }

  @Override
  public void c() {
    queueEvent(EndOfStream.INSTANCE);
    flushEvents();
    // Set after the flush, so EndOfStream itself is still queued or delivered.
    completed = true;
  }

  /**
   * Passing null detaches the sink, and later events queue until the next one is attached.
   */
  public final void setListener(p2.d_2.b_2 sink) {
    listener = sink;
    flushEvents();
  }
}
