/*
 * Shows an undecorated, always-on-top window loaded from SignUi.fxml and draws the strokes
 * reported by SignPadSDK on its canvas. show() builds the window with its left edge at the right
 * edge of the primary screen's visual bounds and sets up the graphics context. It then registers a
 * listener that moves each pad event onto the JavaFX thread for handleTouchEvent. Strokes are
 * drawn and their events kept in points, while presses in the strip at y 435 or more act as the
 * Clear and OK buttons. OK crops the canvas to the points' bounding box plus EDGE, writes it to
 * sign.png and hands the absolute path to the PNG listener; getSignData returns the same kind of
 * crop in memory.
 */
package com.torsarex.main.ui;

import com.torsarex.main.PenColor;
import com.torsarex.main.PenStyle;
import com.torsarex.main.SignPadSDK;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.glavo.png.PNGWriter;
import org.glavo.png.javafx.PNGJavaFXUtils;

/**
 * Keeps one signing session: the window, the controls found by fx:id, the pen state and the
 * optional clear and PNG listeners.
 */
public class Sign {

    /**
     * Created with the object, and JavaFX requires stages to be created on its application thread,
     * so a Sign must be constructed there.
     */
    private final Stage stage = new Stage();

    private Scene scene;

    /**
     * Kept after loading so show() can look up the canvas and buttons in its namespace by fx:id.
     */
    private FXMLLoader fxmlLoader;

    /**
     * Null until show() has found it; getSignData and the OK path both snapshot it.
     */
    private Canvas penView;

    private Button btnClear;

    private Button btnOk;

    /**
     * Holds the down event of each stroke and each drawn move, and both crops take their bounding
     * box from it. It is a synchronized list because handleData scans it from a worker thread
     * while holding its lock.
     */
    private final List<SignPadSDK.MotionEvent> points = Collections.synchronizedList(new ArrayList<>());

    /**
     * Padding in pixels kept around the signature's bounding box when cropping, as far as the
     * canvas reaches.
     */
    private static final int EDGE = 10;

    /**
     * Multiplier for the pressure-derived line width.
     */
    private static final int penWidth = 1;
    /**
     * Divisor applied to the raw pressure: 128 for brush, 256 for sign and 1 for fixed, where
     * fixed ignores pressure and draws at width 5.
     */
    private int zoom = 128;
    /**
     * Start of the next line segment; after a press in the button strip it also keeps the press
     * point, which ACTION_UP checks to decide which button was released.
     */
    private int lastX = 0;
    private int lastY = 0;
    /**
     * Null until show(); clear() and setColor() leave the canvas alone while it is null.
     */
    private GraphicsContext g2d;

    /**
     * Read only by setColor(), which needs it non-null, as a switch on a null enum throws
     * NullPointerException.
     */
    private PenColor penColor;

    /**
     * True from a press in the button strip until its release; while true, moves are neither drawn
     * nor stored.
     */
    private boolean isDown;

    /**
     * May stay null; clear() checks before calling it.
     */
    private SignPadSDK.OnLCDClearListener mOnLCDClearListener;

    /**
     * May stay null; the OK path checks before passing it the PNG path.
     */
    private SignPadSDK.OnSignPngListener mOnSignPngListener;

    /**
     * The FXML is found next to this class in its package; a missing file or a load error throws,
     * which show() reports as -1.
     */
    private void loadFXML() throws Exception {
        fxmlLoader = new FXMLLoader(Sign.class.getResource("SignUi.fxml"));
        scene = new Scene(fxmlLoader.load());
    }

    // 获取签名数据，返回值是手写板里签名的图像
    public WritableImage getSignData() {
        // With no points there is no box to crop, so callers get null instead of an image.
        if (points.isEmpty()) {
            return null;
        }
        int startX = 0;
        int startY = 0;
        int endX = 0;
        int endY = 0;
        if (points.size() >= 1) {
            // The first point seeds both corners, so the box never includes the origin unless a
            // stored point lies there.
            startX = points.get(0).getX();
            startY = points.get(0).getY();
            endX = startX;
            endY = startY;
        }

        // Grows the box point by point, so startX/startY end as the minima and endX/endY as the
        // maxima.
        for (int i = 1; i < points.size(); i++) {
            SignPadSDK.MotionEvent event = points.get(i);
            int x = event.getX();
            int y = event.getY();
            if (x < startX) {
                startX = x;
            }
            if (y < startY) {
                startY = y;
            }
            if (x > endX) {
                endX = x;
            }
            if (y > endY) {
                endY = y;
            }
        }
        // Example: points spanning x 100..300 and y 50..120 give a 200 x 70 box. The crop is 220 x
        // 90, starting at (90, 40); near an edge it is clipped to the canvas.
        int width = endX - startX;
        int height = endY - startY;

        SnapshotParameters sp = new SnapshotParameters();
        sp.setFill(Color.TRANSPARENT);
        // A transparent fill leaves unpainted pixels transparent in the snapshot; JavaFX allows
        // snapshot only on its application thread, so this method must be called there.
        WritableImage writableImage = penView.snapshot(sp, null);
        int cropX = Math.max(0, startX - EDGE);
        int cropY = Math.max(0, startY - EDGE);
        // The start is clipped to zero and the end to the snapshot's size: for a box starting at x
        // 5, cropX is 0 rather than -5 and the width still reaches endX + 10.
        return new WritableImage(writableImage.getPixelReader(), cropX, cropY, (int) Math.min(writableImage.getWidth(), startX + width + EDGE) - cropX, (int) Math.min(writableImage.getHeight(), startY + height + EDGE) - cropY);
    }

