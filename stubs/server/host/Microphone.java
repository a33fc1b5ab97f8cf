package host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The device's microphone: what a recorder captures while it records lands in its output file
 * when it stops. What it hears is the clip src/main/res/raw/ptr.mp4, which the stub server
 * serves as its videos too.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

    static final Path SOUND = Paths.get("src/main/res/raw/ptr.mp4");

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try {
            // Unlike Android's MediaRecorder, which writes what it captured, stop always copies
            // the fixed SOUND clip here.
            Files.copy(SOUND, Paths.get(getOutputPath()), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
