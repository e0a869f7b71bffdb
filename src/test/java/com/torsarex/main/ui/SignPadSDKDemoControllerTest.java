/*
 * Drives one demo window, loaded from its FXML, with pen samples while SignPadSDK's sign window is
 * open beside it, and checks what the demo canvas, the controller's crop and the sign window
 * receive. The setup runs once: it connects the pad, opens the device, shows the sign window and
 * registers the counter last. All tests therefore share the same canvas, sign window and
 * listeners. They draw on different rows, and tests that change the pen combo boxes set them back
 * to "brush" and "black" at the end.
 */
package com.torsarex.main.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torsarex.main.Pad;
import com.torsarex.main.SignPadSDK;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Pen samples on the opened demo window, with the SDK's sign window open beside it to show what
 * the controller hands on to SignPadSDK.
 */
class SignPadSDKDemoControllerTest {

    /**
     * Kept so tests can reach the loaded nodes through getNamespace and the controller through
     * getController.
     */
    private static FXMLLoader demo;

    @BeforeAll
    static void open() throws Exception {
        Pad.startFx();
        // The pad must be connected before btnOpen fires, or Open would not select the device.
        Pad.connect();
        demo = Pad.fx(SignPadSDKDemoControllerTest::load);
        fire("btnOpen");
        // 0 means the sign window opened; pen samples then reach both the demo canvas and the sign
        // window.
        assertEquals(0, Pad.fx(SignPadSDK::showSignUi));
        // Registered after the demo's listener, so Pad.pen waits until the demo has handled every
        // sample.
        Pad.listen();
    }

    @AfterAll
    static void close() throws Exception {
        SignPadSDK.UnRegisterEvents();
        Pad.disconnect();
    }

    /** The demo view, loaded as SignPadSDKApp loads it. */
    private static FXMLLoader load() throws Exception {
        // The FXML is resolved next to the controller class, and the stage is shown so its canvas
        // can be drawn on and snapshotted.
        FXMLLoader loader = new FXMLLoader(SignPadSDKDemoController.class.getResource("SignPadSDKDemo.fxml"));
        Stage stage = new Stage();
        stage.setScene(new Scene((Parent) loader.load()));
        stage.show();
        return loader;
    }

