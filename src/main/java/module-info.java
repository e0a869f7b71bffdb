/**
 * Needs JNA for the DLL binding and JavaFX for the window, exports every package, and opens the ui
 * and main packages so FXML loading can reach them reflectively.
 */
module SignPadSDK {
    requires com.sun.jna;
    requires javafx.controls;
    requires javafx.fxml;
    requires javafx.graphics;
    requires org.glavo.png;
    requires org.glavo.png.javafx;

    exports com.torsarex.main.callback;
    exports com.torsarex.main.dll;
    exports com.torsarex.main.func;
    exports com.torsarex.main.model;
    exports com.torsarex.main.ui;
    exports com.torsarex.main;

    opens com.torsarex.main.ui to javafx.fxml;
    opens com.torsarex.main to javafx.fxml;
}
