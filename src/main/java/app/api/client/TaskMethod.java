package app.api.client;

import androidx.annotation.RecentlyNonNull;

import app.api.Api;
import app.common.Feature;
import app.remote.RemoteCall;
import app.tasks.TaskSource;

public abstract class TaskMethod<A extends Api.AnyClient, ResultT> {
    public final Feature[] features;
    public final boolean autoResolve;

    // 赋值
    public TaskMethod(@RecentlyNonNull Feature[] features, boolean autoResolve) {
        this.features = features;
        // True only when features is non-null and autoResolve is true; null features always give false.
        this.autoResolve = features != null && autoResolve; // 需要条件为两个都需要执行
    }

    // 执行
    public abstract void execute(@RecentlyNonNull A client, @RecentlyNonNull TaskSource<ResultT> source);

    public static final class Builder<A extends Api.AnyClient, ResultT> {
        public RemoteCall remoteCall;
        public Feature[] features;
        /**
         * The builder defaults autoResolve to true.
         */
        public boolean autoResolve = true;
    }
}
