/*
 * Connection coordinator that hands every event and call to its current ConnectionState, replacing
 * that state when the connection is lost or reset. The constructor attaches itself to each
 * ClientCallbackHolder, so per-API connect, disconnect and failure callbacks arrive here, take the
 * shared lock and go on to the state. Calls enter through enqueueCall or executeCall, which expect
 * the caller to already hold the lock. The state field is volatile so isConnectedState can read it
 * without locking, and condition lets waiters sleep until setFailedState signals a reset.
 */
package app.api.client;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.api.Api;
import app.api.Result;
import app.common.ConnectionResult;
import app.common.ServiceAvailability;
import app.extension.ExtensionClient;
import app.extension.ExtensionOptions;
import app.internal.ClientSettings;

import com.google.android.gms.common.api.internal.BaseImplementation;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import javax.annotation.concurrent.GuardedBy;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

public final class ApiClientImpl implements ConnectionManager, ClientCallbacks {
    public final Context context;
    public final Lock lock;

    public final ManagedApiClient managedClient;

    @NotOnlyInitialized
    public volatile ConnectionState state; // 当前状态
    public int stateVersion;

    public final ServiceAvailability serviceAvailability;

    public final Map<Api<?>, Boolean> usedApis;

    public final Api.ClientBuilder<? extends ExtensionClient, ExtensionOptions> clientBuilder;
    public final StatusReporter statusReporter;
    public final ConnectionHandler handler;
    /**
     * Created from the shared lock, so awaiting it requires holding that lock; setFailedState
     * signals all waiters after each reset.
     */
    public final Condition condition;
    /**
     * Keyed by client key. ConnectedState fails a new call when its key is present here and its
     * client is not connected, and the map is emptied when the state reports that it handled a
     * lost connection.
     */
    public final HashMap pendingCalls = new HashMap();

    public final Map<Api.ClientKey<?>, Api.Client> clientsByKey;
    public final ClientSettings clientSettings;

    /**
     * 构造方法
     *  参数:
     *      : 上下文
     *      : ManagedApiClient
     *      : 锁
     *      : 线程执行队列
     *      : ServiceAvailability
     *      : 客户端字典
     *      : ClientSettings
     *      : usedApis
     *      : Api.ClientBuilder<? extends ExtensionClient, ExtensionOptions>
     *      : ArrayList<ClientCallbackHolder> // 集合需要遍历赋值
     *      : StatusReporter
     */
    public ApiClientImpl(Context context, ManagedApiClient managedClient, Lock lock, Looper looper, ServiceAvailability serviceAvailability,
                         Map<Api.ClientKey<?>, Api.Client> clientsByKey, ClientSettings clientSettings, Map<Api<?>, Boolean> usedApis, Api.ClientBuilder<? extends ExtensionClient, ExtensionOptions> clientBuilder, ArrayList<ClientCallbackHolder> callbackHolders, StatusReporter statusReporter) {
        this.context = context;
        this.lock = lock;
        this.serviceAvailability = serviceAvailability;
        this.clientsByKey = clientsByKey;
        this.clientSettings = clientSettings;
        this.usedApis = usedApis;
        this.clientBuilder = clientBuilder;
        this.managedClient = managedClient;
        this.statusReporter = statusReporter;
        // Each holder must point back here before its client connects, otherwise the getCallbacks
        // check fails on the first callback.
        int size = callbackHolders.size();
        int i = 0;
        while (i < size) {
            ClientCallbackHolder holder = callbackHolders.get(i);
            i = i + 1;
            holder.callbacks = this;
        }
        this.handler = new ConnectionHandler(this,looper,1);
        this.condition = lock.newCondition();
        // New instances always begin in InitialState, which is built last so that the handler and
        // condition are already assigned.
        this.state = new InitialState(this);
    }
    /**
     * 转储
     */
    @Override
    public final void dump(String prefix, FileDescriptor fileDescriptor, PrintWriter printWriter, String[] args) {
        // A null prefix becomes the text "null" through String.valueOf, and each client's lines
        // are indented two spaces more than the prefix.
        String childPrefix = String.valueOf(prefix).concat("  ");
        printWriter.append(prefix).append("mState=").println(this.state);
        for (Api<?> api : this.usedApis.keySet()) {
            printWriter.append(prefix).append(api.name).println(":");
            Api.Client client = this.clientsByKey.get(api.clientKey);
            // Each used API must have a registered client for its key, otherwise dumping stops
            // with a NullPointerException carrying "null reference".
            Objects.requireNonNull(client, "null reference");
            client.dump(childPrefix, printWriter);
        }
    }
    /**
     * 暂停
     */
    @Override
    @GuardedBy("mLock")
    public final void onConnectionSuspended() {
        this.state.onConnectionSuspended();
    }

    @Override
    @GuardedBy("mLock")
    /**
     * 失去了连接
     */
    public final void onConnectionLost() {
        // The state returns true when it has handled the loss by resetting, and only then are the
        // per-key pending markers dropped.
        if (this.state.onConnectionLost()) {
            this.pendingCalls.clear();
        }
    }
    /**
     * 提交调用 1
     */
    @Override
    @GuardedBy("mLock")
    public final <A extends Api.AnyClient, R extends Result, T extends BaseImplementation.ApiMethodImpl<R, A>> T enqueueCall(T apiCall) {
        apiCall.i();
        return this.state.enqueueCall(apiCall);
    }
    /**
     * 方法失败
     */
    @Override
    public final void onClientFailed(ConnectionResult result, Api<?> api, boolean optional) {
        // Holder callbacks arrive without the lock, so these entry points take it themselves
        // before touching the state.
        this.lock.lock();
        try {
            this.state.onClientFailed(result, api, optional);
        } finally {
            this.lock.unlock();
        }
    }
    /**
     * 从服务器断开
     */
    @Override
    public final void onDisconnected(int cause) {
        this.lock.lock();
        try {
            this.state.onDisconnected(cause);
        } finally {
            this.lock.unlock();
        }
    }
    /**
     * 是否是连接状态
     */
    @Override
    public final boolean isConnectedState() {
        // Reads the volatile state without the lock, so the answer can change right after it
        // returns.
        return this.state instanceof ConnectedState;
    }
    /**
     * 提交调用 2
     */
    @Override
    @GuardedBy("mLock")
    public final <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T executeCall(T apiCall) {
        apiCall.i();
        return this.state.executeCall(apiCall);
    }
    /**
     * 设置为失败状态
     */
    public final void setFailedState(ConnectionResult result) {
        // Callers such as ConnectedState.onDisconnected already run under this lock, so this
        // nested acquisition relies on a lock that allows re-entry.
        lock.lock();
        try {
            // Resetting to a fresh InitialState and calling connect right away restarts the
            // connection sequence, and signalAll then wakes every thread waiting on condition.
            this.state = new InitialState(this);
            this.state.connect();
            this.condition.signalAll();
        } finally {
            lock.unlock();
        }
    }
    /**
     * 发送回调
     */
    public final void postCallback(StateCallback callback) {
        Handler handler = this.handler;
        // Delivers the callback as message 1 on the handler's looper thread, so it runs there
        // rather than inside the caller's locked section.
        handler.sendMessage(handler.obtainMessage(1, callback));
    }
    /**
     * 连接完成
     */
    @Override
    public final void onConnected(Bundle bundle) {
        this.lock.lock();
        try {
            this.state.onConnected(bundle);
        } finally {
            this.lock.unlock();
        }
    }
}
