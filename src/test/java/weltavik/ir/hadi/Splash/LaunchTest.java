package weltavik.ir.hadi.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import weltavik.ir.hadi.AppSession;
import weltavik.ir.hadi.mainCategoryShow.CategoryShowMainActivityActivity;

public class LaunchTest extends AppSession {

    /** J1: a signed-in launch syncs the catalogue from the server and opens the main screen. */
    @Test
    public void signedInLaunchSyncsAndOpensMainScreen() {
        signedIn();
        device.launch();
        device.waitFor(3);
        assertEquals(CategoryShowMainActivityActivity.class, device.top().getClass());
        String screen = device.screen();
        assertTrue(screen, screen.contains("زبان انگلیسی"));
    }
}
