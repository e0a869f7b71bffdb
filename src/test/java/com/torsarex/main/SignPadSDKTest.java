package com.torsarex.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.torsarex.main.model.DeviceInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SignPadSDK over the stand-in pad library.
 */
class SignPadSDKTest {

    @BeforeAll
    static void startFx() throws Exception {
        // Runs once per class, so SignPadSDK builds its window on the JavaFX thread before any
        // test calls it.
        Pad.startFx();
    }

    @AfterEach
    void unregister() throws Exception {
        SignPadSDK.UnRegisterEvents();
        Pad.disconnect();
    }

    @Test
    void deviceStatusFollowsThePadConnection() throws Exception {
        Pad.connect();
        assertEquals(1, SignPadSDK.GetDeviceStatus());
        Pad.disconnect();
        assertEquals(0, SignPadSDK.GetDeviceStatus());
    }

    @Test
    void touchEventsAreScaledToTheScreenAsDownMoveUp() throws Exception {
        List<SignPadSDK.MotionEvent> events = Collections.synchronizedList(new ArrayList<>());
        Pad.connect();
        // Registering returns -1 here because GetDeviceStatus has not yet reported the pad, even
        // though the file exists.
        assertEquals(-1, SignPadSDK.RegisterEvents(events::add));
        assertEquals(1, SignPadSDK.GetDeviceStatus());
        // A registration the library refuses is done again by the next call.
        Pad.disconnect();
        // Once the status is 1, a registration while disconnected is refused with 1, and the next
        // call after reconnecting returns 0.
        assertEquals(1, SignPadSDK.RegisterEvents(events::add));
        Pad.connect();
        assertEquals(0, SignPadSDK.RegisterEvents(events::add));
        Pad.listen();
        // 11202*800/22405 truncates to 399 and 8212 maps to row 240 at the pad's 480-row scale.
        // Pressure 640 gives type 0 (down), 700 gives 2 (move), and each pressure-0 sample gives a
        // type 1 (up), even one that follows another up.
        Pad.pen(11202, 8212, 640, 22405, 16424, 700, 0, 0, 0, 0, 0, 0);
        assertEquals(List.of("0 399,240 640", "2 800,480 700", "1 0,0 0", "1 0,0 0"), events.stream()
                .map(e -> e.getType() + " " + e.getX() + "," + e.getY() + " " + e.getPressure())
                .collect(Collectors.toList()));

        assertEquals(0, SignPadSDK.UnRegisterEvents());
        // After unregistering, registering returns -1 again, so the sample written next reaches no
        // listener and the list stays at four events.
        assertEquals(-1, SignPadSDK.RegisterEvents(events::add));
        Pad.write(11202, 8212, 640);
        Thread.sleep(300);
        assertEquals(4, events.size());
    }

    @Test
    void deviceInfoComesFromThePadLibrary() throws Exception {
        Pad.connect();
        // Info stays null until GetDeviceStatus has asked the library.
        assertNull(SignPadSDK.GetDeviceInfo());
        SignPadSDK.GetDeviceStatus();
        DeviceInfoModel info = SignPadSDK.GetDeviceInfo();
        assertEquals(List.of("Test Vendor", "Test Pad", "1.0", "SN-0001"), List.of(info.getVendorName(),
                info.getProductName(), info.getDriverVersion(), info.getDeviceSerial()));
        // The pad screen reports 800 by 480, the same size that events are scaled to above.
        assertEquals(800, info.getMonitorBounds().right);
        assertEquals(480, info.getMonitorBounds().bottom);

        Pad.disconnect();
        assertEquals(0, SignPadSDK.GetDeviceStatus());
        assertNull(SignPadSDK.GetDeviceInfo());
    }
}
