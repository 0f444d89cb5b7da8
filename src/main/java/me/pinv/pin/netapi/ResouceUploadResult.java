/*
 * Holds the pid and Product returned after a resource upload, and is Serializable so it can travel
 * between components. The nested ResouceUploadHttpResult supplies it as BaseHttpResult's type
 * argument so Gson can parse the wrapped response.
 */
package me.pinv.pin.netapi;

import java.io.Serializable;

import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.entity.Product;

/**
 * 资源提交结果 实体
 */
public class ResouceUploadResult implements Serializable {
    public String pid;
    public Product product;

    @Override
    public String toString() {
        return "ResouceUploadResult{" +
                "pid='" + pid + '\'' +
                ", product=" + product +
                '}';
    }

    public static class ResouceUploadHttpResult extends BaseHttpResult<ResouceUploadResult>{
    }
}
