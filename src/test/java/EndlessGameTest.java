/*
 * Plays endless mode from the title in the emulator, forcing a request, a served order and the
 * loss of the last life by writing canvas fields through reflection, and runs the first-play
 * tutorial. Both tests share one MIDlet that is started once; the tutorial test sets firstPlay
 * itself instead of relying on an empty store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class EndlessGameTest {
    @BeforeClass
    public static void start() throws Exception {
        Midlet.startToTitle();
    }

    /** Story, tutorial skipped, shop with 3000, a served request scores, lost lives end the game. */
    @Test
    public void playsAnEndlessGameToTheStats() throws Exception {
        Midlet.keys(Midlet.FIRE);
        Midlet.waitScreen(60);
        Midlet.keys(Midlet.LEFT_SOFT, Midlet.LEFT_SOFT);
        Midlet.waitScreen(90);
        assertEquals(0, Midlet.get("gameMode"));
        Midlet.keys(Midlet.RIGHT_SOFT);
        Midlet.waitScreen(91);
        // Endless play opens the shop with 3000; the first buy takes 500 and raises
        // upgradeLevels[0] to 1.
        assertEquals(3000, Midlet.get("money"));
        Midlet.keys(Midlet.FIRE, Midlet.LEFT_SOFT);
        assertEquals(2500, Midlet.get("money"));
        assertEquals(1, ((int[]) Midlet.get("upgradeLevels"))[0]);
        Midlet.keys(Midlet.RIGHT_SOFT);
        Midlet.waitScreen(90);
        assertEquals(1, Midlet.get("gameMode"));

        // slots is the game's live array, so the lambda below sees the game clear slot 0 once the
        // milk is served.
        int[] slots = (int[]) Midlet.get("slotTimers");
        slots[0] = 12;
        Midlet.keys('1');
        Midlet.waitFor("milk in hand", () -> (Integer) Midlet.get("selectedItem") == 0);
        Midlet.keys('5');
        Midlet.waitFor("the milk served", () -> slots[0] == -1);
        int left = (Integer) Midlet.get("bonusAmount");
        assertTrue(left > 0);
        // The score is 5 per unit of bonus left, so 7 left gives 35.
        assertEquals(left * 5, Midlet.get("score"));

        // With one life left, slot 2's request missing at timer 0 ends the game on screen 50.
        Midlet.set("lives", 1);
        slots[2] = 0;
        Midlet.waitScreen(50);
        Object save = Midlet.get("saveData");
        // Last and best both equal this score, so no higher best was stored before.
        assertEquals(left * 5, ((int[]) Midlet.get(save, "stats"))[0]);
        assertEquals(left * 5, ((int[]) Midlet.get(save, "stats"))[1]);
        Midlet.keys(Midlet.RIGHT_SOFT);
        Midlet.waitScreen(12);
    }

    /** On first play the left soft key runs the tutorial: its first phase is fed milk by keys 1 and 5. */
    @Test
    public void leftSoftKeyRunsTheTutorial() throws Exception {
        Midlet.set("firstPlay", true);
        Midlet.keys(Midlet.FIRE);
        Midlet.waitScreen(60);
        Midlet.keys(Midlet.LEFT_SOFT, Midlet.LEFT_SOFT);
        Midlet.waitScreen(90);
        Midlet.keys(Midlet.LEFT_SOFT);
        assertEquals(true, Midlet.get("tutorialMode"));
        // tick above 62 waits past the point at which the first request appears.
        Midlet.waitFor("the first request", () -> (Integer) Midlet.get("tick") > 62);
        // the first key closes the tutorial's dialog
        Midlet.keys(Midlet.FIRE, '1');
        Midlet.waitFor("milk in hand", () -> (Integer) Midlet.get("selectedItem") == 0);
        Midlet.keys(Midlet.FIRE, '5');
        Midlet.waitFor("the second phase", () -> (Integer) Midlet.get("tick") > 140);
        // Feeding the milk empties slot 0 before the second phase begins.
        assertEquals(-1, ((int[]) Midlet.get("slotTimers"))[0]);
        Midlet.keys(Midlet.LEFT_SOFT, Midlet.LEFT_SOFT);
        Midlet.waitScreen(91);
        assertEquals(false, Midlet.get("tutorialMode"));
        Midlet.keys(Midlet.FIRE, Midlet.RIGHT_SOFT);
        Midlet.waitScreen(90);
        Midlet.quitToTitle();
    }
}
