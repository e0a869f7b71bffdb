/*
 * Runs the demo window from SignPadSDKDemo.fxml, drawing pad input on its own canvas in the same
 * way Sign does. openDev checks SignPadSDK's device status and registers the touch listener only
 * for status 1; events are then moved to the JavaFX thread, drawn and stored in points. The
 * pen-style and colour boxes update the local drawing and forward the choice to the SDK, and the
 * clear action wipes both. Pressing the OK strip on the pad writes a timestamped PNG to the
 * working directory, while the save handler writes the same kind of crop to a file the user picks.
 */
package com.torsarex.main.ui;

import com.torsarex.main.PenColor;
import com.torsarex.main.PenStyle;
import com.torsarex.main.SignPadSDK;
import com.torsarex.main.model.DeviceInfoModel;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.stage.FileChooser;

import org.glavo.png.PNGWriter;
import org.glavo.png.javafx.PNGJavaFXUtils;

public class SignPadSDKDemoController implements Initializable {

    @FXML
    private Canvas penView;

    /**
     * Selected once openDev finds the device open.
     */
    @FXML
    private RadioButton rbOpenStatus;
    @FXML
    private MenuItem saveItem;

    @FXML
    private Label vendorLabel;

    @FXML
    private Label productLabel;

    @FXML
    private Label serialLabel;

    @FXML
    private ComboBox<String> paintColorComBox;

    @FXML
    private ComboBox<String> paintComBox;

    @FXML
    private Button btnClear;

    @FXML
    private Button btnOk;


    private static final int penWidth = 1;

    /**
     * Divisor for raw pressure, kept in step with the pen-style box: 128 brush, 256 sign, 1 fixed.
     */
    private int zoom = 128;
    private int lastX = 0;
    private int lastY = 0;

    /**
     * True from a press in the button strip until its release; moves are ignored while it is set.
     */
    private boolean isDown;

    private GraphicsContext g2d;
    private static final int EDGE = 10;

    /**
     * Synchronized because handleData scans it from a worker thread under its lock while the
     * JavaFX thread adds to it.
     */
    private final List<SignPadSDK.MotionEvent> points = Collections.synchronizedList(new ArrayList<>());

    @FXML
    void save(ActionEvent event) {
        // Returns before any dialog when nothing has been drawn.
        WritableImage image = getSignData();
        if (image == null) {
            return;
        }
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Save sign png path");
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("PNG ", "*.png"));

        // The dialog is owned by the canvas's window; it returns null when the user cancels, and
        // then nothing is written.
        File file = fileChooser.showSaveDialog(penView.getScene().getWindow());

