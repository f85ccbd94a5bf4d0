/*
 * Drives a career game in the emulator by key presses and by writing canvas fields through
 * reflection, then checks the money rule, the shop, the stored save and the continue, reset and
 * ending paths. The tests run in name order on one MIDlet started once, so each one begins on the
 * save and screen the one before left: a writes the save that b continues and then resets, c
 * finishes a save at the day cap that d clears first, and e starts on the screen where d ends. The
 * static helpers push the running day into a wanted state and then wait for the game loop to act
 * on it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest {
    @BeforeClass
    public static void start() throws Exception {
        Midlet.startToTitle();
    }

    /**
     * Polls until any request slot's timer is above -1; -1 is the value these tests write to empty
     * a slot.
     */
    static void waitForRequest() throws Exception {
        Midlet.waitFor("a request", () -> {
            for (int t : (int[]) Midlet.get("slotTimers")) {
                if (t > -1) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Makes the next request miss by dropping each running timer above 0 to 0; a slot already at 0
     * or at -1 is left alone, and the wait ends once actionCooldown climbs above -1.
     */
    static void failRequest() throws Exception {
        waitForRequest();
        int[] slots = (int[]) Midlet.get("slotTimers");
        for (int i = 0; i < 3; i++) {
            if (slots[i] > 0) {
                slots[i] = 0;
            }
        }
        Midlet.waitFor("the request missed", () -> (Integer) Midlet.get("actionCooldown") > -1);
    }

    /** No save: story, a day whose round pays 5 per life left, the shop, and the save of the next day. */
    @Test
    public void a_playsADayTheShopAndKeepsTheSave() throws Exception {
        // One step below the entry that EndlessGameTest picks with FIRE alone; with no save this
        // reaches screen 60 straight away, and with a save it reaches the prompt on screen 13.
        Midlet.keys('8', Midlet.FIRE);
        Midlet.waitScreen(60);
        Midlet.keys(Midlet.LEFT_SOFT, Midlet.LEFT_SOFT);
        Midlet.waitScreen(90);
        Midlet.keys(Midlet.RIGHT_SOFT);
        assertEquals(false, Midlet.get("isNewGame"));
        Midlet.waitFor("the goal dialog to close", () -> (Integer) Midlet.get("tick") > 48);
        // One short of the 90 that endDay writes, so after the round below the day closes to
        // screen 91 without forcing pauseTimer.
        Midlet.set("dayProgress", 89);

        // Two missed requests cost lives before the third request is served.
        failRequest();
        failRequest();
        waitForRequest();
        // the third request is served: milk from the boiler, fed to the baby
        int[] slots = (int[]) Midlet.get("slotTimers");
        // Each running slot is emptied and slot 0 is set to 9, so the request sits in slot 0
        // wherever it appeared; for example, a request in slot 2 at 40 leaves slot 2 at -1 and
        // slot 0 at 9.
        for (int i = 0; i < 3; i++) {
            if (slots[i] > -1) {
                slots[i] = -1;
                slots[0] = 9;
            }
        }
        Midlet.keys('1');
        Midlet.waitFor("milk in hand", () -> (Integer) Midlet.get("selectedItem") == 0);
        Midlet.keys('5');
        Midlet.waitFor("the round paid", () -> (Integer) Midlet.get("pauseTimer") > 0);
        // 30 is 6 lives left times 5, added to the 0 a new career starts with.
        assertEquals(6, Midlet.get("lives"));
        assertEquals(30, Midlet.get("money"));

        Midlet.waitScreen(91);
        Midlet.keys(Midlet.FIRE, Midlet.LEFT_SOFT);
        // 30 is too little for the first item, so the buy shows the notice and charges nothing.
        assertEquals(true, Midlet.get("showPoorNotice"));
        Midlet.keys(Midlet.FIRE);
        Midlet.set("money", 530);
        // With 530 the same buy succeeds and costs 500, the same price as 3000 to 2500 in
        // EndlessGameTest.
        Midlet.keys(Midlet.LEFT_SOFT);
        assertEquals(30, Midlet.get("money"));
        assertEquals(1, ((int[]) Midlet.get("savedLevels"))[0]);
        Midlet.keys(Midlet.RIGHT_SOFT);
        Midlet.waitScreen(90);
        assertEquals(1, Midlet.get("day"));

        // A fresh SaveData reads the record store, so these checks prove the day, money and levels
        // were written to the record and not only held in memory.
        Object save = Midlet.newSave();
        assertEquals(1, Midlet.get(save, "day"));
        assertEquals(30, Midlet.get(save, "money"));
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0}, (int[]) Midlet.get(save, "savedLevels"));
        Midlet.quitToTitle();
    }

    /** Ends the day being played: the next pause between rounds comes after the last step. */
    static void endDay() throws Exception {
        Midlet.waitFor("the day running", () -> (Integer) Midlet.get("tick") > 48);
        Midlet.set("dayProgress", 90);
        Midlet.set("pauseTimer", 1);
        Midlet.waitScreen(91);
    }

    /** With a save, the continue prompt continues the career, or resets it and saves the fresh state. */
    @Test
    public void b_continuePromptContinuesOrResets() throws Exception {
        Midlet.keys('8', Midlet.FIRE);
        // The save from the first test makes the prompt appear, and the left soft key keeps its
        // day 1 and money 30.
        Midlet.waitScreen(13);
        Midlet.keys(Midlet.LEFT_SOFT);
        Midlet.waitScreen(90);
        assertEquals(1, Midlet.get("day"));
        assertEquals(30, Midlet.get("money"));
        Midlet.quitToTitle();

        Midlet.keys('8', Midlet.FIRE);
        Midlet.waitScreen(13);
        // Right soft then left soft resets; the new SaveData already reads zeros on screen 60,
        // before any day is played.
        Midlet.keys(Midlet.RIGHT_SOFT, Midlet.LEFT_SOFT);
        Midlet.waitScreen(60);
        Object save = Midlet.newSave();
        assertEquals(0, Midlet.get(save, "day"));
        assertEquals(0, Midlet.get(save, "money"));
        assertArrayEquals(new int[6], (int[]) Midlet.get(save, "savedLevels"));
        Midlet.keys(Midlet.RIGHT_SOFT);
        Midlet.waitScreen(12);
    }

    /** Meeting a goal shows the stars; the day cap leads to the ending and then the reset prompt. */
    @Test
    public void c_goalShowsTheStarsAndTheDayCapTheEnding() throws Exception {
        Midlet.keys('8', Midlet.FIRE);
        Midlet.waitScreen(60);
        Midlet.keys(Midlet.LEFT_SOFT, Midlet.LEFT_SOFT);
        Midlet.waitScreen(90);
        endDay();
        // Money is set after the day has ended, so the round pay cannot change it before the keys
        // below bring up screen 62 with difficulty 1.
        Midlet.set("money", 2500);
        Midlet.keys(Midlet.LEFT_SOFT, Midlet.LEFT_SOFT, Midlet.RIGHT_SOFT);
        Midlet.waitScreen(62);
        assertEquals(1, Midlet.get("difficulty"));
        assertEquals(1, Midlet.get(Midlet.newSave(), "difficulty"));
        Midlet.keys(Midlet.RIGHT_SOFT);
        Midlet.waitScreen(90);

        // The ended day lifts this to 60, just as the first test's day went from 0 to 1.
        Midlet.set("day", 59);
        endDay();
        Midlet.keys(Midlet.RIGHT_SOFT);
        Midlet.waitScreen(61);
        // Stage 0 here against stage 1 in the next test is what separates the two endings.
        assertEquals((byte) 0, Midlet.get("stage"));
        Midlet.keys(Midlet.RIGHT_SOFT);
        Midlet.waitScreen(13);
        assertEquals((byte) 2, Midlet.get("stage"));
        Midlet.keys(Midlet.RIGHT_SOFT);
        Midlet.waitScreen(12);
    }

    /** Reaching difficulty 5 shows the stars, then the happy ending. */
    @Test
    public void d_difficultyFiveLeadsToTheHappyEnding() throws Exception {
        // the finished save shows its ending, then the prompt resets it
        Midlet.keys('8', Midlet.FIRE);
        Midlet.waitScreen(61);
        Midlet.keys(Midlet.RIGHT_SOFT);
        Midlet.waitScreen(13);
        // Here the left soft key on screen 13 starts over at screen 60, whereas in the second test
        // it continued to screen 90.
        Midlet.keys(Midlet.LEFT_SOFT);
        Midlet.waitScreen(60);
        Midlet.keys(Midlet.LEFT_SOFT, Midlet.LEFT_SOFT);
        Midlet.waitScreen(90);
        endDay();
        // Difficulty 4, money 3000 and every saved level at 2 is the state from which this goal
        // raises difficulty to 5; fill edits the game's own array, because get returns the live
        // reference.
        Midlet.set("difficulty", 4);
        Midlet.set("money", 3000);
        int[] levels = (int[]) Midlet.get("savedLevels");
        java.util.Arrays.fill(levels, 2);
        Midlet.keys(Midlet.RIGHT_SOFT);
        Midlet.waitScreen(62);
        assertEquals(5, Midlet.get("difficulty"));
        Midlet.keys(Midlet.RIGHT_SOFT);
        Midlet.waitScreen(61);
        assertEquals((byte) 1, Midlet.get("stage"));
    }

    /** Settles a round with the given lives left and returns the money after it. */
    static int settleRound(int lives, int money) throws Exception {
        // Both fields at -1 mean no cooldown and no pause are under way; the slots are emptied so
        // that no request can cost a life while lives is forced.
        Midlet.waitFor("a round waiting on the player", () -> (Integer) Midlet.get("actionCooldown") == -1
                && (Integer) Midlet.get("pauseTimer") == -1);
        java.util.Arrays.fill((int[]) Midlet.get("slotTimers"), -1);
        Midlet.set("lives", lives);
        Midlet.set("money", money);
        // Step 3 with a cooldown of 1 lets the game settle the round on its own on a later tick;
        // pauseTimer above 0 shows that it did.
        Midlet.set("sequenceStep", 3);
        Midlet.set("actionCooldown", 1);
        Midlet.waitFor("the round settled", () -> (Integer) Midlet.get("pauseTimer") > 0);
        return (Integer) Midlet.get("money");
    }

    /** A round pays 5 per life left; with no life left it costs 50, but money never goes below 0. */
    @Test
    public void e_roundMoneyRule() throws Exception {
        // Starts on screen 61, where the previous test ended.
        Midlet.keys(Midlet.RIGHT_SOFT);
        Midlet.waitScreen(13);
        Midlet.keys(Midlet.LEFT_SOFT);
        Midlet.waitScreen(60);
        Midlet.keys(Midlet.LEFT_SOFT, Midlet.LEFT_SOFT);
        Midlet.waitScreen(90);
        // 13 lives pay 13 × 5 = 65, giving 80 + 65 = 145; -1 lives take 50 from 80, leaving 30; 0
        // lives take 50 from 30, which would be -20, so the result is held at 0.
        assertEquals(80 + 13 * 5, settleRound(13, 80));
        assertEquals(30, settleRound(-1, 80));
        assertEquals(0, settleRound(0, 30));
        Midlet.quitToTitle();
    }
}
