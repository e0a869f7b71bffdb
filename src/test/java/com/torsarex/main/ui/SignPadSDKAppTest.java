package com.torsarex.main.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torsarex.main.Pad;
import com.torsarex.main.SignPadSDK;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The demo program as SignPadSDKApp starts it, with the stand-in pad.
 */
class SignPadSDKAppTest {

    /**
     * Replaced before every test by start and closed after it by close.
     */
    private Stage stage;

    @BeforeAll
    static void startFx() throws Exception {
        Pad.startFx();
    }

    @BeforeEach
    void start() throws Exception {
        // SignPadSDKApp.start builds and shows a Stage, so it runs through Pad.fx on the JavaFX
        // thread, and its stage comes back to the test thread.
        stage = Pad.fx(() -> {
            Stage s = new Stage();
            new SignPadSDKApp().start(s);
            return s;
        });
    }

    @AfterEach
    void close() throws Exception {
        SignPadSDK.UnRegisterEvents();
        Pad.fx(() -> {
            stage.close();
            return null;
        });
        Pad.disconnect();
    }

    private Node node(String id) {
        // Looks up the node by its id in the stage's scene; the result is null when no node has
        // that id.
        return stage.getScene().lookup("#" + id);
    }

    private void fire(String id) throws Exception {
        // Fires the button on the JavaFX thread, as a click would.
        Pad.fx(() -> {
            ((ButtonBase) node(id)).fire();
            return null;
        });
    }

    private String labels() {
        // With nothing filled in, the result is "Vendor: Product: Serial:", so each label keeps
        // only its prefix until info is shown.
        return ((Label) node("vendorLabel")).getText() + " " + ((Label) node("productLabel")).getText() + " "
                + ((Label) node("serialLabel")).getText();
    }

    @Test
    void startShowsTheDemoWindowWithEveryControl() {
        assertTrue(stage.isShowing());
        for (String id : List.of("penView", "rbOpenStatus", "paintComBox", "paintColorComBox", "vendorLabel",
                "productLabel", "serialLabel", "btnClear", "btnOk", "btnOpen", "btnInfo")) {
            assertNotNull(node(id), id);
        }
    }

    @Test
    void openDeviceSelectsTheStatusAndDrawsThePen() throws Exception {
        fire("btnOpen");
        // With no events file the pad is not connected, so Open leaves the status button
        // unselected.
        assertFalse(((RadioButton) node("rbOpenStatus")).isSelected());

        Pad.connect();
        fire("btnOpen");
        assertTrue(((RadioButton) node("rbOpenStatus")).isSelected());
        // The counter is registered after Open registers the demo's listener, so pen returns only
        // after the demo has handled each sample.
        Pad.listen();
        Pad.stroke(100, 300, 200, 1024);
        assertFalse(Pad.blank(Pad.snapshot((Canvas) node("penView"))));
    }

    @Test
    void deviceInfoShowsThePadValuesOnceOpened() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures what btnInfo prints; the finally block puts System.out back even if fire
        // throws.
        System.setOut(new PrintStream(printed, true));
        try {
            fire("btnInfo");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Device not open."));
        assertEquals("Vendor: Product: Serial:", labels());

        Pad.connect();
        fire("btnOpen");
        fire("btnInfo");
        assertEquals("Vendor: Test Vendor Product: Test Pad Serial: SN-0001", labels());
    }

    @Test
    void closingTheWindowUnregistersAndHidesTheSignWindow() throws Exception {
        Pad.connect();
        fire("btnOpen");
        // showSignUi opens the sign window as a second window beside the demo stage.
        assertEquals(0, Pad.fx(SignPadSDK::showSignUi));
        Pad.fx(() -> {
            // Sends a close request as the window manager would, which runs the app's close
            // handler.
            stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
            return null;
        });
        // -1 shows the handler unregistered the events, and the empty window list shows that both
        // the demo stage and the sign window were hidden.
        assertEquals(-1, SignPadSDK.RegisterEvents(event -> {}));
        assertTrue(Pad.fx(() -> Window.getWindows().isEmpty()));
    }
}