        if (file != null) {
            // newOutputStream creates the file or truncates an existing one; a write error is
            // rethrown unchecked.
            try (PNGWriter pngWriter = new PNGWriter(Files.newOutputStream(file.toPath()))) {
                pngWriter.write(PNGJavaFXUtils.asArgbImage(image));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @FXML
    void openDev(ActionEvent event) {
        // Only status 1 marks the device open and starts listening; any other status changes
        // nothing.
        int status = SignPadSDK.GetDeviceStatus();
        if (status == 1) {
            rbOpenStatus.setSelected(true);
            listenPenTouch();
        }
    }

    // 获取签名数据，返回值是手写板里签名的图像
    public WritableImage getSignData() {
        // With no points there is no box to crop, so the caller gets null.
        if (points.isEmpty()) {
            return null;
        }
        int startX = 0;
        int startY = 0;
        int endX = 0;
        int endY = 0;
        if (points.size() >= 1) {
            // The first point seeds both corners so the box does not start at the origin.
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
        // Example: points spanning x 100..300 and y 50..120 give a crop of 220 x 90 at (90, 40)
        // with EDGE 10; near an edge it is clipped to the canvas.
        int width = endX - startX;
        int height = endY - startY;

        SnapshotParameters sp = new SnapshotParameters();
        sp.setFill(Color.TRANSPARENT);
        // A transparent fill keeps unpainted pixels transparent; snapshot must run on the JavaFX
        // thread.
        WritableImage writableImage = penView.snapshot(sp, null);
        int cropX = Math.max(0, startX - EDGE);
        int cropY = Math.max(0, startY - EDGE);
        // Clipped at both ends: a box from x 5 gives cropX 0, and one ending at the canvas width
        // stops there instead of adding EDGE.
        return new WritableImage(writableImage.getPixelReader(), cropX, cropY, (int) Math.min(writableImage.getWidth(), startX + width + EDGE) - cropX, (int) Math.min(writableImage.getHeight(), startY + height + EDGE) - cropY);
    }

    private void listenPenTouch() {
        // Events reach handleTouchEvent only after openDev has seen status 1.
        SignPadSDK.RegisterEvents(new SignPadSDK.SignListener() {
            @Override
            public void onTouchEvent(SignPadSDK.MotionEvent event) {
                // The pad calls back on its own thread; the canvas is drawn on the JavaFX thread.
                Platform.runLater(() -> SignPadSDKDemoController.this.handleTouchEvent(event));
            }
        });
    }

    /**
     * Pressure is integer-divided by zoom, so low pressure can give width 0.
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
                    Platform.runLater(() -> btnClear.setStyle("-fx-background-color: #FF7F50"));
                }
                // 按下确认功能
                else if (lastX > 405 && lastY >= 435) {
                    isDown = true;
                    Platform.runLater(() -> btnOk.setStyle("-fx-background-color: #66CCCC"));
                    // The PNG is written on press; release only restores the OK colour.
                    handleData();
                } else {
                    isDown = false;
                    // Stored so a tap still counts in the bounding box, though nothing is drawn
                    // until a move.
                    points.add(event);
                }
                break;
            // 移动
            case SignPadSDK.MotionEvent.ACTION_MOVE:
                if (!isDown) {
                    int x = event.getX();
                    int y = event.getY();
                    // With fixed style zoom is 1, so pressure would pass through raw; the width is
                    // forced to 5 instead.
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
                // Only releases ending a button press act; lastX/lastY still hold the press point
                // because its moves were skipped.
                if (isDown) {
                    isDown = false;
                    // 清除功能
                    if (lastX > 0 && lastX < 395 && lastY >= 435) {
                        // clear() also resets lastX/lastY to 0, after this check has used them.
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
     * After 100 ms a timer thread posts the original Clear colour back, then cancels its own timer
     * so that thread ends.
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
     * Same 100 ms restore for the OK button.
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

    /**
     * Scans the points for their box on a new thread under the list's lock, then posts the
     * snapshot, crop and write to the JavaFX thread. An empty list writes nothing.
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

                // Copies for the lambda, which captures only effectively final locals.
                int finalStartX = startX;
                int finalStartY = startY;
                int width = endX - startX;
                int height = endY - startY;

                Platform.runLater(() -> {
                    try {
                        // Names the file by local time to the second, so two OK presses within one
                        // second use the same name and the second replaces the first.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        String time = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                        // Relative, so the file lands in the working directory.
                        Path path = Paths.get(time + ".png");
                        SnapshotParameters sp = new SnapshotParameters();
                        sp.setFill(Color.TRANSPARENT);
                        WritableImage writableImage = penView.snapshot(sp, null);
                        int cropX = Math.max(0, finalStartX - EDGE);
                        int cropY = Math.max(0, finalStartY - EDGE);
                        WritableImage saveImage = new WritableImage(writableImage.getPixelReader(), cropX, cropY, (int) Math.min(writableImage.getWidth(), finalStartX + width + EDGE) - cropX, (int) Math.min(writableImage.getHeight(), finalStartY + height + EDGE) - cropY);
                        try (PNGWriter pngWriter = new PNGWriter(Files.newOutputStream(path))) {
                            pngWriter.write(PNGJavaFXUtils.asArgbImage(saveImage));
                        }

                    } catch (IOException e) {
                        // Rethrown unchecked on the JavaFX thread; unlike Sign, no listener is
                        // told the path.
                        throw new RuntimeException(e);
                    }
                });
            }
        }).start();
    }


    /**
     * Clears the local canvas and points through clear() and asks the SDK to clear the pad. The
     * LCD listener set in initialize clears them again through clear().
     */
    @FXML
    void clear(ActionEvent event) {
        clear();
        SignPadSDK.clear();
    }

    @FXML
    void showVersion(ActionEvent event) {
        // A null result leaves the labels as they were.
        DeviceInfoModel deviceInfoModel = SignPadSDK.GetDeviceInfo();
        if (deviceInfoModel != null) {
            vendorLabel.setText(String.format("Vendor: %s", deviceInfoModel.getVendorName()));
            productLabel.setText(String.format("Product: %s", deviceInfoModel.getProductName()));
            serialLabel.setText(String.format("Serial: %s", deviceInfoModel.getDeviceSerial()));

        }
    }


    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // Runs after injection, so penView is set; width 4 holds until the first move replaces it.
        g2d = penView.getGraphicsContext2D();
        g2d.setStroke(Color.BLACK);
        g2d.setLineWidth(4);
        g2d.setLineJoin(StrokeLineJoin.ROUND);
        g2d.setLineCap(StrokeLineCap.ROUND);

        paintComBox.getItems().addAll("brush", "sign", "fixed");
        // selectFirst runs before setOnAction, so no handler fires and the SDK is not told a
        // style; the default zoom 128 matches the brush entry.
        paintComBox.getSelectionModel().selectFirst();
        paintComBox.setOnAction(event -> {
            String paintType = paintComBox.getSelectionModel().getSelectedItem();
            PenStyle style = PenStyle.BRUSH;
            // Each entry sets the local divisor and the SDK style together; an unmatched string
            // would keep BRUSH for the SDK but leave zoom unchanged.
            switch (paintType) {
                case "brush": {
                    zoom = 128;
                    style = PenStyle.BRUSH;
                    break;
                }
                case "sign": {
                    zoom = 256;
                    style = PenStyle.SIGN;
                    break;
                }
                case "fixed": {
                    zoom = 1;
                    style = PenStyle.FIXED;
                    break;
                }
            }
            SignPadSDK.setPenStyle(style);
        });

        paintColorComBox.getItems().addAll("black", "red", "green", "blue", "yellow");
        // Selected before the handler is set, so black is shown without telling the SDK.
        paintColorComBox.getSelectionModel().selectFirst();
        paintColorComBox.setOnAction(event -> {
            String penColor = paintColorComBox.getSelectionModel().getSelectedItem();
            // Black is the default, so the "black" entry needs no case.
            PenColor color = PenColor.BLACK;

            switch (penColor) {
                case "red": {
                    color = PenColor.RED;
                    break;
                }
                case "green": {
                    color = PenColor.GREEN;
                    break;
                }
                case "blue": {
                    color = PenColor.BLUE;
                    break;
                }
                case "yellow": {
                    color = PenColor.YELLOW;
                    break;
                }
            }
            // Applies the colour to the local stroke and then passes it to the pad.
            setColor(color);
            SignPadSDK.setPenColor(color);
        });

        // Clears the local points and canvas whenever the SDK reports an LCD clear; the boolean it
        // passes is not checked.
        SignPadSDK.setOnLCDClearListener(new SignPadSDK.OnLCDClearListener() {
            @Override
            public void onLCDCleared(boolean cleared) {
                SignPadSDKDemoController.this.clear();
            }
        });
    }

    /**
     * Does nothing before initialize() sets g2d; a null or unmatched colour leaves the stroke
     * unchanged.
     */
    private void setColor(PenColor penColor) {
        if (g2d != null) {
            if (penColor == PenColor.BLACK) {
                g2d.setStroke(Color.BLACK);
            } else if (penColor == PenColor.RED) {
                g2d.setStroke(Color.RED);
            } else if (penColor == PenColor.GREEN) {
                g2d.setStroke(Color.GREEN);
            } else if (penColor == PenColor.BLUE) {
                g2d.setStroke(Color.BLUE);
            } else if (penColor == PenColor.YELLOW) {
                g2d.setStroke(Color.YELLOW);
            }
        }
    }

    /**
     * Wipes the canvas once g2d exists, drops the points so the next crop covers only new strokes
     * and resets the last point to the origin.
     */
    private void clear() {
        points.clear();
        if (g2d != null) {
            g2d.clearRect(0, 0, penView.getWidth(), penView.getHeight());
        }
        lastX = 0;
        lastY = 0;
    }
}
