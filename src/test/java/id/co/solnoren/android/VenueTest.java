package id.co.solnoren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.VenueStub;

/**
 * Runs the screens under Robolectric against the stand-ins of stubs/, started in-process for each
 * test on a copy of their data, as a guest of room VIP1 (code 1234).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VenueTest {
    protected static Path data;
    protected static VenueStub venue;
    protected ActivityController<?> resumed;

    @Before
    public void startVenue() throws IOException {
        data = Files.createTempDirectory("venue");
        Files.createDirectories(data.resolve("promo"));
        try (Stream<Path> files = Files.walk(Paths.get("stubs"))) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Files.copy(file, data.resolve(Paths.get("stubs").relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        venue = new VenueStub(data);
        venue.start();
    }

    /** Starts the stand-ins again with one setting changed. */
    protected static void restartVenue(String setting, String changed) throws IOException {
        venue.stop();
        Path settings = data.resolve("settings.properties");
        Files.writeString(settings, Files.readString(settings).replace(setting, changed));
        venue = new VenueStub(data);
        venue.start();
    }

    @After
    public void stopVenue() {
        closeScreens();
        venue.stop();
    }

    private void closeScreens() {
        if (resumed != null) {
            resumed.pause();
            resumed = null;
        }
        idle();
    }

    /** The settings that signing in to room VIP1 stores. */
    protected void signIn() {
        setting(R.string.preference_code, "1234");
        setting(R.string.preference_roomName, "VIP1");
        setting(R.string.preference_playerIP, "127.0.0.1");
    }

    protected void setting(int key, String value) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(context.getString(key), value).commit();
    }

    protected String setting(int key) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(context.getString(key), "");
    }

    /**
     * Opens a screen as startActivity does, pausing the one before (which frees the player's
     * answer port), and waits until its load() has wired the view with the given id.
     */
    protected <T extends android.app.Activity> T open(Class<T> type, Intent intent, int readyId) {
        closeScreens();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
        resumed = controller;
        T activity = controller.setup().get();
        View ready = activity.findViewById(readyId);
        waitUntil(ready::hasOnClickListeners);
        return activity;
    }

    protected <T extends android.app.Activity> T open(Class<T> type, int readyId) {
        return open(type, new Intent(), readyId);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the Karaoke screen, selects each song of the first page in turn and taps the button. */
    protected void pickSongs(int buttonId, int... positions) {
        signIn();
        KaraokeActivity karaoke = open(KaraokeActivity.class, buttonId);
        ListView list = karaoke.findViewById(R.id.listView1);
        awaitRows(list, 20);
        for (int position : positions) {
            long answered = answers("getPlaylist");
            list.performItemClick(null, position, 0);
            karaoke.findViewById(buttonId).performClick();
            if (buttonId == R.id.imageView15a) {
                // each reserve is its own task: the next waits, so the queue keeps this order
                waitUntil(() -> answers("getPlaylist") > answered);
            }
        }
    }

    protected static void awaitRows(ListView list, int count) {
        waitUntil(() -> list.getAdapter().getCount() == count);
    }

    /** Dispatches one touch event to the view, at this time and x, 100 down. */
    protected static void touch(View view, int action, long time, float x) {
        touch(view, action, time, x, 100);
    }

    /** Dispatches one touch event to the view, at this time and place. */
    protected static void touch(View view, int action, long time, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /** The texts of column id of the list's rows. */
    protected static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Sends a datagram to the screen's port as the room's player does. */
    protected static void fromPlayer(String message) {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), 65533));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Sends a command to the room's player as the app does. */
    protected static void toPlayer(String command) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] bytes = ("1234=" + command).getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), 65534));
        }
        awaitCommand(command);
    }

    /** Taps each button in turn, waiting each time until the player has its command. */
    protected static void clickEach(android.app.Activity screen, int[] buttons, String[] commands) {
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            awaitCommand(commands[i]);
        }
    }

    /** How often the room's player has sent this message to the screens. */
    protected static long answers(String message) {
        return venue.log().stream().filter(line -> line.equals("player answered " + message)).count();
    }

    /** Waits until the room's player has received this command from the app. */
    protected static void awaitCommand(String command) {
        waitUntil(() -> venue.log().contains("player 1234=" + command));
    }

    /** Asserts the next activity this one started, and returns its intent. */
    protected static Intent assertStarted(android.app.Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }
}
