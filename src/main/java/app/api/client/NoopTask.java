/*
 * Runnable whose run does nothing, usable wherever a task is required but no work is.
 */
package app.api.client;

public final class NoopTask implements Runnable{
    @Override
    public void run(){
    }
}
