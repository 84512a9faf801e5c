// Stand-in for androidx.core's ContextCompat, which comes only as an AAR: hands on to
// Context.checkPermission for this process.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public final class ContextCompat {
    private ContextCompat() {
    }

    /**
     * A null permission goes on to Context.checkPermission here; androidx rejects it before that
     * call.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
