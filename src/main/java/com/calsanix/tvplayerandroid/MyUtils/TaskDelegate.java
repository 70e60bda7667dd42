package com.calsanix.tvplayerandroid.MyUtils;

/**
 * Receives the result of AsyncTaskLayout on the UI thread.
 */
public interface TaskDelegate {
    void TaskCompletionResult(String[] result);
}
