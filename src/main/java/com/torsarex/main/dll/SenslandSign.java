/*
 * Binds SensldSign.dll through JNA; instanceDll is loaded when the interface is first initialized,
 * and each method calls the DLL function of the same name, returning its int result code.
 */
package com.torsarex.main.dll;

import com.torsarex.main.func.DeviceInfo;
import com.torsarex.main.func.ListenerGroup;
import com.sun.jna.Library;
import com.sun.jna.Native;

public interface SenslandSign extends Library {

    SenslandSign instanceDll = Native.load("SensldSign.dll", SenslandSign.class);

    // 获取设备状态
    int GetDeviceStatus();

    // 获取设备信息
    int GetDeviceInfo(DeviceInfo.ByReference deviceInfo);

    // 监听签名事件
    int RegisterEvents(ListenerGroup.ByReference listenerGroup);

    // 取消监听
    int UnregisterEvents(ListenerGroup.ByReference listenerGroup);

    int ClearDevMonitor(ListenerGroup.ByReference listenerGroup);

    int SetPenMouse(int i);
}
