package com.velnezo.newversion.interfaces;

/**
 * 母版网络请求自定义接口监听
 *
 */
public interface NetWorkListener<T> {
    /**
     * 请求成功的数据
     * @param t
     */
    void requestSuccess(T t);

    /**
     * 请求失败的数据，返回信息
     * @param msg
     */
    void requestFail(String msg);

    /**
     * 登录其他账号的处理情况
     * @param msg
     */
    void requestCount(String msg);
}
