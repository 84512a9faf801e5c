// Not part of Flutter: plays Dart's side of the messenger in-process, for the example and the
// tests. It calls methods on named channels, listens on event channels and collects what plugins
// send towards Dart with invokeMethod. Values pass as Java objects.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class InProcessMessenger implements BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();
    private final Map<String, List<Object>> sent = new HashMap<>();

    /** An answer or an event: a value, an error (code, message, details), not implemented or the end. */
    public static final class Reply {
        public boolean answered;
        public boolean notImplemented;
        public boolean endOfStream;
        public Object value;
        public String code;
        public String message;
        public Object details;

        Reply succeed(Object value) {
            this.value = value;
            answered = true;
            return this;
        }

        Reply fail(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            this.details = details;
            answered = true;
            return this;
        }

        @Override
        public String toString() {
            if (!answered) return "(no answer yet)";
            if (notImplemented) return "not implemented";
            if (endOfStream) return "end of stream";
            return code != null ? "error " + code + ": " + message : String.valueOf(value);
        }
    }

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, Object message) {
        sent.computeIfAbsent(channel, name -> new ArrayList<>()).add(message);
    }

    /** Calls method on channel; the reply fills in when the plugin answers, perhaps later. */
    public Reply call(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler = (MethodChannel.MethodCallHandler) handlers.get(channel);
        // Flutter answers Dart with a MissingPluginException when a channel has no handler, while
        // this throws on the Java side.
        if (handler == null) throw new IllegalStateException("No handler on " + channel);
        Reply reply = new Reply();
        // A second answer overwrites the first here, while Flutter throws once a reply has already
        // been submitted.
        handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.succeed(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.fail(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                reply.notImplemented = true;
                reply.answered = true;
            }
        });
        return reply;
    }

    /** Listens on an event channel; the list collects each event as a Reply. */
    public List<Reply> listen(String channel) {
        EventChannel.StreamHandler handler = (EventChannel.StreamHandler) handlers.get(channel);
        if (handler == null) throw new IllegalStateException("No stream handler on " + channel);
        List<Reply> events = new ArrayList<>();
        // A second listen call goes to onListen without an onCancel first, while Flutter cancels
        // the previous sink before it listens again.
        handler.onListen(null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(new Reply().succeed(event));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                events.add(new Reply().fail(errorCode, errorMessage, errorDetails));
            }

            @Override
            public void endOfStream() {
                Reply reply = new Reply().succeed(null);
                reply.endOfStream = true;
                events.add(reply);
            }
        });
        return events;
    }

    /** The method calls that plugins sent towards Dart on channel, in order. */
    public List<MethodCall> invoked(String channel) {
        List<MethodCall> calls = new ArrayList<>();
        for (Object message : sent.getOrDefault(channel, List.of())) calls.add((MethodCall) message);
        return calls;
    }
}
