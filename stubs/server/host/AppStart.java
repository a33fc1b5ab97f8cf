package host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/**
 * The start: runs the stub server, launches the app in Robolectric as the launcher would, then
 * reads one command a line from standard input and prints the screen after each:
 * screen, tap NAME, type NAME TEXT, back, menu NAME, sms, open URI, alarm, wait SECONDS, quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.startFromEnvironment();
        try {
            Device device = new Device(server);
            device.launch();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (line.equals("quit")) {
                    break;
                }
                System.out.println("> " + line);
                try {
                    run(device, line);
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
                System.out.print(device.screen());
                File shot = device.screenshot();
                if (shot != null) {
                    System.out.println("png: " + shot.getPath());
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void run(Device device, String line) throws Exception {
        String[] words = line.split(" ", 3);
        String arg = words.length > 1 ? line.substring(words[0].length()).trim() : "";
        switch (words[0]) {
            case "screen":
                break;
            case "tap":
                device.tap(arg);
                break;
            case "type":
                device.type(words[1], words.length > 2 ? words[2] : "");
                break;
            case "back":
                device.back();
                break;
            case "menu":
                device.menu(arg);
                break;
            case "sms":
                System.out.println("sms: " + device.sms().replace('\n', ' '));
                break;
            case "open":
                device.open(arg);
                break;
            case "alarm":
                System.out.println("alarms fired: " + device.alarm());
                break;
            case "wait":
                device.waitFor(Double.parseDouble(arg));
                break;
            default:
                System.out.println("unknown command: " + words[0]);
        }
    }
}
