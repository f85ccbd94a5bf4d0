/*
 * Walks the title menu's settings, about, help and exit entries in the emulator, checking fields
 * read through reflection after each key. The tests run in name order on one MIDlet, each ending
 * back on title screen 12, and the exit test runs last because it destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Midlet.startToTitle();
    }

    /** Volume 0-4 with left/right, 0 turning the sound off; vibration on the second row. */
    @Test
    public void a_settings() throws Exception {
        Midlet.choose(3);
        Midlet.waitScreen(70);
        Object sound = Midlet.get("sound");
        // Three presses of '6' reach the top value of 4; three presses of '4' then step down one
        // at a time to 1.
        Midlet.keys(Midlet.FIRE, '6', '6', '6');
        assertEquals(4, Midlet.get("volume"));
        Midlet.keys('4', '4', '4');
        assertEquals(1, Midlet.get("volume"));
        assertEquals(true, Midlet.get(sound, "enabled"));
        // Two presses from 1 give 1, then 0, then 0 again, so 0 is the floor, and reaching it
        // disables the sound.
        Midlet.keys('4', '4');
        assertEquals(0, Midlet.get("volume"));
        assertEquals(false, Midlet.get(sound, "enabled"));
        // Raising the volume from 0 enables the sound again.
        Midlet.keys('6');
        assertEquals(true, Midlet.get(sound, "enabled"));
        // FIRE on the second row toggles vibration, first off and then back on.
        Midlet.keys('8', Midlet.FIRE);
        assertEquals(false, Midlet.get("vibrationOn"));
        Midlet.keys(Midlet.FIRE);
        assertEquals(true, Midlet.get("vibrationOn"));
        Midlet.keys(Midlet.RIGHT_SOFT);
        Midlet.waitScreen(12);
    }

    @Test
    public void b_about() throws Exception {
        Midlet.choose(4);
        Midlet.waitScreen(42);
        Midlet.keys(Midlet.RIGHT_SOFT);
        Midlet.waitScreen(12);
    }

    /** Five topics; a long page moves down; the item topic cycles its 15 pages both ways. */
    @Test
    public void c_help() throws Exception {
        Midlet.choose(5);
        Midlet.waitScreen(41);
        Midlet.keys('8', Midlet.LEFT_SOFT);
        assertEquals((byte) 2, Midlet.get("stage"));
        // The page count is known only after the page has been drawn, so listPage can move only
        // after this wait.
        Midlet.waitFor("the page drawn", () -> (Integer) Midlet.get("pageCount") > 0);
        Midlet.keys('8');
        assertEquals(1, Midlet.get("listPage"));
        Midlet.keys(Midlet.RIGHT_SOFT, '8', Midlet.FIRE);
        assertEquals((byte) 3, Midlet.get("stage"));
        // The item topic wraps around: the 15th press returns to page 0, which gives 15 % 15 = 0.
        for (int page = 1; page <= 15; page++) {
            Midlet.keys('8');
            assertEquals((byte) (page % 15), Midlet.get("helpPage"));
        }
        // Going up from page 0 wraps around to the last page, 14.
        Midlet.keys('2');
        assertEquals((byte) 14, Midlet.get("helpPage"));
        Midlet.keys(Midlet.RIGHT_SOFT, '8', '8', '8', Midlet.LEFT_SOFT);
        assertEquals((byte) 5, Midlet.get("stage"));
        Midlet.keys(Midlet.RIGHT_SOFT, Midlet.RIGHT_SOFT);
        Midlet.waitScreen(12);
    }

    /** The right soft key returns to the title; the left ends the MIDlet. */
    @Test
    public void d_exit() throws Exception {
        Midlet.choose(6);
        Midlet.waitScreen(20);
        Midlet.keys(Midlet.RIGHT_SOFT);
        Midlet.waitScreen(12);
        Midlet.keys(Midlet.FIRE);
        Midlet.waitScreen(20);
        Midlet.keys(Midlet.LEFT_SOFT);
        // Destroying the MIDlet changes the current MIDlet of the bridge.
        Midlet.waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != Midlet.midlet);
        assertNotSame(Midlet.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
