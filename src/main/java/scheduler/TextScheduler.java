package scheduler;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable after a delay on the main looper; cancel() drops what is pending and the
 * scheduler stays usable.
 */
public class TextScheduler {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void schedule(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
