/*
 * Connects Dart to native audio players over the method channel "com.spled.audio_player".
 * onAttachedToEngine must run first, because it sets the context, messenger, channel and asset
 * resolver that the other methods read. Those methods throw an uninitialized-property exception if
 * attach has not run. onMethodCall handles "create" and "queryLocalAudioFiles" itself and sends
 * every other call to handleCall, which looks up the player stored in players under the call's
 * "id". Each new AudioPlayer receives eventChannelFactory, which builds that player's event
 * channel on the shared messenger, and onDetachedFromEngine releases whatever players remain.
 */
package app.player;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.TuplesKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import kotlin.collections.MapsKt;

public final class AudioPlayerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Has no fields or methods, so it holds no state.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Set in onAttachedToEngine and read by eventChannelFactory only when a channel is built, so
     * it must be set before any player is created.
     */
    private BinaryMessenger binaryMessenger;
    private MethodChannel channel;
    private Context context;
    /**
     * Maps an asset name to its engine path; set to an AssetPathResolver on attach.
     */
    private Function1 flutterAssetsGetter;
    /**
     * Live players keyed by instance id. The id that create returns to Dart is the key that every
     * later call sends, and an id missing here ends in PlayerNotFoundException.
     */
    private final SparseArray players = new SparseArray();
    /**
     * Function from an int id to an EventChannel, handed to each AudioPlayer the plugin creates.
     */
    private final Function1 eventChannelFactory;

    public AudioPlayerPlugin() {
        final class EventChannelFactory extends Lambda implements Function1 {
            EventChannelFactory() {
                super(1);
            }

            /**
             * Example: id 3 gives the channel "com.spled.audio_player/event_channel_3". The
             * messenger is read at call time, so the factory can be built in the constructor
             * before the plugin is attached.
             */
            public final EventChannel create(int channelId) {
                BinaryMessenger messenger = binaryMessenger;
                if (messenger == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binaryMessenger");
                }
                String channelName = "com.spled.audio_player/event_channel_" + channelId;
                return new EventChannel(messenger, channelName);
            }

            @Override // kotlin.jvm.functions.Function1
            public Object invoke(Object value) {
                // The argument must be a Number; its intValue becomes the channel id.
                return create(((Number) value).intValue());
            }
        }
        eventChannelFactory = new EventChannelFactory();
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        // Asset lookups for ASSET sources go through this binding's FlutterAssets.
        flutterAssetsGetter = new AssetPathResolver(flutterPluginBinding);
        MethodChannel methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.spled.audio_player");
        channel = methodChannel;
        // From here on, calls on the channel reach onMethodCall.
        methodChannel.setMethodCallHandler(this);
        Context context = flutterPluginBinding.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
        this.context = context;
        BinaryMessenger messenger = flutterPluginBinding.getBinaryMessenger();
        Intrinsics.checkNotNullExpressionValue(messenger, "getBinaryMessenger(...)");
        binaryMessenger = messenger;
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // Detaching before attaching throws here, before any player is released.
        MethodChannel methodChannel = channel;
        if (methodChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
        }
        // The handler is cleared, and every player still in players is disposed and removed.
        methodChannel.setMethodCallHandler(null);
        // players is not changed inside the loop, so valueAt visits each entry once; it is cleared
        // only after every release has run.
        for (int i = 0; i < players.size(); i++) {
            ((PlayerControl) players.valueAt(i)).release();
        }
        players.clear();
    }

    // Handles the calls that address an existing player by its "id" argument.
    private final void handleCall(MethodCall call, MethodChannel.Result result) {
        // A missing id throws before any lookup, so no player is touched.
        Object idArgument = call.argument("id");
        if (idArgument == null) {
            throw new MissingArgumentException("id" + " can't be null.");
        }
        // A non-numeric id throws ClassCastException; a numeric one is truncated to int.
        int id = ((Number) idArgument).intValue();
        PlayerControl player = (PlayerControl) this.players.get(id);
        if (player == null) {
            throw new PlayerNotFoundException(id);
        }
        String method = call.method;
        // A null method name, or any name not matched below, falls through to notImplemented.
        if (method != null) {
            switch (method) {
                case "setLooping": {
                    Object enabled = call.argument("enabled");
                    if (enabled == null) {
                        throw new MissingArgumentException("enabled" + " can't be null.");
                    }
                    // A value that is not a Boolean throws ClassCastException, which is reported
                    // as error 1016.
                    player.setLooping((Boolean) enabled);
                    result.success(null);
                    return;
                }
                case "seekTo": {
                    Object position = call.argument("position");
                    if (position == null) {
                        throw new MissingArgumentException("position" + " can't be null.");
                    }
                    // The reply is deferred: SuccessCallback sends success(null) only when the
                    // player invokes it, so this branch returns without answering.
                    player.seekTo(((Number) position).intValue(), new SuccessCallback(result));
                    return;
                }
                case "setSrc": {
                    Object srcArgument = call.argument("src");
                    if (srcArgument == null) {
                        throw new MissingArgumentException("src" + " can't be null.");
                    }
                    String src = (String) srcArgument;
                    Object typeArgument = call.argument("type");
                    if (typeArgument == null) {
                        throw new MissingArgumentException("type" + " can't be null.");
                    }
                    String rawType = (String) typeArgument;
                    Locale locale = Locale.getDefault();
                    Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
                    // Type names are upper-cased before matching, so "asset" and "Asset" both
                    // select ASSET. An unknown name makes valueOf throw IllegalArgumentException,
                    // which is reported as error 1016.
                    String type = rawType.toUpperCase(locale);
                    Intrinsics.checkNotNullExpressionValue(type, "toUpperCase(...)");
                    SourceType sourceType = SourceType.valueOf(type);
                    switch (sourceType) {
                        // Only ASSET sources are rewritten to an engine path; FILE and NETWORK
                        // strings reach the player unchanged.
                        case ASSET: {
                            Function1 assetsGetter = this.flutterAssetsGetter;
                            if (assetsGetter == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("flutterAssetsGetter");
                            }
                            src = (String) assetsGetter.invoke(src);
                            break;
                        }
                        case FILE:
                        case NETWORK:
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                    Context context = this.context;
                    if (context == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("context");
                    }
                    player.setDataSource(context, src, sourceType);
                    result.success(null);
                    return;
                }
                case "isLooping":
                    result.success(player.isLooping());
                    return;
                case "setCaptureSpectrumEnabled": {
                    // Unlike the other flags, a missing or null enabled is not an error; it counts
                    // as false and turns capture off.
                    Boolean enabled = (Boolean) call.argument("enabled");
                    boolean permitted = false;
                    if (enabled == null ? false : enabled.booleanValue()) {
                        // Only players other than AudioPlayer need RECORD_AUDIO to capture spectrum data.
                        if (!(player instanceof AudioPlayer)) {
                            Context context = this.context;
                            if (context == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("context");
                            }
                            if (ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                                permitted = true;
                            }
                        } else {
                            permitted = true;
                        }
                        if (permitted) {
                            player.setProgressEnabled(true);
                            result.success(null);
                            return;
                        }
                        // Without the permission the player is left unchanged and code 1004 is
                        // returned.
                        result.error("1004", "capture fft data needs RECORD_AUDIO permission.", null);
                        return;
                    }
                    player.setProgressEnabled(false);
                    result.success(null);
                    return;
                }
                case "play":
                    player.play();
                    result.success(null);
                    return;
                case "stop":
                    player.stop();
                    result.success(null);
                    return;
                case "pause":
                    player.pause();
                    result.success(null);
                    return;
                case "position":
                    result.success(player.getCurrentPosition());
                    return;
                case "dispose":
                    // The player is released before it is removed, and any later call with this id
                    // gets PlayerNotFoundException, code 1001.
                    player.release();
                    this.players.remove(id);
                    result.success(null);
                    return;
                default:
                    break;
            }
        }
        // Reached for a null method name or any name not listed above.
        result.notImplemented();
    }

    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String type;
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        try {
            String method = call.method;
            // create reads no id. The player is registered before its source is set, and disposed
            // and removed again if setting the source throws.
            if (Intrinsics.areEqual(method, "create")) {
                Context context = this.context;
                if (context == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("context");
                }
                // The player receives the factory so that it can open its own event channel.
                AudioPlayer audioPlayer = new AudioPlayer(context, eventChannelFactory);
                this.players.put(audioPlayer.getInstanceId(), audioPlayer);
                String src = (String) call.argument("src");
                String rawType = (String) call.argument("type");
                if (rawType != null) {
                    Locale locale = Locale.getDefault();
                    Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
                    type = rawType.toUpperCase(locale);
                    Intrinsics.checkNotNullExpressionValue(type, "toUpperCase(...)");
                } else {
                    type = null;
                }
                try {
                    // src and type are optional. If either is null or blank, the player is created
                    // with no source and its id is still returned.
                    if (src != null && !StringsKt.isBlank(src) && type != null && !StringsKt.isBlank(type)) {
                        switch (SourceType.valueOf(type)) {
                            case ASSET: {
                                Function1 assetsGetter = this.flutterAssetsGetter;
                                if (assetsGetter == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("flutterAssetsGetter");
                                }
                                src = (String) assetsGetter.invoke(src);
                                break;
                            }
                            case FILE:
                            case NETWORK:
                                break;
                            default:
                                throw new NoWhenBranchMatchedException();
                        }
                        Context sourceContext = this.context;
                        if (sourceContext == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                        }
                        // valueOf runs again on the same string and gives the same constant that
                        // the switch matched.
                        audioPlayer.setDataSource(sourceContext, src, SourceType.valueOf(type));
                    }
                } catch (RuntimeException e) {
                    // Dart never gets this id, so the player is disposed and removed here.
                    audioPlayer.release();
                    this.players.remove(audioPlayer.getInstanceId());
                    throw e;
                }
                // Dart sends this id as "id" in every later call to this player.
                result.success(Integer.valueOf(audioPlayer.getInstanceId()));
                return;
            }
            if (Intrinsics.areEqual(method, "queryLocalAudioFiles")) {
                // From Android 13 (API 33, TIRAMISU) the check uses READ_MEDIA_AUDIO; older
                // versions use READ_EXTERNAL_STORAGE.
                String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.READ_EXTERNAL_STORAGE";
                Context permissionContext = this.context;
                if (permissionContext == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("context");
                }
                // Without the permission no query runs and code 1004 is returned.
                if (ContextCompat.checkSelfPermission(permissionContext, permission) != PackageManager.PERMISSION_GRANTED) {
                    result.error("1004", "query audio source needs READ_EXTERNAL_STORAGE permission", null);
                    return;
                }
                ArrayList audioFiles = new ArrayList();
                Context queryContext = this.context;
                if (queryContext == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("context");
                }
                // Audio of at least one minute, ordered by title.
                Cursor cursor = queryContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "duration >= ?", new String[]{"60000"}, "title_key");
                // A null cursor gives an empty list rather than an error.
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                // Each row becomes a map of title, artist, duration read as a
                                // string, and a content URI. The URI is built from _id; for
                                // example, id 42 gives the external audio URI with /42 appended.
                                long audioId = cursor.getLong(cursor.getColumnIndex("_id"));
                                audioFiles.add(MapsKt.mapOf(TuplesKt.to("title", cursor.getString(cursor.getColumnIndex("title"))), TuplesKt.to("artist", cursor.getString(cursor.getColumnIndex("artist"))), TuplesKt.to("duration", cursor.getString(cursor.getColumnIndex("duration"))), TuplesKt.to("uri", ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId).toString())));
                            } while (cursor.moveToNext());
                        }
                    } catch (Throwable e) {
                        // On any failure the cursor is closed with that failure attached and then
                        // rethrown; on success it is closed after the loop.
                        CloseableKt.closeFinally(cursor, e);
                        throw e;
                    }
                    CloseableKt.closeFinally(cursor, null);
                }
                result.success(audioFiles);
                return;
            }
            // Every other method name, unknown ones included, needs a valid id.
            handleCall(call, result);
        } catch (PlayerException e) {
            // PlayerException subclasses carry their own code, for example 1001 for a missing
            // player.
            result.error(e.getCode(), e.getMessage(), null);
        } catch (Exception e) {
            // Any other exception, such as a bad cast or an unknown source type, is reported as
            // 1016 with its message.
            result.error("1016", e.getMessage(), null);
        }
    }

    /**
     * Has no fields or methods; the plugin code never reads it.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
