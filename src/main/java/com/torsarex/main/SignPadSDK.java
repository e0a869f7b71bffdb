/*
 * Static facade over the native signing-pad library and the JavaFX signing window. GetDeviceStatus
 * must run first: it caches the device status in opened, which showSignUi, GetDeviceInfo and
 * RegisterEvents check before doing anything. RegisterEvents hands one native listener structure
 * to the DLL once and then collects SignListener objects; each native touch sample is scaled to
 * the 800x480 window, turned into a DOWN, MOVE or UP MotionEvent and passed to every collected
 * listener. UnRegisterEvents undoes the registration and resets the cached status, so
 * GetDeviceStatus is needed again afterwards. All public methods except the two callback setters
 * lock on the class.
 */
package com.torsarex.main;

import com.torsarex.main.callback.OnButtonListener;
import com.torsarex.main.callback.OnTouchListener;
import com.torsarex.main.dll.SenslandSign;
import com.torsarex.main.func.ButtonEvent;
import com.torsarex.main.func.DeviceInfo;
import com.torsarex.main.func.ListenerGroup;
import com.torsarex.main.func.TouchEvent;
import com.torsarex.main.model.DeviceInfoModel;
import com.torsarex.main.ui.Sign;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.image.WritableImage;

/**
 * 签名板外层Java部分的封装类，提供签名ui、点击事件、获取图片和设备信息、修改画笔属性等功能，使用时按照注释操作即可
 */
public final class SignPadSDK {

    private SignPadSDK() {}
    /**
     * Written only by GetDeviceStatus and reset to -1 by UnRegisterEvents; -1, the start value,
     * makes GetDeviceInfo and RegisterEvents refuse to run, while showSignUi needs exactly 1.
     */
    private static int opened = -1;                                        //当前设备状态

    /**
     * Iterated by the touch callback without taking the class lock, so it is a copy-on-write list.
     */
    private static final List<SignListener> listeners = new CopyOnWriteArrayList<>(); //签名事件监听

    private static final int SCREEN_WIDTH = 800;  //灵灿板屏幕宽注册手写屏的应用程序窗口宽
    private static final int SCREEN_HEIGHT = 480; //灵灿板屏幕高注册手写屏的应用程序窗口高
    /**
     * Raw pen coordinates are divided by these and multiplied by the screen size, so a sample at
     * (22405, 16424) lands at (800, 480).
     */
    private static final int WACOM_WIDTH = 22405; //wacom手写屏幕宽度
    public static final int WACOM_HEIGHT = 16424;//wacom手写屏幕高度

    /**
     * One window instance is reused across every show and close call.
     */
    private static final Sign sign = new Sign(); //签名ui
    /**
     * Non-null exactly while a registration with the DLL is in place; keeping it in a static field
     * keeps the callback objects it points to reachable, which JNA requires for as long as native
     * code may call them.
     */
    private static ListenerGroup.ByReference listenerGroup = null; //签名板响应外部事件的JNA结构体，由OnTouchListener和OnButtonListener构成
    /**
     * Read when the window fires its event, not when showSignUi runs, so a listener set after the
     * window opens still receives events.
     */
    private static OnLCDClearListener mOnLCDClearListener = null; //签名板事件回调接口
    private static OnSignPngListener mOnSignPngListener = null; //签名板事件回调接口

    /**
     * 获取签名板设备状态
     * @return 设备状态
     */
    public synchronized static int GetDeviceStatus() {
        opened = SenslandSign.instanceDll.GetDeviceStatus();
        return opened;
    }

    /**
     * 启动签名UI界面
     * @return 操作结果，返回值为-1表示设备未打开，否则为界面显示的结果
     */
    public synchronized static int showSignUi() {
        // Only status 1 opens the window; the callbacks are reattached on each call and look up
        // the current listener at event time.
        if (opened == 1) {
            sign.setClearListener(cleared -> {
                if (mOnLCDClearListener != null) mOnLCDClearListener.onLCDCleared(cleared);
            });

            sign.setSignPngListener(signPngPath -> {
                if (mOnSignPngListener != null) mOnSignPngListener.invoke(signPngPath);
            });

            return sign.show();
        }
        return -1;
    }

