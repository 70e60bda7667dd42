package s0;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the weak-handler library the player's regions post their timers through (not served
 * by any registry): hands each call on to an android.os.Handler on the main looper.
 */
public class a_2 {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public boolean a(Runnable runnable) {
        return handler.post(runnable);
    }

    public boolean b(Runnable runnable, long delayMillis) {
        return handler.postDelayed(runnable, delayMillis);
    }

    public void c() {
        handler.removeCallbacksAndMessages(null);
    }
}
