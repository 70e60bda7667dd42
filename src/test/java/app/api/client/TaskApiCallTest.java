/*
 * Checks how TaskApiCall turns failures into task exceptions: a failed connection gives a
 * StatusException with code 17, a Status that carries a resolution gives a
 * ResolvableStatusException, and an exception thrown by the method becomes the task's exception as
 * is. A second test checks that a TaskMethod with auto-resolve on is refused when the TaskApiCall
 * is built.
 */
package app.api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Intent;

import app.api.Api;
import app.api.ResolvableStatusException;
import app.api.StatusException;
import app.common.ConnectionResult;
import app.common.Feature;
import app.mapping.ExceptionMapper;
import app.tasks.TaskSource;

import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskApiCallTest {

    @Test
    public void failuresBecomeStatusOrResolvableExceptions() {
        // This FakeClient has no holder, which is fine because nothing here connects it.
        ApiManager.ClientConnection<?> connection = new ApiManager.ClientConnection<>(new ApiClientFixture.FakeClient());
        TaskApiCall<String> failed = ApiClientFixture.taskCall("x");
        connection.execute(failed);
        new ConnectionFailedTask(connection, new ConnectionResult()).run();
        Exception exception = failed.taskCompletionSource.task.exception;
        assertEquals(StatusException.class, exception.getClass());
        assertEquals(17, ((StatusException) exception).status.statusCode);

        TaskApiCall<String> resolvable = ApiClientFixture.taskCall("x");
        // FLAG_IMMUTABLE is given because newer Android versions require a mutability flag on
        // every PendingIntent.
        PendingIntent resolution = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // Fails the task directly, without a connection, using a Status with code 4 and a
        // resolution.
        resolvable.failWithStatus(new Status(4, "sign in", resolution));
        assertTrue(resolvable.taskCompletionSource.task.exception instanceof ResolvableStatusException);

        TaskApiCall<String> throwing = ApiClientFixture.taskCall(null);
        // The null text makes the method throw, and that exception is stored as the task's
        // failure.
        throwing.runOnClient(connection);
        assertEquals("no text", throwing.taskCompletionSource.task.exception.getMessage());
    }

    @Test
    public void autoResolveMethodIsRefused() {
        TaskMethod<Api.AnyClient, String> method = new TaskMethod<Api.AnyClient, String>(new Feature[0], true) {
            @Override
            public void execute(Api.AnyClient client, TaskSource<String> source) {
            }
        };
        // Turning auto-resolve on makes the TaskApiCall constructor throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new TaskApiCall<>(method, new TaskSource<String>(), new ExceptionMapper()));
    }
}
