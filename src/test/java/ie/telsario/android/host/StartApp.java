package ie.telsario.android.host;

import android.app.Activity;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the stand-in server, launches the app from its launcher
 * activity, follows it to the screen it ends on, prints what that screen shows and saves a picture
 * of it to target/start-screen.png. A host runner, not a test: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void start() throws Exception {
        Activity screen = AppHost.launch();
        AppHost.waitFor(() -> false, 2000);
        File picture = AppHost.screenshot(screen, new File(System.getProperty("host.output", "target"), "start-screen.png"));
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : AppHost.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        System.out.println("Picture: " + picture.getAbsolutePath());
    }
}
