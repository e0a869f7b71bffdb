package com.torsarex.main.callback;

import com.torsarex.main.func.ButtonEvent;
import com.sun.jna.Callback;

/**
 * 回调函数
 */
public interface OnButtonListener extends Callback {
    /**
     * 处理按键事件
     * @param buttonEvent 按键事件
     * @param userData  用户数据
     */
    void invoke(ButtonEvent.ByReference buttonEvent, String userData);
}
