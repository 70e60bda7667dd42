/*
 * Sign-out listener that only holds the client connection; SignOutLogger reads the connection's
 * Api.Client through it.
 */
package app.api.client;

import app.internal.BaseServiceClient;

/**
 * 注销回调
 */
public final class SignOutCallback implements BaseServiceClient.SignOutListener {
    public final ApiManager.ClientConnection client;

    /**
     * 构造方法
     * 功能
     *      : 1.赋值
     */
    public SignOutCallback(ApiManager.ClientConnection client) {
        this.client = client;
    }
}
