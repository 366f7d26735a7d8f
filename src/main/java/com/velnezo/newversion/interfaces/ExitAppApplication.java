package com.velnezo.newversion.interfaces;

/**
 * 母版异地登录的监听
 *
 */
public interface ExitAppApplication {
    /**
     * 移动端和服务端绑定不成功
     */
    void MappingServer();
}
