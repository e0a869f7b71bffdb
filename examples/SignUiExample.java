import com.torsarex.main.SignPadSDK;

import javafx.application.Platform;
import javafx.scene.image.WritableImage;

/**
 * Example of a program that uses the SDK: opens the signature window on the pad's screen and
 * prints what the pad hands back. Run it as the README says.
 */
public class SignUiExample {

    public static void main(String[] args) {
        // SignPadSDK makes its window when first used, so it is called on the JavaFX thread.
        Platform.startup(() -> {
            System.out.println("GetDeviceStatus: " + SignPadSDK.GetDeviceStatus());
            SignPadSDK.setOnSignPngListener(path -> {
                WritableImage image = SignPadSDK.getSignData();
                System.out.println("signature: " + path + " (" + (int) image.getWidth() + "x"
                        + (int) image.getHeight() + ")");
            });
            SignPadSDK.setOnLCDClearListener(cleared -> System.out.println("cleared: " + cleared));
            System.out.println("showSignUi: " + SignPadSDK.showSignUi());
            System.out.println("GetDeviceInfo: " + SignPadSDK.GetDeviceInfo());
            System.out.println("setPenMouse: " + SignPadSDK.setPenMouse(1));
        });
    }
}
