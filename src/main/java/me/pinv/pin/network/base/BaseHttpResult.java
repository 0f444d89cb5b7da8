/*
 * Wraps a server reply as a result code, an error message and a typed payload; isFailed treats any
 * code other than the exact string "0", null included, as a failure.
 */
package me.pinv.pin.network.base;

import java.io.Serializable;

/**
 * 服务器接口返回值
 */
public class BaseHttpResult<T> implements Serializable {
    public String resultCode;
    public String errorMsg;
    public T data;

    public boolean isFailed() {
        return resultCode == null || !"0".equals(resultCode);
    }

    @Override
    public String toString() {
        return "BaseHttpResult{" +
                "resultCode='" + resultCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", data=" + data +
                '}';
    }
}
