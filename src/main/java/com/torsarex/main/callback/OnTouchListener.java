package com.torsarex.main.callback;

import com.torsarex.main.func.TouchEvent;
import com.sun.jna.Callback;

/**
 * 回调函数
 */
public interface OnTouchListener extends Callback {
    /**
     * 处理签名事件
     * @param touchEvent 触屏事件
     * @param userData  用户数据
     */
    void invoke(TouchEvent.ByReference touchEvent, String userData);
}
