package com.velnezo.newversion.interfaces;

/**
 * 自定义软键盘的接口回调
 *
 */

public interface OnPasswordInputFinish {
    /**
     * 输入完成后的操作
     */
    void inputFinish();
}
