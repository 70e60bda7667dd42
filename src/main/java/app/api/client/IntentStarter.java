/*
 * Callback abstraction for launching an Intent whose result comes back under the given request
 * code.
 */
package app.api.client;

import android.content.Intent;

import androidx.annotation.RecentlyNonNull;

/**
 * 用于启动startActivityForResult
 * 参数:
 *      : Intent
 *      : requestCode
 */
public interface IntentStarter {
    void startActivityForResult(@RecentlyNonNull Intent intent, int requestCode);
}
