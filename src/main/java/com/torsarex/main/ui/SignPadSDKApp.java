/*
 * Starts a JavaFX demo whose single fixed-size window is built from SignPadSDKDemo.fxml. Closing
 * that window unregisters pad events and hides the signing UI through SignPadSDK.
 */
package com.torsarex.main.ui;

import com.torsarex.main.SignPadSDK;

import java.io.IOException;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class SignPadSDKApp extends Application {

    public static void main(String[] args) {
        launch();
    }

    private void loadFXML(Stage stage) {
        try {

            // The FXML is resolved next to the controller class, which shares this package.
            FXMLLoader fxmlLoader = new FXMLLoader(SignPadSDKDemoController.class.getResource("SignPadSDKDemo.fxml"));
            Scene scene =  new Scene(fxmlLoader.load());
            stage.setTitle("SignPadSDKApp");
            stage.setResizable(false);
            stage.setScene(scene);
            stage.show();
            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent windowEvent) {
                    SignPadSDK.UnRegisterEvents();
                    SignPadSDK.hideSignUi();
                }
            });

        }catch (IOException e){
            // A load failure is rethrown unchecked, so start() fails and no window appears.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void start(Stage stage) throws Exception {
        loadFXML(stage);
    }
}
