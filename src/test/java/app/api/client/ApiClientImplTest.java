/*
 * Checks how ApiClientImpl handles calls with the fixture's FakeClient: queuing before connect and
 * running at once after, failing with status 17 after a failed connect, and handling a remote that
 * dies during a call. Each test gets a fresh client, api and reported list, because JUnit builds a
 * new instance for every test method.
 */
package app.api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.api.client.ApiClientFixture.EchoCall;
import app.api.client.ApiClientFixture.FakeClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientImplTest {
    private final FakeClient client = new FakeClient();
    /**
     * Collects every value the api hands to the StatusReporter, in order.
     */
    private final List<Integer> reported = new ArrayList<>();
    private final ApiClientImpl api = ApiClientFixture.newApiClient(client, reported::add);

    @Test
    public void callsWaitUntilTheClientConnectsThenRunAtOnce() {
        api.lock.lock();
        EchoCall queued = api.enqueueCall(new EchoCall("queued"));
        assertFalse(queued.isReady());
        assertFalse(api.isConnectedState());

        // The test expects this call to connect the client and run the queued call.
        api.onConnectionSuspended();
        assertTrue(api.isConnectedState());
        assertEquals("queued", queued.result.text);
        assertEquals("now", api.executeCall(new EchoCall("now")).result.text);
        // Completed calls must leave nothing behind in the managed client's result registry.
        assertTrue(api.managedClient.resultRegistry.results.isEmpty());
    }

    @Test
    public void callOnFailedClientFailsWith17UntilDisconnected() {
        api.lock.lock();
        client.fails = true;
        api.onConnectionSuspended();
        EchoCall call = api.executeCall(new EchoCall("x"));
        // A failed client answers calls with status code 17 and no result.
        assertEquals(17, call.status.statusCode);
        assertNull(call.result);

        api.onConnectionLost();
        // Losing the connection drops the pending calls and returns the api to not connected.
        assertTrue(api.pendingCalls.isEmpty());
        assertFalse(api.isConnectedState());
    }

    @Test
    public void deadRemotePostsLostConnection() {
        api.lock.lock();
        api.onConnectionSuspended();
        client.dead = true;
        EchoCall call = api.executeCall(new EchoCall("x"));
        assertFalse(call.isReady());
        // Still connected here, because the lost connection is handled only when the main looper
        // runs.
        assertTrue(api.isConnectedState());

        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(api.isConnectedState());
        // The reporter is called exactly once, with 1.
        assertEquals(List.of(1), reported);
    }
}
