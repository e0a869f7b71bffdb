/*
 * Mirrors a native device-information structure for JNA: getFieldOrder fixes the memory order of
 * the fields and the array lengths fix the byte size of each text slot, so both must match the
 * DLL's layout. After the DLL fills a ByReference instance, getValue turns each zero-terminated
 * byte slot into a Java String.
 */
package com.torsarex.main.func;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

// 适用于Windows窄字符集
public class DeviceInfo extends Structure {

    public byte[] VendorName = new byte[40];  // 厂商名称
    public byte[] ProductName = new byte[20]; // 设备名称
    public byte[] DriverVersion = new byte[10];  // 驱动版本
    public Rect MonitorBounds = new Rect.ByReference(); // 显示窗口坐标
    public int PressureLevel; // 笔压级别
    public int DeviceType; // 设备类型
    public byte[] DeviceSerial = new byte[256];    // 设备序列号

    /**
     * Takes the bytes before the first zero, or all of them if there is none, and decodes them
     * with the platform default charset; {65, 66, 0, 67} gives "AB", and a leading zero gives an
     * empty string.
     */
    public static String getValue(byte[] buf) {
        // 没有结束符时取整个缓冲区
        int index = buf.length;
        for (int i = 0; i < buf.length; i++) {
            if (buf[i] == 0) {
                index = i;
                break;
            }
        }

        byte[] newBuf = new byte[index];
        System.arraycopy(buf, 0, newBuf, 0, index);
        return newBuf.length == 0 ? "" : new String(newBuf);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("VendorName", "ProductName", "DriverVersion",
                "MonitorBounds", "PressureLevel", "DeviceType", "DeviceSerial");
    }

    public static class ByReference extends DeviceInfo implements Structure.ByReference {}
    public static class ByValue extends DeviceInfo implements Structure.ByValue {}

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "VendorName=" + getValue(VendorName) +
                ", ProductName=" + getValue(ProductName) +
                ", DriverVersion=" + getValue(DriverVersion) +
                ", MonitorBounds=" + MonitorBounds +
                ", PressureLevel=" + PressureLevel +
                ", DeviceType=" + DeviceType +
                ", DeviceSerial=" + getValue(DeviceSerial) +
                '}';
    }
}
