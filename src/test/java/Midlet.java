import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game in MicroEmulator's headless launcher, presses keys through the
 * emulator's display, and reaches the game's fields and methods by reflection (its classes live in
 * the emulator's class loader).
 */
public final class Midlet {
    /**
     * 53 is the key code of the 5 key, which the game takes as fire.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = 53;

    public static Object midlet;
    public static Object engine;

    /** Starts MainMidlet; extra launcher arguments (such as --propertiesjad) go before its name. */
    public static void start(String... extra) throws Exception {
        // The layout is --device, its file, --appclasspath, its folder, the extra arguments, then
        // the class name; two extras give seven entries with MainMidlet at index 6.
        String[] args = new String[5 + extra.length];
        args[0] = "--device";
        args[1] = "org/microemu/device/large/device.xml";
        args[2] = "--appclasspath";
        args[3] = "target/classes";
        System.arraycopy(extra, 0, args, 4, extra.length);
        args[args.length - 1] = "MainMidlet";
        Headless.main(args);
        // This waits until the emulator reports MainMidlet as current before its fields are read.
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MainMidlet"));
        midlet = MIDletBridge.getCurrentMIDlet();
        engine = get(midlet, "engine");
    }

    /** Starts the game and goes to the title menu as a player does: sound on, any key on the logo. */
    public static void startToTitle(String... extra) throws Exception {
        start(extra);
        // Left soft on screen 10 turns the sound on; the logo on screen 11 ignores keys until
        // inputEnabled is set.
        waitScreen(10);
        press(LEFT_SOFT);
        waitScreen(11);
        waitFor("input on the logo", () -> (Boolean) get("inputEnabled"));
        press(FIRE);
        waitScreen(12);
    }

    /** Moves the title menu's cursor down to the entry and picks it. */
    public static void choose(int entry) throws Exception {
        // The cursor moves down at most seven times, and the assert catches an entry it never
        // reached.
        for (int i = 0; i < 7 && (Byte) get("menuCursor") != entry; i++) {
            keys('8');
        }
        assertTrue("menu entry " + entry, (Byte) get("menuCursor") == entry);
        keys(FIRE);
    }

    /** Pauses play and quits to the title menu through the pause menu's last entry and its confirm. */
    public static void quitToTitle() throws Exception {
        keys(LEFT_SOFT);
        // Entry 3 is the pause menu's quit; FIRE picks it and left soft confirms.
        for (int i = 0; i < 4 && (Byte) get("menuIndex") != 3; i++) {
            keys('8');
        }
        keys(FIRE, LEFT_SOFT);
        waitScreen(12);
    }

    /** A new SaveData, reading what the game stored last. */
    public static Object newSave() throws Exception {
        // The classes must come from the game's class loader, since the test's own copy would be a
        // different class.
        return gameClass("SaveData").getConstructor(gameClass("MainMidlet")).newInstance(midlet);
    }

    /** Presses and releases a key, and waits until the emulator's event queue has handled it. */
    public static void press(int keyCode) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess((MIDlet) midlet).getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the key events already queued, so the latch opens once they are
        // handled; after 10 seconds the helper goes on regardless.
        display.getDisplay().callSerially(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    /** Presses the keys in turn, each once the game takes input again. */
    public static void keys(int... keyCodes) throws Exception {
        for (int key : keyCodes) {
            // Keys sent while input is off would be dropped, so each one waits.
            waitFor("input", () -> (Boolean) get("inputEnabled"));
            press(key);
        }
    }

    /** Waits until the screen is shown and has slid fully in. */
    public static void waitScreen(int id) throws Exception {
        // A screen still sliding in or out does not count as shown.
        waitFor("screen " + id, () -> ((Integer) get("screenId")) == id && (Boolean) get("inputEnabled")
                && !(Boolean) get("slidingIn") && !(Boolean) get("slidingOut"));
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            try {
                // A field not yet set can make the condition throw, which counts as not yet true.
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not there yet
            }
            Thread.sleep(20);
        }
        // After 30 seconds the test fails and names what it was waiting for.
        assertTrue("timed out waiting for " + what, false);
    }

    public static Class<?> gameClass(String name) throws Exception {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    /** A field of the game canvas, static or not. */
    public static Object get(String name) {
        return get(engine, name);
    }

    public static Object get(Object target, String name) {
        try {
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            // getField reaches only public fields, inherited ones included.
            Field field = type.getField(name);
            return field.get(Modifier.isStatic(field.getModifiers()) ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(String name, Object value) {
        set(engine, name, value);
    }

    public static void set(Object target, String name, Object value) {
        try {
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            Field field = type.getField(name);
            field.set(Modifier.isStatic(field.getModifiers()) ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a method by name (private ones too) on an object, or a static one on a class. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // The first method with the name and argument count wins, searching from the class up
        // through its superclasses; overloads with the same count are not told apart.
        for (; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
