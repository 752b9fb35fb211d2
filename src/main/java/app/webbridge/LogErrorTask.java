package app.webbridge;

import android.util.Log;

/**
 * Logs an error under the JS tag; both kinds log the same way.
 */
public final class LogErrorTask implements Runnable {
    public final int kind;
    public final Exception error;

    public LogErrorTask(Exception exc, int i) {
        this.kind = i;
        this.error = exc;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Throwable th = this.error;
        switch (i) {
            case 0:
                // The message may be null; the throwable is still logged with its stack.
                Log.e("JS", th.getMessage(), th);
                return;
            default:
                Log.e("JS", th.getMessage(), th);
                return;
        }
    }
}
