package host;

import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonObject;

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
import java.util.List;

import stubserver.StubServer;

/**
 * The start: runs the stub server, launches the app in Robolectric as the launcher would, then
 * reads one command a line from standard input and prints the screen after each:
 * screen, tap NAME, touch NAME, type NAME TEXT, back, launch, menu NAME, sms, network down|up,
 * open URI or COMPONENT [--es|--ei KEY VALUE]..., alarm, wait SECONDS, reply TEXT, opinion TEXT, quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Microphone.class)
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
                device.frames();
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
            case "touch":
                device.touch(arg);
                break;
            case "type":
                device.type(words[1], words.length > 2 ? words[2] : "");
                break;
            case "back":
                device.back();
                break;
            case "launch":
                device.launch();
                break;
            case "menu":
                device.menu(arg);
                break;
            case "sms":
                System.out.println("sms: " + device.sms().replace('\n', ' '));
                break;
            case "network":
                device.network(arg.equals("up"));
                break;
            case "open":
                if (arg.contains(":")) {
                    device.open(arg);
                } else {
                    device.start(component(arg.split(" ")));
                }
                break;
            case "alarm":
                System.out.println("alarms fired: " + device.alarm());
                break;
            case "wait":
                device.waitFor(Double.parseDouble(arg));
                break;
            case "reply":
                List<JsonObject> questions = device.server.messagesOf(user(device));
                JsonObject question = questions.get(questions.size() - 1);
                device.server.replyMessage(question.get("id").getAsInt(), arg);
                System.out.println("replied to: " + question.get("msg_body").getAsString());
                break;
            case "opinion":
                List<JsonObject> answers = device.server.answersOf(user(device));
                JsonObject answer = answers.get(answers.size() - 1);
                device.server.answerQuiz(answer.get("id").getAsInt(), arg);
                System.out.println("opinion on the answer to quiz " + answer.get("product_id").getAsString());
                break;
            default:
                System.out.println("unknown command: " + words[0]);
        }
    }

    /** The phone number that signed up on this device: the one that the server's text message went to. */
    private static String user(Device device) {
        String phone = device.server.lastSmsPhone();
        if (phone == null) {
            throw new IllegalStateException("no phone number has signed up");
        }
        return phone;
    }

    /** An explicit intent as `am start -n PACKAGE/CLASS --es KEY TEXT --ei KEY NUMBER` gives it. */
    private static Intent component(String[] words) {
        int i = words[0].equals("-n") ? 1 : 0;
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(ComponentName.unflattenFromString(words[i]))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (i++; i + 2 < words.length; i += 3) {
            if (words[i].equals("--ei")) {
                intent.putExtra(words[i + 1], Integer.parseInt(words[i + 2]));
            } else {
                intent.putExtra(words[i + 1], words[i + 2]);
            }
        }
        return intent;
    }
}
