/*
 * Single-method callback that receives a non-null ConnectionResult.
 */
package app.api.client;

import androidx.annotation.RecentlyNonNull;

import app.common.ConnectionResult;

public interface ResultCallback {
        void onResult(@RecentlyNonNull ConnectionResult result);
    }