    /**
     * Returns 0 once the window is up and listening, or -1 if anything throws, such as a load
     * failure or a missing penView, whose null the next call trips over. A second call also gives
     * -1, since modality and style can only be set before a stage is first shown.
     */
    public int show() {
        try {
            loadFXML();

            stage.initModality(Modality.NONE);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.setAlwaysOnTop(true);

            Screen screen = Screen.getPrimary();
            double width = screen.getVisualBounds().getWidth();

            stage.setScene(scene);
            // Puts the left edge at the primary screen's visual width, so the window opens just
            // beyond that screen's right edge.
            stage.setX(width);
            stage.setY(0);

            stage.show();

            // Looked up by fx:id in the loader's namespace; the casts throw if an id names another
            // node type.
            penView = (Canvas) fxmlLoader.getNamespace().get("penView");
            g2d = penView.getGraphicsContext2D();
            g2d.setFill(Color.TRANSPARENT);
            // Start width only; each drawn move replaces it with the pressure-based width.
            g2d.setLineWidth(5);
            g2d.setLineCap(StrokeLineCap.ROUND);
            g2d.setLineJoin(StrokeLineJoin.ROUND);
            g2d.setStroke(Color.BLACK);

            btnClear = (Button) fxmlLoader.getNamespace().get("btnClear");

            btnOk = (Button) fxmlLoader.getNamespace().get("btnOk");

            // Registered last, so callbacks only arrive after the canvas, graphics context and
            // buttons have been looked up.
            listenPenTouch();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    private void listenPenTouch() {
        // This is the only listener registered here; close() unregisters pad events.
        SignPadSDK.RegisterEvents(new SignPadSDK.SignListener() {
            @Override
            public void onTouchEvent(SignPadSDK.MotionEvent event) {
                // The pad calls back on its own thread; the canvas is drawn on the JavaFX thread.
                Platform.runLater(() -> Sign.this.handleTouchEvent(event));
            }
        });
    }

    /**
     * Pressure is integer-divided, so a pressure below zoom gives width 0.
     */
    private void handleTouchEvent(SignPadSDK.MotionEvent event) {
        int type = event.getType();
        int pressure = event.getPressure() / zoom;
        switch (type) {
            // 落笔
            case SignPadSDK.MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // 按下清除功能
                if (lastX > 0 && lastX < 395 && lastY >= 435) {
                    isDown = true;
                    // Already on the JavaFX thread, so this style change just runs after the
                    // current event.
                    Platform.runLater(() -> btnClear.setStyle("-fx-background-color: #FF7F50"));
                }
                // 按下确认功能
                else if (lastX > 405 && lastY >= 435) {
                    isDown = true;
                    Platform.runLater(() -> btnOk.setStyle("-fx-background-color: #66CCCC"));
                    // The PNG is produced on press, before release; release only restores the
                    // button colour.
                    handleData();
                } else {
                    isDown = false;
                    // The down event is stored so even a tap widens the box, though nothing is
                    // drawn until the first move.
                    points.add(event);
                }
                break;
            // 移动
            case SignPadSDK.MotionEvent.ACTION_MOVE:
                // Moves after a button press are dropped until the pen lifts.
                if (!isDown) {
                    int x = event.getX();
                    int y = event.getY();
                    // Example: raw pressure 640 gives 640 / 128 = 5 for brush and 640 / 256 = 2
                    // for sign, so the same pressure draws a thinner line in sign style.
                    float lineWidth = penWidth * pressure;
                    if (zoom == 1) {
                        lineWidth = 5;
                    }
                    g2d.setLineWidth(lineWidth);
                    // Joins the previous point to this one; this point then becomes the start of
                    // the next segment.
                    g2d.strokeLine(lastX, lastY, x, y);
                    points.add(event);
                    lastX = x;
                    lastY = y;
                }
                break;
            // 抬笔
            case SignPadSDK.MotionEvent.ACTION_UP:
                // Only releases that end a button press act; lastX/lastY still hold the press
                // point because its moves were skipped.
                if (isDown) {
                    isDown = false;
                    // 清除功能
                    if (lastX > 0 && lastX < 395 && lastY >= 435) {
                        // Besides wiping canvas and points, clear() tells the LCD listener.
                        clear();
                        updateClearUi();
                    }
                    // 确认功能
                    if (lastX > 405 && lastY >= 435) {
                        updateOkUi();
                    }
                }
                break;
        }
    }

    /**
     * Restores the Clear colour 100 ms after release; the task then cancels its timer, which ends
     * the timer's thread.
     */
    private void updateClearUi() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Platform.runLater(() -> btnClear.setStyle("-fx-background-color:  #FDF5E6"));
                timer.cancel();
            }
        }, 100);
    }

    /**
     * Restores the OK colour 100 ms after release in the same way as updateClearUi.
     */
    private void updateOkUi() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Platform.runLater(() -> btnOk.setStyle("-fx-background-color: #CCFFFF"));
                timer.cancel();
            }
        }, 100);
    }


    // 清空画板
    public void clear() {
        // Drops the points so the next crop covers only later strokes; lastX/lastY are left as
        // they are.
        points.clear();
        if (g2d != null) {
            g2d.clearRect(0, 0, penView.getWidth(), penView.getHeight());
        }
        if (mOnLCDClearListener != null) {
            mOnLCDClearListener.onLCDCleared(true);
        }
    }

    /**
     * Stops pad callbacks, then closes the window; calling show() on the same Sign afterwards
     * returns -1, as the stage has been shown before.
     */
    public void close() {
        SignPadSDK.UnRegisterEvents();
        stage.close();
    }

    // 设置笔的颜色
    public void setPenColor(PenColor color) {
        // Stores the colour and applies it at once; before show() there is no graphics context and
        // setColor returns early.
        penColor = color;
        setColor();
    }

    private void setColor() {
        if (g2d == null) {
            return;
        }
        switch (penColor) {
            case BLACK: {
                g2d.setStroke(Color.BLACK);
                break;
            }
            case RED: {
                g2d.setStroke(Color.RED);
                break;
            }
            case BLUE: {
                g2d.setStroke(Color.BLUE);
                break;
            }
            case GREEN: {
                g2d.setStroke(Color.GREEN);
                break;
            }
            case YELLOW: {
                g2d.setStroke(Color.YELLOW);
                break;
            }
        }
    }

    // 设置笔的风格
    public void setPenStyle(PenStyle style) {
        // Only changes the divisor used for later moves; strokes already drawn keep their width,
        // and any other value leaves zoom unchanged.
        if (style == PenStyle.BRUSH) {
            zoom = 128;
        } else if (style == PenStyle.SIGN) {
            zoom = 256;
        } else if (style == PenStyle.FIXED) {
            zoom = 1;
        }
    }

    public void setClearListener(SignPadSDK.OnLCDClearListener l) {
        mOnLCDClearListener = l;
    }

    /**
     * Finds the box on a new thread while holding the list's lock, so adds from the JavaFX thread
     * wait until the scan ends. The snapshot, crop and write are then posted to the JavaFX thread.
     * Nothing is written when points is empty.
     */
    private void handleData() {
        new Thread(() -> {
            synchronized (points) {
                if (points.isEmpty()) {
                    return;
                }

                int startX = 0;
                int startY = 0;
                int endX = 0;
                int endY = 0;
                if (points.size() >= 1) {
                    startX = points.get(0).getX();
                    startY = points.get(0).getY();
                    endX = startX;
                    endY = startY;
                }

                for (int i = 1; i < points.size(); i++) {
                    SignPadSDK.MotionEvent event = points.get(i);
                    int x = event.getX();
                    int y = event.getY();
                    if (x < startX) {
                        startX = x;
                    }
                    if (y < startY) {
                        startY = y;
                    }
                    if (x > endX) {
                        endX = x;
                    }
                    if (y > endY) {
                        endY = y;
                    }
                }

                // Copies for the lambda, which can capture only effectively final locals; startX
                // and startY change inside the loop.
                int finalStartX = startX;
                int finalStartY = startY;
                int width = endX - startX;
                int height = endY - startY;

                    Platform.runLater(() -> {
                        try {
                            // Relative, so it resolves against the working directory; each OK
                            // replaces the previous file, as newOutputStream truncates by default.
                            Path path = Paths.get("sign.png");
                            SnapshotParameters sp = new SnapshotParameters();
                            sp.setFill(Color.TRANSPARENT);
                            WritableImage writableImage = penView.snapshot(sp, null);
                            int cropX = Math.max(0, finalStartX - EDGE);
                            int cropY = Math.max(0, finalStartY - EDGE);
                            WritableImage saveImage = new WritableImage(writableImage.getPixelReader(), cropX, cropY, (int) Math.min(writableImage.getWidth(), finalStartX + width + EDGE) - cropX, (int) Math.min(writableImage.getHeight(), finalStartY + height + EDGE) - cropY);
                            // The writer is closed even when writing fails; an IOException is
                            // rethrown unchecked and the listener is not called.
                            try (PNGWriter pngWriter = new PNGWriter(Files.newOutputStream(path))) {
                                pngWriter.write(PNGJavaFXUtils.asArgbImage(saveImage));
                            }
                            if(mOnSignPngListener != null){
                                // Called only after the file has been written and closed.
                                mOnSignPngListener.invoke(path.toAbsolutePath().toString());
                            }
                        }catch (IOException e){
                            throw new RuntimeException(e);
                        }
                    });
            }
        }).start();
    }

    /**
     * May be null, in which case OK writes the file without notifying anyone.
     */
    public void setSignPngListener(SignPadSDK.OnSignPngListener l){
        mOnSignPngListener = l;
    }
}