    public synchronized static void hideSignUi() {
        sign.close();
    }

    public synchronized static void clear() {
        sign.clear();
    }

    /**
     * 获取设备信息
     * @return 设备信息，设备未打开或获取失败时为null
     */
    public synchronized static DeviceInfoModel GetDeviceInfo() {
        // Only -1 is rejected here, so any other cached status, including a value other than 1,
        // lets the query reach the DLL.
        if (opened == -1) {
            System.out.println("Device not open.");
            return null;
        }
        DeviceInfo.ByReference deviceInfoRef = new DeviceInfo.ByReference();
        DeviceInfoModel deviceInfoModel = new DeviceInfoModel();

        // A non-zero code from the DLL means failure and yields null instead of a partly filled
        // model.
        int ret = SenslandSign.instanceDll.GetDeviceInfo(deviceInfoRef);
        if (ret != 0) return null;

        // Each text buffer is cut at its first zero byte by DeviceInfo.getValue.
        deviceInfoModel.setVendorName(DeviceInfo.getValue(deviceInfoRef.VendorName));
        deviceInfoModel.setDriverVersion(DeviceInfo.getValue(deviceInfoRef.DriverVersion));
        deviceInfoModel.setProductName(DeviceInfo.getValue(deviceInfoRef.ProductName));
        deviceInfoModel.setDeviceType(deviceInfoRef.DeviceType);
        deviceInfoModel.setPressureLevel(deviceInfoRef.PressureLevel);
        deviceInfoModel.setDeviceSerial(DeviceInfo.getValue(deviceInfoRef.DeviceSerial));
        deviceInfoModel.setMonitorBounds(deviceInfoRef.MonitorBounds);
        return deviceInfoModel;
    }

    /**
     * 获取签名图片（JavaFX原生WritableImage）
     * @return 签名图片
     */
    public static synchronized WritableImage getSignData() {
        return sign.getSignData();
    }

    /**
     * 设置画笔颜色
     * @param color 画笔颜色
     */
    public static void setPenColor(PenColor color) {
        // Same class lock the synchronized static methods take, so the pen change cannot
        // interleave with showing, clearing or reading the window.
        synchronized (SignPadSDK.class) {
            sign.setPenColor(color);
        }
    }

    /**
     * 设置画笔风格
     * @param penStyle 画笔风格
     */
    public static void setPenStyle(PenStyle penStyle) {
        synchronized (SignPadSDK.class) {
            sign.setPenStyle(penStyle);
        }
    }

    /**
     * 设置以鼠标作为画笔
     * @param i 传给设备库的标志
     * @return 设备库的返回值
     */
    public static synchronized int setPenMouse(int i) {
        return SenslandSign.instanceDll.SetPenMouse(i);
    }

    /**
     * 设置清屏回调
     * @param l 清屏回调
     */
    public static void setOnLCDClearListener(OnLCDClearListener l) {
        // Not synchronized; the field is read later inside the callback set up in showSignUi.
        SignPadSDK.mOnLCDClearListener = l;
    }

    /**
     * 设置保存签名图片回调
     * @param l 签名图片回调
     */
    public static void setOnSignPngListener(OnSignPngListener l) {
        SignPadSDK.mOnSignPngListener = l;
    }

    /**
     * Returns -1 if GetDeviceStatus has not set a status since the last reset; the first
     * successful call registers with the DLL, and every successful call, including later ones,
     * only adds the listener.
     */
    public static synchronized int RegisterEvents(SignListener l) {
        if (opened == -1) {
            return -1;
        }
        int ret = 0;
        if (listenerGroup == null) {
            listenerGroup = new ListenerGroup.ByReference();
            listenerGroup.touch_listener = new OnTouchListenerInner();
            listenerGroup.button_listener = new OnButtonListenerInner();
            listenerGroup.userData = "test";

            // 监听签名事件
            ret = SenslandSign.instanceDll.RegisterEvents(listenerGroup);
            if (ret != 0) {
                // Not registered, so the next call tries again.
                listenerGroup = null;
                return ret;
            }
        }
        // No duplicate check: adding the same listener twice makes it receive every event twice.
        listeners.add(l);
        return ret;
    }

