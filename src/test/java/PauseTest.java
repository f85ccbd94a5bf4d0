/*
 * Checks pausing in the emulator: the pause menu during endless play, hiding the canvas behind
 * another Displayable during career play, and the hero's forced rest. The tests run in name order
 * on one MIDlet; b leaves a career day running after it unpauses, and c acts on that day without
 * navigating.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    @BeforeClass
    public static void start() throws Exception {
        Midlet.startToTitle();
    }

    /** Endless play: resume, settings, reset the day after a confirm, quit to the title after one. */
    @Test
    public void a_pauseMenu() throws Exception {
        Midlet.keys(Midlet.FIRE);
        Midlet.waitScreen(60);
        Midlet.keys(Midlet.LEFT_SOFT, Midlet.LEFT_SOFT);
        Midlet.waitScreen(90);
        // Passes straight through the shop to reach play.
        Midlet.keys(Midlet.RIGHT_SOFT);
        Midlet.waitScreen(91);
        Midlet.keys(Midlet.FIRE, Midlet.RIGHT_SOFT);
        Midlet.waitScreen(90);

        Midlet.keys(Midlet.LEFT_SOFT);
        assertEquals((byte) 1, Midlet.get("subState"));
        assertEquals(true, Midlet.get("paused"));
        // An unchanged tick after 300 ms shows that the game loop stops advancing while paused.
        int tick = (Integer) Midlet.get("tick");
        Thread.sleep(300);
        assertEquals(tick, Midlet.get("tick"));
        Midlet.keys(Midlet.FIRE);
        assertEquals((byte) 0, Midlet.get("subState"));
        assertEquals(false, Midlet.get("paused"));

        // Opens the pause menu, moves to its second entry and opens the options.
        Midlet.keys(Midlet.LEFT_SOFT, '8', Midlet.FIRE);
        assertEquals(true, Midlet.get("optionsOpen"));
        Midlet.keys(Midlet.FIRE, '6', Midlet.RIGHT_SOFT);
        assertEquals(3, Midlet.get("volume"));
        assertEquals(false, Midlet.get("optionsOpen"));

        // A nonzero score makes the reset visible: cancelling the confirm keeps 40, while
        // confirming it clears the score and resumes play.
        Midlet.set("score", 40);
        Midlet.keys('8', Midlet.FIRE);
        assertEquals(true, Midlet.get("confirmOpen"));
        Midlet.keys(Midlet.RIGHT_SOFT);
        assertEquals(40, Midlet.get("score"));
        Midlet.keys(Midlet.FIRE, Midlet.LEFT_SOFT);
        assertEquals(0, Midlet.get("score"));
        assertEquals((byte) 0, Midlet.get("subState"));
        assertEquals(false, Midlet.get("paused"));

        Midlet.quitToTitle();
    }

    /** Career play sent to the background stops its music and pauses; coming back stays paused. */
    @Test
    public void b_background() throws Exception {
        Midlet.keys('8', Midlet.FIRE);
        Midlet.waitScreen(60);
        Midlet.keys(Midlet.LEFT_SOFT, Midlet.LEFT_SOFT);
        Midlet.waitScreen(90);
        // Index 1 is the player that the day music is loaded into.
        Player music = ((Player[]) Midlet.get(Midlet.get("sound"), "players"))[1];
        Midlet.waitFor("the day music", () -> music.getState() == Player.STARTED);

        Display display = Display.getDisplay((MIDlet) Midlet.midlet);
        // Showing a Form hides the canvas; subState 2 marks a pause caused by hiding, whereas the
        // pause menu gives 1.
        display.setCurrent(new Form("call"));
        Midlet.waitFor("the game hidden", () -> (Boolean) Midlet.get("paused"));
        assertEquals((byte) 2, Midlet.get("subState"));
        assertNotEquals(Player.STARTED, music.getState());
        // After the canvas is back for 500 ms the game is still paused, so only a key press
        // resumes it.
        display.setCurrent((javax.microedition.lcdui.Displayable) Midlet.engine);
        Thread.sleep(500);
        assertEquals(true, Midlet.get("paused"));
        Midlet.keys(Midlet.LEFT_SOFT);
        assertEquals(false, Midlet.get("paused"));
        assertEquals((byte) 0, Midlet.get("subState"));
    }

    /** At no energy an idle hero walks to the sofa himself; rested, he takes keys again. */
    @Test
    public void c_exhaustedHeroRests() throws Exception {
        // Zero hunger sends the idle hero to frame 12; input stays off until he has rested back to
        // 50.
        Midlet.set("hunger", 0);
        Object hero = Midlet.get("hero");
        Midlet.waitFor("the hero on the sofa", () -> (Integer) Midlet.get(hero, "frameIndex") == 12);
        assertEquals(false, Midlet.get("inputEnabled"));
        Midlet.waitFor("the hero rested", () -> (Boolean) Midlet.get("inputEnabled"));
        assertEquals(50, Midlet.get("hunger"));
    }
}
