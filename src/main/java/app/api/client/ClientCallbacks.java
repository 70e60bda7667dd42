package app.api.client;

import app.api.Api;
import app.api.ApiClient;
import app.common.ConnectionResult;

/**
 * 客户端回调抽象
 */
public interface ClientCallbacks extends ApiClient.ConnectionCallbacks {
    /**
     * 客户端失败回调
     *  参数:
     *      : result 方法结果
     *      : api 对应的 Api
     *      : optional
     */
    void onClientFailed(ConnectionResult result, Api<?> api, boolean optional);
}
