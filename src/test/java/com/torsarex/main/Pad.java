package com.torsarex.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

/**
 * Test helper: the JavaFX toolkit, and pen samples for the stand-in pad through the file that
 * SIGNPAD_EVENTS names (set by the pom). Pen positions are given in pad-screen pixels.
 */
public final class Pad {

    private static final Path EVENTS = Paths.get(System.getenv("SIGNPAD_EVENTS"));

    private static final AtomicInteger seen = new AtomicInteger();
    private static int written;

    private Pad() {}

    public static void startFx() throws Exception {
        Platform.startup(() -> {});
        Platform.setImplicitExit(false);
        // SignPadSDK makes its Sign window, a Stage, when the class loads: on the JavaFX thread.
        fx(SignPadSDK::getSignData);
    }

    public static <T> T fx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    /** SignPadSDK.clear on the JavaFX thread, as a program calls it. */
    public static void clearSign() throws Exception {
        fx(() -> {
            SignPadSDK.clear();
            return null;
        });
    }

    public static void connect() throws IOException {
        Files.write(EVENTS, new byte[0]);
    }

    public static void disconnect() throws IOException {
        Files.deleteIfExists(EVENTS);
    }

    /** Appends raw samples, x y pressure each, to the pad's file. */
    public static void write(int... raw) throws IOException {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < raw.length; i += 3) {
            lines.append(raw[i]).append(' ').append(raw[i + 1]).append(' ').append(raw[i + 2]).append('\n');
        }
        Files.writeString(EVENTS, lines, StandardOpenOption.APPEND);
    }

    /**
     * Registers the counter that pen waits on; call it after the listeners under test, so that it
     * is the last one SignPadSDK hands each event to.
     */
    public static void listen() {
        seen.set(0);
        written = 0;
        assertEquals(0, SignPadSDK.RegisterEvents(event -> seen.incrementAndGet()));
    }

    /** Writes raw samples and waits until every listener has handled each. */
    public static void pen(int... raw) throws Exception {
        write(raw);
        written += raw.length / 3;
        for (int i = 0; i < 200 && seen.get() < written; i++) {
            Thread.sleep(50);
        }
        assertEquals(written, seen.get(), "pen samples delivered");
        // What the listeners handed on to the JavaFX thread runs before this.
        fx(() -> null);
    }

    /** Horizontal stroke at row y from x fromX to toX, in pixels, then the pen is lifted. */
    public static void stroke(int fromX, int toX, int y, int pressure) throws Exception {
        int[] raw = new int[((toX - fromX) / 20 + 2) * 3];
        for (int i = 0, x = fromX; x <= toX; x += 20, i += 3) {
            raw[i] = rawX(x);
            raw[i + 1] = rawY(y);
            raw[i + 2] = pressure;
        }
        raw[raw.length - 3] = rawX(toX);
        raw[raw.length - 2] = rawY(y);
        pen(raw);
    }

    /** Pen down and up at one point, as on the Clear or OK strip. */
    public static void tap(int x, int y) throws Exception {
        pen(rawX(x), rawY(y), 600, rawX(x), rawY(y), 0);
    }

    private static int rawX(int x) {
        return (int) ((x + 0.5) * 22405 / 800);
    }

    private static int rawY(int y) {
        return (int) ((y + 0.5) * SignPadSDK.WACOM_HEIGHT / 480);
    }

    public static Image snapshot(Canvas canvas) throws Exception {
        SnapshotParameters sp = new SnapshotParameters();
        sp.setFill(Color.TRANSPARENT);
        return fx(() -> canvas.snapshot(sp, null));
    }

    /** Rows of ink in column x within 10 px of row y. */
    public static int thickness(Image image, int x, int y) {
        int rows = 0;
        for (int j = Math.max(0, y - 10); j <= y + 10 && j < image.getHeight(); j++) {
            rows += image.getPixelReader().getColor(x, j).getOpacity() > 0.5 ? 1 : 0;
        }
        return rows;
    }

    public static boolean blank(Image image) {
        for (int j = 0; j < image.getHeight(); j++) {
            for (int i = 0; i < image.getWidth(); i++) {
                if (image.getPixelReader().getArgb(i, j) != 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
