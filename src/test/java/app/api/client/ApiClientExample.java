/*
 * Walks ApiClientImpl through the same sequence as ApiClientImplTest and prints each outcome
 * instead of asserting: a call queued before connecting, a call run at once, a client that fails
 * to connect, and a remote that dies mid-call. It then runs a task call through
 * ApiManager.ClientConnection, once with ConnectionTask and once with ConnectionFailedTask. State
 * carries across steps, so each onConnectionLost resets the api before FakeClient's flags are
 * changed for the next connect.
 */
package app.api.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.api.client.ApiClientFixture.EchoCall;
import app.api.client.ApiClientFixture.FakeClient;
import app.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library at work, step by step; run with -Dtest=ApiClientExample (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientExample {

    @Test
    public void run() {
        FakeClient client = new FakeClient();
        ApiClientImpl api = ApiClientFixture.newApiClient(client, cause -> System.out.println("reportDisconnected(" + cause + ")"));
        // The connection steps run with api.lock held, as the tests do; it is released in finally
        // even if a step throws.
        api.lock.lock();
        try {
            EchoCall first = api.enqueueCall(new EchoCall("first"));
            System.out.println("queued before connect: ready=" + first.isReady());
            // As ApiClientImplTest expects, after this the client has connected and the call
            // queued above has its result.
            api.onConnectionSuspended();
            System.out.println("after connect: connected=" + api.isConnectedState() + " result=" + first.result.text);
            System.out.println("run at once: result=" + api.executeCall(new EchoCall("second")).result.text);

            api.onConnectionLost();
            // With fails set, FakeClient.connect reports onConnectionFailed, and the next
            // executeCall ends with status code 17.
            client.fails = true;
            api.onConnectionSuspended();
            System.out.println("failed client: status=" + api.executeCall(new EchoCall("third")).status.statusCode);

            api.onConnectionLost();
            client.fails = false;
            api.onConnectionSuspended();
            // The remote dies after connecting, so EchoCall.run throws DeadObjectException and the
            // call stays not ready.
            client.dead = true;
            EchoCall lost = api.executeCall(new EchoCall("fourth"));
            System.out.println("dead remote: ready=" + lost.isReady() + " connected=" + api.isConnectedState());
            // Running the main looper delivers the connection-lost step that was posted for the
            // dead remote.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("connection lost: connected=" + api.isConnectedState());
        } finally {
            api.lock.unlock();
        }

        // Cleared so the echo client works again for the task steps.
        client.dead = false;
        ApiManager.ClientConnection<?> connection = new ApiManager.ClientConnection<>(client);
        TaskApiCall<String> task = ApiClientFixture.taskCall("task ok");
        connection.execute(task);
        new ConnectionTask(connection).run();
        System.out.println("task result: " + task.taskCompletionSource.task.result);

        ApiManager.ClientConnection<?> failed = new ApiManager.ClientConnection<>(client);
        TaskApiCall<String> failing = ApiClientFixture.taskCall("never");
        failed.execute(failing);
        // A failed connection fails the queued task with the StatusException that TaskApiCallTest
        // checks.
        new ConnectionFailedTask(failed, new ConnectionResult()).run();
        System.out.println("task failure: " + failing.taskCompletionSource.task.exception);
    }
}
