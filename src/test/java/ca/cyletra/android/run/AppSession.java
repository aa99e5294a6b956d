/*
 * Starts the app on a Robolectric device and turns each line of standard input into a device
 * action, printing results to the process's standard output. Blank lines and lines starting with #
 * are skipped, quit ends the loop, and any other line is echoed, run through command, then
 * followed by report, which prints intents sent outside the app and toasts the device reports as
 * new. A RuntimeException from a command is printed with its trace and the loop goes on; other
 * exceptions leave run. The device shuts down when input ends or on quit.
 */
package ca.cyletra.android.run;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import ca.cyletra.android.testing.Device;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test (surefire's name patterns skip it): RunApp runs it. It starts the app from its
 * launcher intent and reads commands from standard input, one a line (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi") // a common phone screen (Robolectric's default is a small one)
public class AppSession {
    /**
     * Writes to the stdout file descriptor directly, with autoflush, bypassing whatever System.out
     * is set to, so each line appears as soon as it is printed.
     */
    private final PrintStream out = new PrintStream(new FileOutputStream(java.io.FileDescriptor.out), true);
    private Device device;

    @Test
    public void run() throws Exception {
        localserver.LocalServer.startForTests();
        device = Device.get();
        device.launch();
        // Names the activity on top after launch.
        out.println("started: " + device.top().getClass().getSimpleName() + " (type help for the commands)");
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // readLine gives null at end of input, which ends the session as quit does.
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            if (line.equals("quit")) {
                // Quit skips report and goes straight to shutdown.
                break;
            }
            // Checked exceptions, such as an IOException from shot, are not caught here and end
            // run.
            try {
                command(line);
            } catch (RuntimeException e) {
                out.println("error: " + e);
                e.printStackTrace(out);
            }
            report();
        }
        device.shutdown();
    }

    private void command(String line) throws Exception {
        // Splits once: the first word is the command and the rest, trimmed, its argument, empty if
        // none.
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "screen":
                out.print(device.screen());
                break;
            case "tap": {
                View view = need(arg);
                if (view != null) {
                    device.tap(view);
                }
                break;
            }
            case "swipe": {
                // The last space separates the view name from the direction, so names may contain
                // spaces; with no space the command does nothing.
                int space = arg.lastIndexOf(' ');
                View view = space < 0 ? null : need(arg.substring(0, space));
                if (view != null) {
                    // Any word other than left counts as a right swipe.
                    device.swipe(view, arg.substring(space + 1).equals("left"));
                }
                break;
            }
            case "drag": {
                int space = arg.lastIndexOf(' ');
                View view = space < 0 ? null : need(arg.substring(0, space));
                if (view != null) {
                    // A bad distance throws NumberFormatException, which the loop prints.
                    device.drag(view, Float.parseFloat(arg.substring(space + 1)));
                }
                break;
            }
            case "back":
                device.back();
                break;
            case "wait":
                // Seconds to milliseconds: wait 1.5 advances the device clock by 1500.
                device.advance((long) (Double.parseDouble(arg) * 1000));
                break;
            case "shot":
                shot(arg);
                break;
            case "notification":
                notifications();
                break;
            case "action":
                if (!device.pressAction(arg)) {
                    out.println("no notification action \"" + arg + "\"");
                }
                break;
            case "net":
                // Only the word on turns the network on; anything else turns it off.
                device.setNetwork(arg.equals("on"));
                break;
            case "broadcast":
                broadcast(arg);
                break;
            // Any unknown word, help included, prints the list of commands.
            default:
                out.println("commands: screen | tap <id-name or \"text\"> | swipe <id-name> left|right | "
                        + "drag <id-name> <pixels down, negative up> | back | "
                        + "wait <seconds> | shot <file.png> | notification | action <label> | net off|on | "
                        + "broadcast <action> [key code name for a media button] | quit");
        }
    }

    private View need(String name) {
        // Prints a notice and returns null when no shown view matches, so callers skip the action.
        View view = device.find(name);
        if (view == null) {
            out.println("no shown view " + name);
        }
        return view;
    }

    private void shot(String file) throws Exception {
        Bitmap bitmap = device.screenshot();
        // An empty name saves to screen.png in the working directory.
        File target = new File(file.isEmpty() ? "screen.png" : file);
        // The absolute file is used because a bare relative name has no parent; missing folders
        // are created.
        if (target.getAbsoluteFile().getParentFile() != null) {
            target.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (OutputStream png = new FileOutputStream(target)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        out.println("saved " + target.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private void notifications() {
        List<Notification> all = device.notifications();
        if (all.isEmpty()) {
            out.println("no notification");
        }
        for (Notification n : all) {
            Bundle extras = n.extras;
            out.println("notification: " + extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + extras.getCharSequence(Notification.EXTRA_TEXT));
            // actions is null for a notification without buttons.
            for (int i = 0; n.actions != null && i < n.actions.length; i++) {
                out.println("  action: " + n.actions[i].title);
            }
        }
    }

    private void broadcast(String arg) {
        String[] parts = arg.split("\\s+");
        // Only a media-button action followed by a key name sends a key event; otherwise the first
        // word is broadcast as a plain intent and any further words are ignored.
        if (parts.length > 1 && Intent.ACTION_MEDIA_BUTTON.equals(parts[0])) {
            device.mediaButton(keyCode(parts[1]));
        } else {
            device.broadcast(new Intent(parts[0]));
        }
    }

    /** The key code of a name such as MEDIA_PLAY_PAUSE or KEYCODE_MEDIA_PLAY_PAUSE, or a number. */
    private static int keyCode(String name) {
        try {
            // A number is taken as the key code itself.
            return Integer.parseInt(name);
        } catch (NumberFormatException e) {
            try {
                // Reads the static KEYCODE_ field of KeyEvent by reflection: MEDIA_PLAY_PAUSE
                // becomes KEYCODE_MEDIA_PLAY_PAUSE.
                return KeyEvent.class.getField(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name).getInt(null);
            } catch (ReflectiveOperationException unknown) {
                // An unknown name becomes an IllegalArgumentException, a RuntimeException the loop
                // prints.
                throw new IllegalArgumentException("no key " + name);
            }
        }
    }

    private void report() {
        for (Intent intent : device.newOutsideIntents()) {
            out.println("started outside the app: " + intent.toUri(0));
        }
        for (String toast : device.newToasts()) {
            out.println("toast: " + toast);
        }
    }
}
