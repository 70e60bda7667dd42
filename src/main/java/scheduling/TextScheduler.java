package scheduling;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts Runnables with a delay on the main looper, each instance with its own Handler.
 */
public class TextScheduler {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeAllCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }
}