    /**
     * Returns 0 when nothing was registered; afterwards opened is -1, so GetDeviceStatus must run
     * again before RegisterEvents or showSignUi will succeed.
     */
    public static synchronized int UnRegisterEvents() {
        int ret = 0;
        if (listenerGroup != null) {
            ret = SenslandSign.instanceDll.UnregisterEvents(listenerGroup);
            listenerGroup = null;
        }

        opened = -1; // 清空状态
        listeners.clear();
        return ret;
    }

    private final static class OnTouchListenerInner implements OnTouchListener {
        /**
         * Pen state between samples: UP until a pressed sample arrives, MOVE while the pen stays
         * down.
         */
        private int action = MotionEvent.ACTION_UP;

        @Override
        public void invoke(TouchEvent.ByReference touchEvent, String userData) {
            int pressure = touchEvent.pressure;//压力值
            int x = touchEvent.x;//显示扩展了的x坐标，需要转换
            int y = touchEvent.y;//显示扩展了的y坐标，需要转换

            // A fresh event per sample, but every listener gets this same instance, so a listener
            // that changes it alters what later listeners see.
            MotionEvent motionEvent = new MotionEvent();
            motionEvent.setType(MotionEvent.ACTION_UP); //松开笔当作Up处理
            motionEvent.setPressure(pressure);
            // Float division before the cast, which truncates toward zero: y = 8212 gives 8212 /
            // 16424 * 480 = 240, and x = 11202 gives about 399.98, stored as 399.
            int newX = (int)(x * 1.0f / WACOM_WIDTH * SCREEN_WIDTH);
            int newY = (int)(y * 1.0f / WACOM_HEIGHT * SCREEN_HEIGHT);
            motionEvent.setX(newX);
            motionEvent.setY(newY);


            // Trace for pressures 0, 5, 7, 0, 0: UP, DOWN, MOVE, UP, UP; a zero-pressure sample is
            // always delivered as UP because of the default set above, even when the pen was
            // already up.
            if (pressure == 0) { //手笔分离
                if (action == MotionEvent.ACTION_MOVE) {
                    action = MotionEvent.ACTION_UP;
                    motionEvent.setType(MotionEvent.ACTION_UP);
                }
            } else  { //手笔结合
                if (action == MotionEvent.ACTION_UP) {
                    action = MotionEvent.ACTION_MOVE;
                    motionEvent.setType(MotionEvent.ACTION_DOWN);
                } else {
                    motionEvent.setType(MotionEvent.ACTION_MOVE);
                }
            }

            // Listeners are called one after another in registration order, on whatever thread the
            // DLL uses for the callback; an exception from one skips the rest for this sample.
            for (SignListener listener : listeners) {
                listener.onTouchEvent(motionEvent);
            }
        }
    }

    /**
     * Passed to the DLL only so the button slot of the structure is filled; button events are
     * ignored.
     */
    private final static class OnButtonListenerInner implements OnButtonListener {
        @Override
        public void invoke(ButtonEvent.ByReference buttonEvent, String userData) {}
    }

    /**
     * 签名时的监听接口，由页面调用
     */
    public interface SignListener {
        void onTouchEvent(MotionEvent event);
    }

    /**
     * Type is one of the three ACTION constants; x and y are already in window coordinates and
     * pressure is the raw value from the device.
     */
    public static class MotionEvent {
        public static final int ACTION_DOWN = 0;
        public static final int ACTION_UP = 1;
        public static final int ACTION_MOVE = 2;
        private int type;
        private int x;
        private int y;
        private int pressure;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getPressure() {
            return pressure;
        }

        public void setPressure(int pressure) {
            this.pressure = pressure;
        }
    }

    /**
     * 清屏时的回调接口
     */
    public interface OnLCDClearListener {
        void onLCDCleared(boolean isSuccess);
    }

    /**
     * 签字的png图片的回调接口
     */
    public interface OnSignPngListener {
        void invoke(String filePath);
    }
}
