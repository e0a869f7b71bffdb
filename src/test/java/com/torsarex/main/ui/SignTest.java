/*
 * Drives the sign window only through SignPadSDK, as another program would, in a fixed order of
 * tests that share one window. The first test opens the window and registers the counter, the
 * middle tests draw, crop, clear and change the pen, and the last hides the window. Later tests
 * therefore depend on the earlier ones having run. Pen positions and crop sizes follow the
 * 10-pixel margin that getSignData keeps around the strokes.
 */
package com.torsarex.main.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torsarex.main.Pad;
import com.torsarex.main.PenColor;
import com.torsarex.main.PenStyle;
import com.torsarex.main.SignPadSDK;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javafx.scene.canvas.Canvas;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The sign window through SignPadSDK, as another program calls it. The window opens once and the
 * last test hides it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SignTest {

    /**
     * Set by the first test and used by later tests to find the sign window's penView canvas.
     */
    private static Stage window;

    @BeforeAll
    static void startFx() throws Exception {
        Pad.startFx();
    }

    @AfterAll
    static void disconnect() throws Exception {
        SignPadSDK.UnRegisterEvents();
        Pad.disconnect();
    }

    private static Image crop() throws Exception {
        return Pad.fx(SignPadSDK::getSignData);
    }

    @Test
    @Order(1)
    void showSignUiOpensTheWindowOnThePadScreenOnceTheStatusIsOne() throws Exception {
        Pad.disconnect();
        // showSignUi returns -1 while the status is not 1, both before the status has been asked
        // and after it has reported 0.
        assertEquals(-1, Pad.fx(SignPadSDK::showSignUi));
        assertEquals(0, SignPadSDK.GetDeviceStatus());
        assertEquals(-1, Pad.fx(SignPadSDK::showSignUi));

        Pad.connect();
        assertEquals(1, SignPadSDK.GetDeviceStatus());
        assertEquals(0, Pad.fx(SignPadSDK::showSignUi));
        // The sign window is the only showing window at this point.
        window = (Stage) Pad.fx(() -> Window.getWindows().get(0));
        assertTrue(window.isShowing());
        assertEquals(StageStyle.UNDECORATED, window.getStyle());
        // Its x equals the primary screen's visible width, which places it to the right of that
        // screen, on the pad's screen.
        assertEquals(Screen.getPrimary().getVisualBounds().getWidth(), window.getX());
        // Registered after the window's own listener, so Pad.pen waits until the window has
        // handled each sample.
        Pad.listen();
    }

    @Test
    @Order(2)
    void okStripWritesSignPngAndHandsOnItsPath() throws Exception {
        CompletableFuture<String> path = new CompletableFuture<>();
        SignPadSDK.setOnSignPngListener(path::complete);
        // Near the top edge the crop stops at the canvas.
        Pad.stroke(100, 300, 5, 1024);
        // The OK strip tap writes sign.png in the working directory and passes its absolute path
        // to the listener.
        Pad.tap(600, 457);
        assertEquals(new File("sign.png").getAbsolutePath(), path.get(10, TimeUnit.SECONDS));
        Image png = new Image(new File("sign.png").toURI().toString());
        assertEquals(220, png.getWidth());
        assertEquals(15, png.getHeight());
    }

    @Test
    @Order(3)
    void clearStripAndClearWipeTheWindowAndTellTheListener() throws Exception {
        List<Boolean> cleared = new CopyOnWriteArrayList<>();
        SignPadSDK.setOnLCDClearListener(cleared::add);
        Pad.stroke(100, 300, 300, 1024);
        Pad.tap(200, 457);
        // The Clear strip tells the listener once, with true, and blanks the canvas.
        assertEquals(List.of(true), cleared);
        assertTrue(Pad.blank(Pad.snapshot((Canvas) window.getScene().lookup("#penView"))));

        Pad.stroke(100, 300, 300, 1024);
        Pad.clearSign();
        // clear() tells the listener the same way as the strip does.
        assertEquals(List.of(true, true), cleared);
        assertTrue(Pad.blank(Pad.snapshot((Canvas) window.getScene().lookup("#penView"))));
    }

    @Test
    @Order(4)
    void getSignDataCropsTheStrokesWithTenPixelsAroundAndIsNullWhenCleared() throws Exception {
        Pad.clearSign();
        // With no strokes since the last clear, the crop is null.
        assertNull(crop());
        Pad.stroke(100, 300, 100, 1024);
        Pad.stroke(140, 200, 150, 1024);
        Image image = crop();
        // The strokes span x 100 to 300 and rows 100 to 150; with the 10-pixel margin that gives
        // 220 by 70, and crop pixel (110, 10) is pen position (100, 100).
        assertEquals(220, image.getWidth());
        assertEquals(70, image.getHeight());
        assertEquals(Color.BLACK, image.getPixelReader().getColor(110, 10));

        // Near the left edge the crop stops at the canvas.
        Pad.clearSign();
        Pad.stroke(0, 100, 300, 1024);
        image = crop();
        assertEquals(110, image.getWidth());
        assertEquals(20, image.getHeight());
    }

    @Test
    @Order(5)
    void penColourAndStyleShowInTheStrokes() throws Exception {
        Pad.fx(() -> {
            SignPadSDK.setPenColor(PenColor.RED);
            SignPadSDK.setPenStyle(PenStyle.SIGN);
            // The clear is done after the pen changes, so the crop holds only the red stroke drawn
            // next.
            SignPadSDK.clear();
            return null;
        });
        Pad.stroke(100, 300, 250, 1024);
        Image image = crop();
        assertEquals(Color.RED, image.getPixelReader().getColor(110, 10));
        // The "sign" style gives about 4 rows at pressure 1024, within one row either way.
        assertEquals(4, Pad.thickness(image, 110, 10), 1);
    }

    @Test
    @Order(6)
    void setPenMouseAnswersWhatThePadLibrarySays() {
        assertEquals(0, SignPadSDK.setPenMouse(1));
    }

    @Test
    @Order(7)
    void hideSignUiUnregistersAndClosesTheWindow() throws Exception {
        Pad.fx(() -> {
            SignPadSDK.hideSignUi();
            return null;
        });
        // hideSignUi unregisters the events, so registering again returns -1, and it closes the
        // window, so no window is left showing.
        assertEquals(-1, SignPadSDK.RegisterEvents(event -> {}));
        assertTrue(Pad.fx(() -> Window.getWindows().isEmpty()));
    }
}
