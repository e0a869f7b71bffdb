/*
 * Plain Java holder for the device information that SignPadSDK.GetDeviceInfo copies out of the
 * native structure, with text already decoded so callers need no JNA types except Rect.
 */
package com.torsarex.main.model;

import com.torsarex.main.func.Rect;

public class DeviceInfoModel {
    private String vendorName; // 厂商名称
    private String productName;// 设备名称
    private String driverVersion;// 驱动版本
    /**
     * GetDeviceInfo stores the Rect object from the native structure itself, not a copy.
     */
    private Rect monitorBounds;// 显示窗口坐标
    private int pressureLevel; // 笔压级别
    private int deviceType; // 设备类型
    private String deviceSerial;// 设备序列号

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDriverVersion() {
        return driverVersion;
    }

    public void setDriverVersion(String driverVersion) {
        this.driverVersion = driverVersion;
    }

    public Rect getMonitorBounds() {
        return monitorBounds;
    }

    public void setMonitorBounds(Rect monitorBounds) {
        this.monitorBounds = monitorBounds;
    }

    public int getPressureLevel() {
        return pressureLevel;
    }

    public void setPressureLevel(int pressureLevel) {
        this.pressureLevel = pressureLevel;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    /**
     * Fields that were never set print as null for strings and bounds, and 0 for the ints.
     */
    @Override
    public String toString() {
        return "DeviceInfoModel{" +
                "vendorName='" + vendorName + '\'' +
                ", productName='" + productName + '\'' +
                ", driverVersion='" + driverVersion + '\'' +
                ", monitorBounds=" + monitorBounds +
                ", pressureLevel=" + pressureLevel +
                ", deviceType=" + deviceType +
                ", deviceSerial='" + deviceSerial + '\'' +
                '}';
    }
}