    private static void fire(String id) throws Exception {
        Pad.fx(() -> {
            ((ButtonBase) demo.getNamespace().get(id)).fire();
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private static void select(String comboBox, String item) throws Exception {
        Pad.fx(() -> {
            ((ComboBox<String>) demo.getNamespace().get(comboBox)).getSelectionModel().select(item);
            return null;
        });
    }

    private static void stroke(int y, int pressure) throws Exception {
        // Every stroke runs from x 100 to 300, so column 200 lies in its middle.
        Pad.stroke(100, 300, y, pressure);
    }

    private static Image canvas() throws Exception {
        return Pad.snapshot((Canvas) demo.getNamespace().get("penView"));
    }

    private static Image crop() throws Exception {
        SignPadSDKDemoController controller = demo.getController();
        // The controller's own crop of what has been drawn since its last clear.
        return Pad.fx(controller::getSignData);
    }

    /** The sign window's crop of its strokes since the last clear: x 100 is at column 10. */
    private static Image signWindow() throws Exception {
        return Pad.fx(SignPadSDK::getSignData);
    }

    @Test
    void penSamplesAreDrawnWithWidthFromPressure() throws Exception {
        stroke(40, 1024);
        Image image = canvas();
        // At pressure 1024 with the default "brush" style the line is about 8 rows thick; the
        // third argument allows one row either way.
        assertEquals(8, Pad.thickness(image, 200, 40), 1);
        assertEquals(Color.BLACK, image.getPixelReader().getColor(200, 40));
    }

    @Test
    void penStyleSetsTheWidthHereAndInTheSignWindow() throws Exception {
        select("paintComBox", "sign");
        // Clearing the sign window first leaves only the next stroke in its crop, where the
        // stroke's start is at column 10 and row 10.
        Pad.clearSign();
        stroke(100, 1024);
        assertEquals(4, Pad.thickness(canvas(), 200, 100), 1);
        assertEquals(4, Pad.thickness(signWindow(), 110, 10), 1);

        select("paintComBox", "fixed");
        Pad.clearSign();
        // "fixed" gives about 5 rows even at pressure 64, while "sign" at 1024 gave about 4.
        stroke(160, 64);
        assertEquals(5, Pad.thickness(canvas(), 200, 160), 1);
        assertEquals(5, Pad.thickness(signWindow(), 110, 10), 1);
        select("paintComBox", "brush");
    }

    @Test
    void penColourSetsTheColourHereAndInTheSignWindow() throws Exception {
        select("paintColorComBox", "red");
        Pad.clearSign();
        stroke(220, 1024);
        assertEquals(Color.RED, canvas().getPixelReader().getColor(200, 220));
        assertEquals(Color.RED, signWindow().getPixelReader().getColor(110, 10));
        select("paintColorComBox", "black");
    }

    @Test
    void okStripWritesTheCroppedSignatureWithATimestamp() throws Exception {
        // A tap at row 457, x 200, lands on the Clear strip, so only the stroke below is cropped.
        Pad.tap(200, 457);
        // Near the right edge the crop stops at the canvas.
        Pad.stroke(700, 800, 280, 1024);
        // One second before now, so a file stamped within the same second still counts as new.
        long before = System.currentTimeMillis() - 1000;
        Pad.tap(600, 457);
        File png = null;
        // Polls up to 100 times at 50 ms intervals for a file named by 14 digits and .png in the
        // working directory.
        for (int i = 0; i < 100 && png == null; i++) {
            Thread.sleep(50);
            File[] written = new File(".").listFiles((dir, name) -> name.matches("\\d{14}\\.png")
                    && new File(dir, name).lastModified() >= before);
            png = written.length > 0 ? written[0] : null;
        }
        assertNotNull(png);
        try (DataInputStream in = new DataInputStream(new FileInputStream(png))) {
            // A PNG starts with an 8-byte signature, then the IHDR chunk's 4-byte length and
            // 4-byte type, so the width and height follow as big-endian ints at byte 16.
            in.skipBytes(16);
            assertEquals(110, in.readInt());
            assertEquals(20, in.readInt());
        }
    }

    @Test
    void clearStripWipesTheCanvas() throws Exception {
        stroke(340, 1024);
        assertFalse(Pad.blank(canvas()));
        // The Clear strip tap blanks the canvas.
        Pad.tap(200, 457);
        assertTrue(Pad.blank(canvas()));
        // Only what is drawn after the clear is cropped.
        stroke(400, 1024);
        // Only the stroke at row 400 is cropped, so the height is 20; if the stroke at row 340
        // were kept it would be 80.
        assertEquals(20, crop().getHeight());
    }

    @Test
    void clearButtonWipesTheCanvasAndClearsTheSdk() throws Exception {
        stroke(380, 1024);
        // Non-null shows that the sign window holds the stroke before the button clears it.
        assertNotNull(signWindow());
        // As in the demo program, which opens no sign window: no clear comes back from the SDK.
        SignPadSDK.setOnLCDClearListener(null);
        fire("btnClear");
        assertTrue(Pad.blank(canvas()));
        // btnClear clears the SDK as well, so the sign window's crop is null, and so is the
        // controller's crop.
        assertNull(signWindow());
        assertNull(crop());
    }

    @Test
    void saveTakesTheCroppedSignatureAndOpensNoDialogWithNothingDrawn() throws Exception {
        // A second demo window on which nothing has been drawn.
        FXMLLoader empty = Pad.fx(SignPadSDKDemoControllerTest::load);
        int windows = Pad.fx(() -> Window.getWindows().size());
        Pad.fx(() -> {
            ((MenuItem) empty.getNamespace().get("saveItem")).fire();
            return null;
        });
        // An unchanged window count shows that Save opened no file dialog.
        assertEquals(windows, Pad.fx(() -> Window.getWindows().size()));

        Pad.tap(200, 457);
        // Near the left edge the crop stops at the canvas.
        Pad.stroke(0, 100, 60, 1024);
        Image image = crop();
        assertEquals(110, image.getWidth());
        assertEquals(20, image.getHeight());
    }
}
