/*
 * Runnable that logs an exception under the JS tag with its message and stack trace; both kind
 * values log identically, so kind does not change the output.
 */
package app.webbridge;

import android.util.Log;

public final class LogErrorTask implements Runnable {
    public final int kind;
    public final Exception error;

    public LogErrorTask(Exception error, int kind) {
        this.kind = kind;
        this.error = error;
    }

    @Override
    public final void run() {
        Throwable th = this.error;
        switch (this.kind) {
            case 0:
                Log.e("JS", th.getMessage(), th);
                return;
            default:
                Log.e("JS", th.getMessage(), th);
                return;
        }
    }
}
