/*
 * Runs a baby-care game on a single MIDP canvas: a timer task every 83 ms advances the play
 * simulation and the screen slides, key handlers change mostly static game state, and paint draws
 * the current screen into a shared 240×320 off-screen image before copying it to the display.
 * Screens are integer ids kept in screenId; startTransition slides the current screen out, the
 * timer then starts a TaskThread for the pending id, and loadScreen frees the previous screen's
 * images, loads new ones, sets screenId and slides the new screen in. The play screen (90) runs a
 * tutorial, a score-chasing new game, or a day-by-day career whose money, upgrade levels, day and
 * difficulty are stored through SaveData, with upgrades bought on the shop screen (91). The timer
 * thread, the loading thread and the event thread all write the same static fields without
 * locking, so changes must keep the order in which each of them sets flags such as slidingIn,
 * inputEnabled and tick.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most fields are static, so every GameCanvas instance shares the game state, the off-screen
 * buffer and the loaded images, while timer, screenId, paused and the text arrays belong to each
 * instance; the midlet's menuCanvas and gameCanvas may be one object or two, as loadScreen case 10
 * checks.
 */
public final class GameCanvas extends Canvas {
    public MainMidlet midlet;
    public SaveData saveData;
    /**
     * Per-canvas game loop scheduled in the constructor; loadScreen case 10 cancels and nulls the
     * timer of the midlet's game canvas when that canvas is a different object from the menu
     * canvas.
     */
    public Timer timer;
    /**
     * Created by initSound in loadScreen case 10; playSound and stopSounds reach every sound id
     * through this one static instance.
     */
    public static SoundManager sound;
    /**
     * Highlighted pause-menu entry; handleGameKey makes 0 resume play, 1 open settings, 2 ask to
     * restart the day and 3 ask to leave to the title, and in a career game moving up or down
     * steps over entry 2.
     */
    public byte menuIndex;
    /**
     * Play-screen layer: 0 is the running game, 1 the pause menu with its settings and confirm
     * overlays, and 2 the notice left by hideNotify, which only key -6 dismisses.
     */
    public byte subState;
    /**
     * Title-menu entry shown in the middle of the three-line carousel drawn by drawIntro;
     * handleMenuKey wraps it over the seven titleMenu entries.
     */
    public byte menuCursor;
    /**
     * Sub-step whose meaning depends on the screen: shop item 0 to 5, help section (0 is the topic
     * list), continue-prompt step 0 to 2, ending variant (0 sad, 1 happy), exit-prompt step, or
     * the picture chosen on screen 43.
     */
    public byte stage;
    public byte itemCursor;
    public byte helpPage;
    /**
     * Runs counted once the play screen reaches game over; a new game plays its sound at 2 and
     * saves at 40, while a career game moves on at 24.
     */
    public byte tickCount;
    /**
     * Fill width in pixels of the loading bar drawn by drawLoading, 0 to 100; case 11 adds 20 five
     * times and case 90 adds 10 ten times, so both end at the full 100.
     */
    public byte loadProgress;
    /**
     * Settings row under the cursor, 0 for volume and 1 for vibration; handleSettingsKey only lets
     * it change on MIDP 2.0 devices.
     */
    public byte optionRow;
    /**
     * Main frame counter, advanced by one per unpaused timer run (83 ms, so 12 runs are about one
     * second) and wrapped from 9999 to 49. The tutorial and career code also assign it directly to
     * hold or jump phases, and 48 marks the start of a career day's play.
     */
    public static int tick;
    /**
     * Advances only while the canvas is paused on the play screen; drawBackground uses it instead
     * of tick for the shine position when gameMode is 1, so the shine keeps moving in a pause.
     */
    public static int animTick;
    /**
     * New-game points; the career code instead loads it from saveData.stats[1] right before
     * passing it to saveProgress.
     */
    public static int score;
    /**
     * Career day, counted from 0 and capped at 59; drawGame shows day + 1, and reaching 59 leads
     * to an ending instead of another day.
     */
    public static int day;
    /**
     * Page of the current paged text shown by drawTextPage; key handlers move it between 0 and
     * pageCount.
     */
    public static int listPage;
    /**
     * Last page index of the text most recently drawn by drawTextPage, which recomputes it on
     * every call, so key handlers page against whatever was drawn last.
     */
    public static int pageCount;
    /**
     * Career money; the shop of a new game temporarily sets it to 3000, and handleShopKey puts the
     * saved amount back when that shop is left.
     */
    public static int money;
    /**
     * Volume level 0 to 4; playSound passes 20 + 25 × volume (20 to 120) to the sound manager, and
     * lowering it to 0 in settings disables sound.
     */
    public static int volume;
    /**
     * How far the current screen has slid: 0 fully shown, 320 fully out. The timer moves it by 64
     * per run and drawing code subtracts it from y positions, which makes screens slide.
     */
    public static int slideOffset = 0;
    /**
     * Screen id the timer starts loading once a slide-out reaches 320.
     */
    public static int pendingScreen;
    /**
     * Runs left for the bonus-hand event; set to 80 when an event appears, and the event ends when
     * it counts down to 0.
     */
    public static int eventTimer;
    /**
     * Bonus kind drawn at random for each event: 0 raises hunger, 1 raises fatigue, 2 raises
     * heroSpeed for 120 runs; drawGame also picks the picture from it.
     */
    public static int eventType;
    /**
     * Random 0 to 2 per day; selects both the baby's hair frame and the position drawGame draws it
     * at.
     */
    public static int hairStyle;
    /**
     * Caretaker bar from 0 to 50. Outside the tutorial it drains over time, slows the hero below
     * 15, and at 0 sends the hero to the sofa, where it refills.
     */
    public static int hunger;
    /**
     * Second caretaker bar from 0 to 50; the basin refills it, bonus type 1 adds 7, and any visit
     * to the baby while it is below 15 sets diaperNeeded.
     */
    public static int fatigue;
    public static int targetSpot;
    /**
     * Hero movement step read by the hero elsewhere; the timer keeps re-deriving it from the boots
     * level, lowers it by 1 to 3 when hunger is low and raises it by 3 during a type 2 bonus.
     */
    public static int heroSpeed;
    /**
     * Index into spotPositions of the spot where the hero's current action happens; the timer has
     * branches for 0 (milk boiler), 4 (the baby), 6 (the bonus hand) and 8 (the basin).
     */
    public static int activity;
    /**
     * Runs the milk boiler needs, 36 − 12 × upgrade level, so 36, 24 or 12; toyTimer and
     * diaperTimer follow the same rule with their own upgrade levels.
     */
    public static int milkTimer;
    public static int toyTimer;
    public static int diaperTimer;
    /**
     * Type 2 bonus timer: -1 means no override, a positive value counts down the raised speed, and
     * 0 makes the next run restore the base heroSpeed and return to -1.
     */
    public static int boostTimer;
    /**
     * Career day clock from 0 to 90, one step per 12 runs once the day has started, so a day lasts
     * at least about 90 seconds; drawGame turns it into a 25-pixel bar.
     */
    public static int dayProgress;
    /**
     * Item the hero carries: -1 none, 0 milk, 1 toy, 2 diaper, 3 the item that clears
     * diaperNeeded; for 0 to 2 it also indexes slotTimers.
     */
    public static int selectedItem;
    public static int logoStep;
    /**
     * Runs between new-game wants, starting at 144 and reduced by 12 per rank down to 48.
     */
    public static int eventInterval;
    /**
     * Runs left of the baby drinking after milk is delivered, 24 at the start; below 3 it shows
     * the warning face, and -1 means no drinking.
     */
    public static int eatTimer;
    /**
     * Baby patience shown by the heart bar, 20 at the start. A new game loses 1 per expired want
     * and ends at 0; a career game loses 7 per expired want and resets to 20 after each break.
     */
    public static int lives;
    /**
     * Current speed-up step; each time score passes rank × 200 the new-game want interval shortens
     * by 12 and rank rises by one.
     */
    public static int rank;
    /**
     * Frames left for the floating reward text; bonusAmount holds the multiplier drawn after "$5
     * x".
     */
    public static int bonusTimer;
    public static int bonusAmount;
    /**
     * Frames the current message box stays up, counted down by drawGame once per frame drawn; -1
     * when no message is pending.
     */
    public static int dialogTimer;
    /**
     * 0 while the tutorial's introduction page is shown, 1 once the play screen runs the tutorial
     * or a game.
     */
    public static int gameMode;
    /**
     * Position in a career round: 0 asks for the first want, 1 and 2 ask for a further one each,
     * and 3 ends the round with a payout.
     */
    public static int sequenceStep;
    /**
     * Career break between rounds, 12 runs long; -1 when no break is running.
     */
    public static int pauseTimer;
    /**
     * Career star level 0 to 5, only raised by updateDifficulty; each career want gets that many
     * fewer steps, and it sets the chance of a day event.
     */
    public static int difficulty;
    /**
     * Runs before the next career want is requested; -1 while the last request is still waiting to
     * be answered or to expire.
     */
    public static int actionCooldown;
    /**
     * Frames left for the floating text shown after a bonus is taken.
     */
    public static int alertTimer;
    /**
     * Day event chosen by startDay: -1 none, 0 hunger drains twice as fast, 1 money is halved, 2
     * money gains 200.
     */
    public static int eventMode;
    /**
     * Sum of the six upgrade levels; 12 means every item is at its top level 2.
     */
    public static int totalItems;
    /**
     * Off-screen graphics that every draw method paints into; created once for all canvases in the
     * constructor and copied to the display by paint.
     */
    public static Graphics buffer;
    public static Image bufferImage;
    /**
     * Loaded once in loadScreen case 10 together with borders, arrows, shine and the baby-head
     * images; releaseImages clears none of these, so every later screen can draw them.
     */
    public static Image background;
    public static Image title;
    public static Image babyHead;
    public static Image babyCrawl;
    public static Image babyEyes;
    public static Image titleFrame;
    public static Image mainLogo;
    public static Image shine;
    public static Image window;
    public static Image babyImage;
    public static Image basin;
    public static Image babyHair;
    public static Image hand;
    public static Image bonus;
    public static Image bubble;
    public static Image sofa;
    public static Image sofaHand;
    public static Image diapers;
    public static Image drinking;
    public static Image face;
    public static Image caretaker;
    public static Image medicalBox;
    public static Image boots;
    public static Image thinkBubble;
    public static Image thinkItem;
    public static Image toyTwo;
    public static Image toyThree;
    public static Image milkBoiler;
    public static Image toyBox;
    public static Image diaperBox;
    public static Image wrap;
    public static Image babyTable;
    public static Image lifeBar;
    public static Image bottomIcon;
    public static Image logoGal;
    public static Image logoBaby;
    public static Image endingBg;
    public static Image endingSad;
    public static Image endingHappy;
    public static Image choicePicA;
    public static Image choicePicB;
    public static Image choicePicC;
    public static Image star;
    public static Image love;
    public static Image timerIcon;
    public static Image footer;
    /**
     * Arrow images decoded from one sheet: 0 is drawn above text that continues upward, 1 below
     * text that continues downward, and 2 and 3 beside items and choices.
     */
    public static Image[] arrows;
    /**
     * Frame edges drawn by drawBackground: 0 along the top, 1 along the bottom, 2 down the left
     * and 3 down the right side.
     */
    public static Image[] borders;
    /**
     * Frames 0 to 2 animate the basic toy while it is in use; frame 3 is the idle toy drawn in the
     * toy box.
     */
    public static Image[] toyFrames;
    /**
     * Hand overlays that drawHero picks by fixed index; loadScreen case 90 shows how they are cut
     * from two sheets.
     */
    public static Image[] handFrames;
    public static boolean gameOver;
    /**
     * keyPressed drops every key while this is false; startTransition clears it and the timer sets
     * it again one run after the new screen has slid fully in.
     */
    public static boolean inputEnabled;
    /**
     * slidingOut moves slideOffset up to 320 and then starts loading; slidingIn moves it back to 0
     * after loadScreen has put the new screen in place.
     */
    public static boolean slidingOut;
    public static boolean slidingIn;
    /**
     * True for the score-chasing game started from the first title entry, false for the saved
     * career started from the second.
     */
    public static boolean isNewGame;
    /**
     * One-time shop introductions for the new game and for the career; loadScreen case 10 sets
     * both and the first shop key clears the one that was shown.
     */
    public static boolean showMainIntro;
    public static boolean showAltIntro;
    /**
     * Set when the shop's buy key is pressed without enough money; the next shop key clears it.
     */
    public static boolean showPoorNotice;
    public static boolean eventActive;
    public static boolean optionsOpen;
    public static boolean vibrationOn;
    public static boolean showSettingsText;
    /**
     * True while the hero is carrying out the action at spot activity; each branch of the timer's
     * action code decides when it ends.
     */
    public static boolean actionActive;
    public static boolean logoAnimDone;
    public static boolean slotFound;
    /**
     * Set when a want expires; drawGame shows the crying face and clears the flag on the next
     * frame whose tick is divisible by 5.
     */
    public static boolean babyCrying;
    /**
     * Set when the hero reaches the baby with fatigue below 15; while set, career wants stop
     * counting down and only item 3 delivered to the baby clears it.
     */
    public static boolean diaperNeeded;
    public static boolean warningFace;
    public static boolean tutorialMode;
    /**
     * Set by startDay; on the next tutorial run a hint for the current activity and item may show,
     * and the flag is cleared either way.
     */
    public static boolean hintPending;
    public static boolean diaperBoxActive;
    public static boolean toyActive;
    /**
     * True when microedition.profiles contains 2.0; vibration, the vibration settings row and the
     * platform requests of screen 43 depend on it.
     */
    public static boolean midp2Supported;
    /**
     * When set, a career day opens with the goal text for the next star level; loadScreen case 12
     * sets it and drawGame clears it once that text has been shown.
     */
    public static boolean showingScore;
    /**
     * True until the tutorial is started or skipped; while true, starting play from screen 60
     * opens the tutorial introduction. loadScreen case 11 sets it again.
     */
    public static boolean firstPlay = true;
    /**
     * True when startDay has chosen a day event whose text must show before play starts.
     */
    public static boolean eventShown;
    public static boolean confirmOpen;
    /**
     * Sprite list holding the hero; drawHero draws it and the timer updates it after each
     * simulated run. releaseImages sets it to null and startDay builds a new one.
     */
    public static SpriteList spriteLayer;
    /**
     * Text table for the current screen, refilled by loadScreenTexts; what each index holds
     * depends on the screen.
     */
    public String[] screenTexts;
    public String[] titleMenu;
    public String[] menuOptions;
    public String[] helpTopics;
    public boolean paused;
    /**
     * Current screen id read by paint, keyPressed and the timer; changeScreen sets it to 30, 31 or
     * 32 while loading, and the end of loadScreen sets the loaded id.
     */
    public int screenId;
    /**
     * Slot 0 to 2 of the latest want; a career round steps from it to a different slot for the
     * next want.
     */
    public int slotIndex;
    public Hero hero;
    public String[][] rankingReply;
    public boolean enteringEmail = false;
    public String noticeText = "";
    public String contactEmail = "";
    /**
     * Spots still to visit, each character a digit indexing spotPositions; number keys append to
     * it up to five pending, and the hero works through it elsewhere.
     */
    public static String spotQueue = "";
    /**
     * Spot digits the tutorial accepts, in order; each accepted key removes the first one, and
     * once it is empty no tutorial key is accepted.
     */
    public static String tutorialSpots = "041424234865";
    public String[] strings;
    public Vector textLines;
    public static Random random = new Random();
    /**
     * Career upgrade levels per item, taken from saveData and saved with progress; indexes mean
     * the same items as in upgradeLevels.
     */
    public int[] savedLevels;
    /**
     * Shop prices in pairs, one pair per item: index item × 2 + current level gives the price of
     * the next level.
     */
    public int[] prices;
    /**
     * Upgrade levels of a new game, reset to 0 whenever the title or shop screen loads.
     */
    public int[] newGameLevels = {
        0, 0, 0, 0, 0, 0
    };
    /**
     * Levels 0 to 2 of the six items (0 milk boiler, 1 toy box, 2 diaper box, 3 basin, 4 boots, 5
     * sofa). It is pointed at newGameLevels or savedLevels rather than filled from them, so shop
     * purchases through either array show up here at once.
     */
    public int[] upgradeLevels = {
        0, 0, 0, 0, 0, 0
    };
    /**
     * Countdown of the baby's three wants (0 milk, 1 toy, 2 diaper) in steps of 12 runs; -1 means
     * no want. startDay replaces it with a fresh all -1 array.
     */
    public static int[] slotTimers;
    /**
     * Nine hero positions in a 3×3 grid with rows at y 40, 100 and 180; number key n sends the
     * hero to index n − 1, and index 5 is the place the hero rests on the sofa.
     */
    public static final int[][] spotPositions = {
        {
            30, 40
        }, {
            100, 40
        }, {
            170, 40
        }, {
            30, 100
        }, {
            100, 100
        }, {
            170, 100
        }, {
            30, 180
        }, {
            100, 180
        }, {
            170, 180
        }
    };
    /**
     * Goal per star level as money needed and total upgrade levels needed; for example the third
     * entry asks for 1500 money and 6 levels.
     */
    public static final int[][] levelGoals = {
        {
            500, 2
        }, {
            1000, 4
        }, {
            1500, 6
        }, {
            2000, 8
        }, {
            3000, 12
        }
    };
    /**
     * Colour table read when the class loads and shared by every 256-colour frame that loadScreen
     * decodes.
     */
    public static byte[] palette = ImageDecoder.readBytes("/uniPal.p");

    // Loads the resources of a screen on its own thread
    private static final class ScreenLoader extends Thread {
        private final GameCanvas canvas;
        private final int targetScreen;

        ScreenLoader(GameCanvas canvas, int targetScreen) {
            this.canvas = canvas;
            this.targetScreen = targetScreen;
        }

        /**
         * Runs loadScreen on this thread instead of the event thread, so its sleeps and image
         * decoding don't hold up keys or painting.
         */
        public void run() {
            canvas.loadScreen(targetScreen);
        }
    }

    public GameCanvas(MainMidlet midlet) {
        this.midlet = midlet;
        // The shared off-screen image is created only by the first canvas constructed; later
        // canvases reuse it.
        if (buffer == null) {
            bufferImage = Image.createImage(240, 320);
            buffer = bufferImage.getGraphics();
        }
        // timer is an instance field, so this is always null here. A new 83 ms game loop starts
        // for each canvas; loadScreen case 10 stops a separate game canvas's loop when handing
        // off to the menu canvas.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                // On each run while not paused and not on the blank id 30: advance tick, move any
                // slide, simulate the play screen and repaint. While paused on the play screen
                // only animTick moves and the screen repaints.
                public final void run() {
                    if (!paused && screenId != 30) {
                        // The counter wraps to 49 rather than 0 so it stays above the career
                        // start-of-day hold at 47; a running day neither falls back into that hold
                        // nor stops simulating.
                        if (++tick == 9999) {
                            tick = 49;
                        }
                        // Requests a garbage collection about every 8 seconds (100 × 83 ms).
                        if (tick % 100 == 0) {
                            System.gc();
                        }
                        // Handle transition animations
                        if (slidingOut) {
                            // From 0 the offset goes 64, 128, 192, 256, 320 over five runs; the
                            // sixth run finds 320 and starts loading the pending screen.
                            if (slideOffset < 320) {
                                slideOffset += 64;
                            } else {
                                slideOffset = 320;
                                slidingOut = false;
                                slidingIn = false;
                                // slidingIn stays false until loadScreen sets it, so the slide
                                // back in begins only after screenId and the new images are in
                                // place.
                                new TaskThread(GameCanvas.this, pendingScreen).start();
                            }
                        }
                        if (slidingIn) {
                            // From 320 the offset drops to 0 in five runs; only the run after that
                            // gives input back, so keys pressed during the slide are dropped.
                            if (slideOffset > 0) {
                                slideOffset -= 64;
                            } else {
                                slidingIn = false;
                                slideOffset = 0;
                                inputEnabled = true;
                            }
                        }
                        // Screen 90 is the play screen. All game simulation runs on this timer
                        // thread, not in paint or key handling. It waits while the next screen
                        // loads (slid fully out, slideOffset 320), as the loader resets its state.
                        if (screenId == 90 && slideOffset < 320) {
                            // Game simulation
                            try {
                                // Live game: tutorial script first, then the new-game or career
                                // scheduler, then the shared rules for action timers, hunger and
                                // speed.
                                if (!gameOver) {
                                    // The tutorial runs on fixed tick numbers instead of timers;
                                    // its phases start about 100 ticks apart.
                                    if (tutorialMode) {
                                        // Loop ticks for each tutorial phase
                                        if (tick == 139) {
                                            // Each phase loops its ticks until the player
                                            // completes its task. For example tick climbs from 65
                                            // to 139 and is set back to 65; when the drinking ends
                                            // the code sets tick to 139, so the next increment
                                            // gives 140 and the script moves on. The other loop
                                            // ends work the same way.
                                            tick = 65;
                                        } else if (tick == 239) {
                                            tick = 165;
                                        } else if (tick == 339) {
                                            tick = 265;
                                        } else if (tick == 439) {
                                            tick = 365;
                                        } else if (tick == 539) {
                                            tick = 465;
                                        } else if (tick == 639) {
                                            tick = 565;
                                        } else if (tick == 739) {
                                            tick = 665;
                                        } else if (tick == 800) {
                                            // At tick 800 the tutorial ends; a new game goes on to
                                            // the shop, a career to a fresh play screen.
                                            tutorialMode = false;
                                            startTransition(isNewGame ? 91 : 90);
                                        }
                                        // Set timers based on tick
                                        if (tick == 50) {
                                            // Phases open with one want each (milk, toy, diaper)
                                            // at 10 steps; tick 550 shows the bonus hand instead.
                                            slotTimers[0] = 10;
                                        } else if (tick == 150) {
                                            slotTimers[1] = 10;
                                        } else if (tick == 250) {
                                            slotTimers[2] = 10;
                                        } else if (tick == 550) {
                                            eventActive = true;
                                        }
                                        // Text display
                                        if (tick == 60) {
                                            // Each phase's instruction is wrapped to 200 pixels
                                            // and stays up for 48 frames.
                                            textLines = wrapText(screenTexts[0], 200, 2);
                                            dialogTimer = 48;
                                        } else if (tick == 160) {
                                            slotTimers[1] = 10;
                                            textLines = wrapText(screenTexts[2], 200, 2);
                                            dialogTimer = 48;
                                        } else if (tick == 260) {
                                            slotTimers[2] = 10;
                                            textLines = wrapText(screenTexts[4], 200, 2);
                                            dialogTimer = 48;
                                        } else if (tick == 350) {
                                            textLines = wrapText(screenTexts[7], 200, 2);
                                            dialogTimer = 48;
                                        } else if (tick == 450) {
                                            textLines = wrapText(screenTexts[8], 200, 2);
                                            dialogTimer = 48;
                                        } else if (tick == 560) {
                                            textLines = wrapText(screenTexts[9], 200, 2);
                                            dialogTimer = 48;
                                        } else if (tick == 650) {
                                            textLines = wrapText(screenTexts[10], 200, 2);
                                            dialogTimer = 48;
                                        } else if (tick == 750) {
                                            textLines = wrapText(screenTexts[11], 200, 2);
                                            dialogTimer = 48;
                                        }
                                        // A hint is chosen from the current activity and held
                                        // item, and hintPending is cleared whether or not one
                                        // matched.
                                        if (hintPending) {
                                            if (activity == 1 && selectedItem == 1) {
                                                textLines = wrapText(screenTexts[3], 200, 2);
                                                dialogTimer = 36;
                                            } else if (activity == 2 && selectedItem == 2) {
                                                textLines = wrapText(screenTexts[5], 200, 2);
                                                dialogTimer = 36;
                                            } else if (activity == 4 && selectedItem == 2) {
                                                textLines = wrapText(screenTexts[6], 200, 2);
                                                dialogTimer = 48;
                                            }
                                            hintPending = false;
                                        }
                                    } else if (gameMode == 1) {
                                        // New game: open wants count down and new ones appear on a
                                        // timer, and the game gets harder as eventInterval
                                        // shrinks.
                                        if (isNewGame) {
                                            // Once per 12 runs. A want started at 10 needs 11 such
                                            // steps to reach -1, about 132 runs; reaching -1 costs
                                            // one life and makes the baby cry.
                                            if (tick % 12 == 0) {
                                                dayProgress++;
                                                for (int i = 0; i < 3; i++) {
                                                    if (slotTimers[i] > -1) {
                                                        slotTimers[i]--;
                                                        if (slotTimers[i] == -1) {
                                                            lives--;
                                                            babyCrying = true;
                                                            if (midp2Supported && vibrationOn) {
                                                                midlet.display.vibrate(1000);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // A random slot gets a new want; if that slot already
                                            // has one the first free slot is used, and when all
                                            // three are busy nothing is added this time.
                                            if (tick % eventInterval == 0) {
                                                slotIndex = Math.abs(random.nextInt()) % 3;
                                                if (slotTimers[slotIndex] != -1) {
                                                    for (int i = 0; i < 3; i++) {
                                                        if (slotTimers[i] == -1) {
                                                            slotIndex = i;
                                                            slotFound = true;
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    slotFound = true;
                                                }
                                                if (slotFound) {
                                                    // New wants start with 10 to 12 steps.
                                                    slotTimers[slotIndex] = 10 + Math.abs(random.nextInt()) % 3;
                                                    slotFound = false;
                                                }
                                            }
                                        } else {
                                            // Career game: wants come in rounds of three, one at a
                                            // time, followed by a break and a payout.
                                            if (tick == 47) {
                                                // Ticks 0 to 46 repeat while the day's opening
                                                // message is up; drawGame sets tick to 48 when the
                                                // message ends, which lets the day run.
                                                tick = 0;
                                            }
                                            if (tick > 47) {
                                                // One step per 12 runs: the day clock advances up to
                                                // 90 and open wants count down, except while
                                                // diaperNeeded is set, which freezes them.
                                                if (tick % 12 == 0) {
                                                    if (dayProgress < 90) {
                                                        dayProgress++;
                                                    }
                                                    if (!diaperNeeded) {
                                                        for (int i = 0; i < 3; i++) {
                                                            if (slotTimers[i] > -1) {
                                                                slotTimers[i]--;
                                                                if (slotTimers[i] == -1) {
                                                                    // A career want that expires costs 7 lives, so three
                                                                    // misses in a round take lives from 20 to -1, and it
                                                                    // restarts the cooldown before the next request.
                                                                    lives -= 7;
                                                                    babyCrying = true;
                                                                    actionCooldown = 6;
                                                                    if (midp2Supported && vibrationOn) {
                                                                        midlet.display.vibrate(1000);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                // The break only counts down while the day clock is
                                                // below 90. Once it has reached 90, the next break
                                                // that starts ends the day with gameOver, so a
                                                // career day ends only when a round has finished.
                                                if (pauseTimer > 0) {
                                                    if (dayProgress < 90) {
                                                        pauseTimer--;
                                                        // End of the break: a new round starts with full
                                                        // lives after a 6-run cooldown.
                                                        if (pauseTimer == 0) {
                                                            sequenceStep = 0;
                                                            lives = 20;
                                                            pauseTimer = -1;
                                                            actionCooldown = 6;
                                                        }
                                                    } else {
                                                        gameOver = true;
                                                    }
                                                }
                                                // The cooldown reaching 0 triggers the next request;
                                                // it is then set to -1 and stays there until an
                                                // answered or expired want, or the end of drinking,
                                                // sets it to 6 again.
                                                if (actionCooldown == 0) {
                                                    if (sequenceStep == 0) {
                                                        // The first want of a round goes to a random slot
                                                        // with 10 − difficulty steps, so at star level 3
                                                        // each want allows 7 steps.
                                                        slotIndex = Math.abs(random.nextInt()) % 3;
                                                        slotTimers[slotIndex] = 10 - difficulty;
                                                        sequenceStep = 1;
                                                    } else if (sequenceStep == 3) {
                                                        // Round end: a 12-run break starts. With lives left
                                                        // the player earns 5 per life, so 14 lives give 70;
                                                        // with none, 50 is taken away, but money never goes
                                                        // below 0.
                                                        pauseTimer = 12;
                                                        if (lives > 0) {
                                                            money += lives * 5;
                                                            bonusAmount = lives;
                                                        } else {
                                                            money = money >= 50 ? money - 50 : 0;
                                                        }
                                                        bonusTimer = 5;
                                                    } else {
                                                        // Adding 1 or 2 modulo 3 always gives a slot other
                                                        // than the previous one; for example from slot 2 on
                                                        // an odd tick the next want goes to slot 1.
                                                        slotIndex = (slotIndex + (tick % 2 + 1)) % 3;
                                                        slotTimers[slotIndex] = 10 - difficulty;
                                                        sequenceStep = sequenceStep + 1;
                                                    }
                                                    actionCooldown = -1;
                                                }
                                                if (actionCooldown > 0) {
                                                    actionCooldown--;
                                                }
                                            }
                                        }
                                        // In both game kinds, a bonus hand appears on any tick
                                        // divisible by 120 while none is showing and stays for 80
                                        // runs unless taken.
                                        if (!eventActive) {
                                            if (tick % 120 == 0) {
                                                eventActive = true;
                                                eventTimer = 80;
                                                eventType = Math.abs(random.nextInt()) % 3;
                                            }
                                        } else if (--eventTimer == 0) {
                                            eventActive = false;
                                        }
                                    }
                                    // boostTimer times the raised heroSpeed from event type 2.
                                    // When it expires, heroSpeed returns to its upgrade-based base
                                    // value of 6 plus 3 per level of upgrade 4.
                                    if (boostTimer > 0) {
                                        boostTimer--;
                                    } else if (boostTimer == 0) {
                                        heroSpeed = 6 + upgradeLevels[4] * 3;
                                        boostTimer = -1;
                                    }
                                    // Drinking after milk delivery; when it ends, a new game or
                                    // the tutorial plays the done sound, the tutorial leaves its
                                    // first phase and a career game starts the cooldown for its
                                    // next request.
                                    if (eatTimer > 0) {
                                        eatTimer--;
                                        if (eatTimer < 3) {
                                            warningFace = true;
                                        }
                                    } else if (eatTimer == 0) {
                                        if (isNewGame || tutorialMode) {
                                            playSound(5, false);
                                        }
                                        eatTimer = -1;
                                        warningFace = false;
                                        if (tutorialMode) {
                                            tick = 139;
                                        }
                                        if (!isNewGame) {
                                            actionCooldown = 6;
                                        }
                                    }
                                    // The hero's action at its spot: the branch depends on
                                    // activity, and each branch decides when actionActive ends.
                                    if (actionActive) {
                                        if (activity == 0) {
                                            // Brewing: when the boiler finishes, input comes back,
                                            // the boiler time resets for the next use, and an
                                            // empty-handed hero now holds milk and faces direction
                                            // 2.
                                            if (milkTimer > 0) {
                                                milkTimer--;
                                            } else {
                                                inputEnabled = true;
                                                actionActive = false;
                                                milkTimer = 36 - upgradeLevels[0] * 12;
                                                hero.frameIndex = 0;
                                                if (selectedItem == -1) {
                                                    selectedItem = 0;
                                                }
                                                hero.facing = 2;
                                                if (tutorialMode) {
                                                    fatigue -= 20;
                                                    textLines = wrapText(screenTexts[1], 200, 2);
                                                    dialogTimer = 36;
                                                }
                                            }
                                        } else if (activity == 4) {
                                            // At the baby, low fatigue first turns the visit into
                                            // a diaperNeeded request instead of a delivery; in the
                                            // tutorial it also cancels the diaper want.
                                            if (fatigue < 15) {
                                                diaperNeeded = true;
                                                if (tutorialMode) {
                                                    slotTimers[2] = -1;
                                                }
                                            }
                                            // While diaperNeeded is set only item 3 is accepted;
                                            // any other item leaves the flag set and the action
                                            // simply ends.
                                            if (diaperNeeded) {
                                                if (selectedItem == 3) {
                                                    if (isNewGame || tutorialMode) {
                                                        playSound(5, false);
                                                    }
                                                    diaperNeeded = false;
                                                    selectedItem = -1;
                                                    if (tutorialMode) {
                                                        tick = 439;
                                                    }
                                                }
                                                actionActive = false;
                                            } else if (selectedItem == 3) {
                                                actionActive = false;
                                            } else if (slotTimers[selectedItem] > -1) {
                                                // The baby wants the held item. Toys and diapers
                                                // take several runs: their timer counts down while
                                                // actionActive stays true, and the delivery happens
                                                // when it reaches 0.
                                                if (selectedItem == 1) {
                                                    if (toyTimer > 0) {
                                                        toyTimer--;
                                                        if (toyTimer < 4) {
                                                            warningFace = true;
                                                        }
                                                        actionActive = true;
                                                        toyActive = true;
                                                    } else {
                                                        if (isNewGame || tutorialMode) {
                                                            playSound(5, false);
                                                        }
                                                        selectedItem = -1;
                                                        // A new game scores 5 per step still left on the
                                                        // want, so a toy delivered with 7 steps left adds 35
                                                        // and shows "$5 x7".
                                                        if (slotTimers[1] > 0 && isNewGame) {
                                                            score += slotTimers[1] * 5;
                                                            bonusAmount = slotTimers[1];
                                                            bonusTimer = 5;
                                                        }
                                                        if (!isNewGame) {
                                                            actionCooldown = 6;
                                                        }
                                                        slotTimers[1] = -1;
                                                        toyActive = false;
                                                        actionActive = false;
                                                        warningFace = false;
                                                        if (tutorialMode) {
                                                            fatigue -= 20;
                                                            tick = 239;
                                                        }
                                                        // Resetting the toy time here makes the next toy
                                                        // take the full 36, 24 or 12 runs again.
                                                        toyTimer = 36 - upgradeLevels[1] * 12;
                                                    }
                                                } else if (selectedItem == 2) {
                                                    if (diaperTimer > 0) {
                                                        diaperTimer--;
                                                        diaperBoxActive = true;
                                                        if (diaperTimer < 4) {
                                                            warningFace = true;
                                                        }
                                                    } else {
                                                        if (isNewGame || tutorialMode) {
                                                            playSound(5, false);
                                                        }
                                                        selectedItem = -1;
                                                        if (slotTimers[2] > 0 && isNewGame) {
                                                            score += slotTimers[2] * 5;
                                                            bonusAmount = slotTimers[2];
                                                            bonusTimer = 5;
                                                        }
                                                        if (!isNewGame) {
                                                            actionCooldown = 6;
                                                        }
                                                        slotTimers[2] = -1;
                                                        diaperBoxActive = false;
                                                        actionActive = false;
                                                        warningFace = false;
                                                        diaperTimer = 36 - upgradeLevels[2] * 12;
                                                    }
                                                } else if (selectedItem == 0) {
                                                    // Milk is handed over at once and 24 runs of
                                                    // drinking start; the career cooldown for the next
                                                    // request waits for the drinking to end.
                                                    eatTimer = 24;
                                                    if (slotTimers[0] > 0 && isNewGame) {
                                                        score += slotTimers[0] * 5;
                                                        bonusAmount = slotTimers[0];
                                                        bonusTimer = 5;
                                                    }
                                                    slotTimers[0] = -1;
                                                    selectedItem = -1;
                                                    actionActive = false;
                                                }
                                            } else {
                                                // The baby does not want the held item: the action
                                                // stops, the toy or diaper time resets, and an item
                                                // that was already being used is put away.
                                                actionActive = false;
                                                if (selectedItem == 1) {
                                                    toyTimer = 36 - upgradeLevels[1] * 12;
                                                    if (toyActive) {
                                                        toyActive = false;
                                                        selectedItem = -1;
                                                    }
                                                } else if (selectedItem == 2) {
                                                    diaperTimer = 36 - upgradeLevels[2] * 12;
                                                    if (diaperBoxActive) {
                                                        diaperBoxActive = false;
                                                        selectedItem = -1;
                                                    }
                                                }
                                            }
                                        } else if (activity == 6) {
                                            // Taking the event bonus applies its effect by type:
                                            // type 0 raises hunger by 7, type 1 raises fatigue by
                                            // 7, both capped at 50, and type 2 sets a raised
                                            // heroSpeed for 120 ticks.
                                            if (eventActive) {
                                                if (isNewGame || tutorialMode) {
                                                    playSound(5, false);
                                                }
                                                if (eventType == 0) {
                                                    hunger += 7;
                                                    if (hunger > 50) {
                                                        hunger = 50;
                                                    }
                                                    // Hunger back at 15 or above ends the hunger
                                                    // slow-down at once.
                                                    if (hunger >= 15) {
                                                        heroSpeed = 6 + upgradeLevels[4] * 3;
                                                    }
                                                    // Setting boostTimer to 0 makes the next run restore
                                                    // the base speed, which also cuts short a running
                                                    // type 2 boost.
                                                    boostTimer = 0;
                                                } else if (eventType == 1) {
                                                    fatigue += 7;
                                                    if (fatigue > 50) {
                                                        fatigue = 50;
                                                    }
                                                    boostTimer = 0;
                                                } else {
                                                    heroSpeed = 6 + upgradeLevels[4] * 3 + 3;
                                                    boostTimer = 120;
                                                }
                                                alertTimer = 5;
                                                eventActive = false;
                                                // Taking the bonus ends the tutorial's bonus phase;
                                                // tick 639 becomes 640 on the next run.
                                                if (tutorialMode) {
                                                    tick = 639;
                                                }
                                            }
                                            // The action ends on this run whether or not an event
                                            // was still showing.
                                            actionActive = false;
                                        } else if (activity == 8 && tick % 12 == 0) {
                                            // One refill step per 12 runs of 5 × (upgradeLevels[5]
                                            // + 1); at level 1 that is 10 per step, so from 20 it
                                            // takes 3 steps. A step may pass 50, and the following
                                            // step caps it at 50 and ends the action.
                                            if (fatigue < 50) {
                                                fatigue += (upgradeLevels[5] + 1) * 5;
                                            } else {
                                                fatigue = 50;
                                                if (isNewGame || tutorialMode) {
                                                    playSound(5, false);
                                                }
                                                actionActive = false;
                                                if (tutorialMode) {
                                                    tick = 539;
                                                }
                                            }
                                        }
                                    }
                                    // Frame 12 is the hero resting on the sofa: away from it
                                    // hunger drains, on it hunger refills.
                                    if (hero.frameIndex != 12) {
                                        if (hunger > 0) {
                                            if (!tutorialMode) {
                                                // Outside the tutorial hunger drops by 1 every 48
                                                // runs, or by 2 under day event 0; from 50 that is
                                                // about 200 seconds to empty, or about 100 with the
                                                // event.
                                                if (tick % 48 == 0) {
                                                    hunger--;
                                                    if (eventMode == 0) {
                                                        hunger--;
                                                    }
                                                }
                                                // With no event override active, heroSpeed drops by 1
                                                // to 3 below its base as hunger falls through the
                                                // 15, 10 and 5 thresholds.
                                                if (boostTimer == -1) {
                                                    // For example with boots level 1 the base is 9, so
                                                    // hunger 7 gives a speed of 7.
                                                    if (hunger < 5) {
                                                        heroSpeed = 6 + upgradeLevels[4] * 3 - 3;
                                                    } else if (hunger < 10) {
                                                        heroSpeed = 6 + upgradeLevels[4] * 3 - 2;
                                                    } else if (hunger < 15) {
                                                        heroSpeed = 6 + upgradeLevels[4] * 3 - 1;
                                                    } else {
                                                        heroSpeed = 6 + upgradeLevels[4] * 3;
                                                    }
                                                }
                                            }
                                        } else {
                                            // At zero hunger keys stop and the hero is sent to the
                                            // sofa.
                                            inputEnabled = false;
                                            // An idle hero goes to rest too; a walking one does on arrival (Hero.update).
                                            if (spotQueue.equals("")) {
                                                spotQueue = "5";
                                            }
                                        }
                                    } else if (tick % 12 == 0) {
                                        // On the sofa: one refill step per 12 runs of 5 × (sofa
                                        // level + 1); at level 0 it takes 10 steps to reach 50 and
                                        // one more to finish. When full, input returns and the
                                        // hero is placed at the sofa spot in frame 9.
                                        if (hunger < 50) {
                                            hunger += (upgradeLevels[5] + 1) * 5;
                                        } else {
                                            if (!inputEnabled) {
                                                inputEnabled = true;
                                            }
                                            if (isNewGame || tutorialMode) {
                                                playSound(5, false);
                                            }
                                            hunger = 50;
                                            hero.frameIndex = 9;
                                            hero.facing = 3;
                                            hero.x = spotPositions[5][0];
                                            hero.y = spotPositions[5][1];
                                            if (boostTimer == -1) {
                                                heroSpeed = 6 + upgradeLevels[4] * 3;
                                            }
                                            actionActive = false;
                                            if (tutorialMode) {
                                                tick = 739;
                                            }
                                        }
                                    }
                                    // Only the new-game spawner reads eventInterval. From 144 at
                                    // rank 1, passing 200 points makes it 132 and rank 2; after
                                    // eight such steps it reaches 48 and stops shrinking.
                                    if (score > rank * 200 && eventInterval > 48) {
                                        eventInterval -= 12;
                                        rank++;
                                    }
                                    // Only a new game ends on lives; a career game ends through
                                    // the break check above.
                                    if (lives == 0 && isNewGame) {
                                        gameOver = true;
                                    }
                                } else {
                                    // Game over: keys stay off while tickCount counts the runs
                                    // before the next screen.
                                    tickCount++;
                                    if (tickCount == 2 && isNewGame) {
                                        playSound(3, false);
                                    }
                                    inputEnabled = false;
                                    int nextScreen;
                                    if (isNewGame) {
                                        if (tickCount == 40) {
                                            // After 40 runs (about 3.3 seconds) a new game stores
                                            // its score and goes to the stats screen.
                                            saveData.score = score;
                                            saveData.saveProgress(score, rankingReply, savedLevels, day, money, difficulty);
                                            nextScreen = 50;
                                            startTransition(nextScreen);
                                            inputEnabled = true;
                                        }
                                    } else if (tickCount == 24) {
                                        // A career day moves on after 24 runs. With all upgrades
                                        // at their top level there is nothing to buy, so the day
                                        // advances here and leads to the star screen, the next day
                                        // or the ending; otherwise the shop opens, and leaving it
                                        // advances the day.
                                        totalItems = 0;
                                        for (int i = 0; i < 6; i++) {
                                            totalItems += savedLevels[i];
                                        }
                                        if (totalItems == 12) {
                                            if (day < 59) {
                                                day++;
                                            }
                                            if (updateDifficulty()) {
                                                saveData.saveProgress(saveData.stats[1], rankingReply, savedLevels, day, money,
                                                        difficulty);
                                                nextScreen = 62;
                                            } else {
                                                saveData.saveProgress(saveData.stats[1], rankingReply, savedLevels, day, money,
                                                        difficulty);
                                                if (day < 59) {
                                                    nextScreen = 90;
                                                } else {
                                                    stage = 0;
                                                    nextScreen = 61;
                                                }
                                            }
                                        } else {
                                            nextScreen = 91;
                                        }
                                        startTransition(nextScreen);
                                        inputEnabled = true;
                                    }
                                }
                                // Sprites are updated after every simulated run, during game over
                                // too.
                                spriteLayer.updateAll();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Outside the play simulation: the logo screen ignores keys for its first
                        // 30 ticks, and once the exit prompt has been confirmed (stage 1) this run
                        // waits 2 seconds on the timer thread and ends the application.
                        if (screenId != 31 && screenId != 32) {
                            if (screenId == 11) {
                                if (tick < 30) {
                                    inputEnabled = false;
                                } else {
                                    inputEnabled = true;
                                }
                            } else if (screenId == 20 && stage == 1) {
                                try {
                                    Thread.sleep(2000L);
                                } catch (Exception e) {
                                }
                                midlet.destroyApp(false);
                                midlet.notifyDestroyed();
                            }
                        } else if (midlet.gameCanvas != null) {
                            // On the loading screens 31 and 32 the midlet's game canvas is
                            // repainted as well, when one is set.
                            midlet.gameCanvas.repaint();
                        }
                        repaint();
                        // repaint only queues a paint; serviceRepaints then waits for it, except
                        // on the help screen 41, where the run ends without waiting.
                        if (screenId != 41) {
                            serviceRepaints();
                            return;
                        }
                    } else if (screenId == 90) {
                        // While paused on the play screen only animTick moves, so the shine keeps
                        // moving but the game state stays frozen.
                        if (++animTick == 9999) {
                            animTick = 49;
                        }
                        repaint();
                    }
                }
            }, 0L, 83L);
        }
        // The email application property feeds the contact view; if it is missing, a single space
        // is kept so drawWrappedText gets a non-null string.
        try {
            contactEmail = midlet.getAppProperty("email");
        } catch (Exception e) {
            contactEmail = "";
        }
        if (contactEmail == null) {
            contactEmail = " ";
        }
        // Any microedition.profiles value containing 2.0 counts as MIDP 2.0, and vibration starts
        // switched on exactly when it is supported.
        if (System.getProperty("microedition.profiles").indexOf("2.0", 0) >= 0) {
            midp2Supported = true;
        } else {
            midp2Supported = false;
        }
        vibrationOn = midp2Supported;
        // Full-screen mode gives the canvas the whole 240×320 area that all drawing coordinates
        // are written for.
        setFullScreenMode(true);
    }

    public final void paint(Graphics g) {
        buffer.setClip(0, 0, 240, 320);

        // While the screen is fully slid out (320) nothing new is drawn, so the buffer keeps its
        // last picture while loadScreen swaps images.
        if (slideOffset < 320) {
            if (screenId == 90) {
                drawGame();
            } else if (screenId == 70) {
                drawSettings();
            } else if (screenId == 10 || screenId == 11 || screenId == 12 || screenId == 13) {
                drawIntro();
            } else if (screenId == 31 || screenId == 32) {
                drawLoading();
            } else if (screenId == 81) {
                drawInfo();
            } else if (screenId == 41) {
                drawSelection();
            } else if (screenId == 42 || screenId == 60 || screenId == 43) {
                drawPanel();
            } else if (screenId == 61 || screenId == 62) {
                drawEnding();
            } else if (screenId == 91) {
                drawShop();
            } else if (screenId == 50) {
                drawStats();
            } else if (screenId == 20) {
                drawExitPrompt();
            }
        }

        buffer.setClip(0, 0, 240, 320);
        buffer.setColor(0, 0, 0);
        buffer.drawRect(0, 0, 239, 319);
        // This final copy is the only drawing on the display graphics; every screen draws into
        // buffer.
        g.drawImage(bufferImage, 0, 0, 0);
    }

    public final void showNotify() {
        // Returning to the foreground unpauses every screen except play, where the notice left by
        // hideNotify waits for key -6.
        if (screenId != 90) {
            paused = false;
        }
        // Music resumes: the title theme on the title menu, the looping day music in a career game
        // outside the tutorial.
        if (screenId == 12) {
            playSound(0, false);
        } else if (screenId == 90 && !isNewGame && !tutorialMode) {
            playSound(1, true);
        }
        repaint();
        serviceRepaints();
    }

    public final void hideNotify() {
        // Going to the background stops all sound, stops the timer's game work and switches the
        // play screen to its notice layer.
        stopSounds();
        paused = true;
        subState = 2;
        repaint();
    }

    public final void keyPressed(int keyCode) {
        // Keys go to one handler chosen by screenId; while input is disabled, as during slides and
        // game over, they are dropped.
        if (inputEnabled) {
            if (screenId == 90) {
                if (optionsOpen) {
                    handleSettingsKey(keyCode);
                } else {
                    handleGameKey(keyCode);
                }
            } else if (screenId == 70) {
                handleSettingsKey(keyCode);
            } else if (screenId == 10 || screenId == 11 || screenId == 12 || screenId == 13 || screenId == 20) {
                handleMenuKey(keyCode);
            } else if (screenId == 50) {
                // On the stats screen, the first key just closes the contact view and restores the
                // kept ranking reply. Only the right soft key (-7) leaves.
                if (enteringEmail) {
                    enteringEmail = false;
                    rankingReply = saveData.rankingReply;
                } else if (keyCode == -7) {
                    startTransition(12);
                }
            } else if (screenId == 81) {
                enteringEmail = false;
                changeScreen(12);
            } else if (screenId == 41) {
                handleSelectionKey(keyCode);
            } else if (screenId == 42 || screenId == 60 || screenId == 61 || screenId == 43) {
                handleListKey(keyCode);
            } else if (screenId == 91) {
                handleShopKey(keyCode);
            } else if (screenId == 62) {
                handleEndingKey(keyCode);
            }
        }
    }

    public final void keyReleased(int keyCode) {
        // Key releases are forwarded on the play screen only.
        if (screenId == 90) {
            handleGameKeyReleased(keyCode);
        }
    }

    // Draws text broken into lines of at most maxChars characters
    private static void drawWrappedText(String text, int x, int y, int style, int anchor, int lineHeight, int maxChars) {
        // Splits by character count, not pixels: each line ends at the last space or '@' within
        // maxChars characters. A space is dropped at the break, an '@' stays at the end of its
        // line, and with neither the line is cut at exactly maxChars, so a 25-character word with
        // maxChars 18 gives lines of 18 and 7. Any exception silently stops the drawing.
        try {
            int len = text.length();
            int lineY = 0;
            int lineStart = 0;
            while (lineStart < len) {
                if (lineStart + maxChars < len) {
                    int wordEnd = text.lastIndexOf(' ', lineStart + maxChars);
                    int cut;
                    if (wordEnd < lineStart) {
                        wordEnd = text.lastIndexOf('@', lineStart + maxChars);
                        // With no space or '@' on the line, the line is cut at maxChars.
                        if (wordEnd < lineStart) {
                            wordEnd = lineStart + maxChars - 1;
                        }
                        cut = wordEnd + 1;
                    } else {
                        cut = wordEnd;
                    }
                    TextRenderer.draw(text.substring(lineStart, cut), x, y + lineY, style, anchor);
                    lineStart = wordEnd + 1;
                    lineY += lineHeight;
                    continue;
                }
                TextRenderer.draw(text.substring(lineStart), x, y + lineY, style, anchor);
                lineStart = len;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Raises difficulty to the highest level whose goals are all met, never lowers it, and reports
     * whether it changed. With 1600 money and 5 upgrade levels the first two goals pass and the
     * third (1500, 6) fails, so a player at 0 moves to 2 and true is returned.
     */
    public final boolean updateDifficulty() {
        totalItems = 0;
        boolean difficultyChanged = false;
        for (int i = 0; i < 6; i++) {
            totalItems += savedLevels[i];
        }
        for (int i = 0; i < 5; i++) {
            if (money >= levelGoals[i][0] && totalItems >= levelGoals[i][1] && difficulty < i + 1) {
                difficultyChanged = true;
                difficulty = i + 1;
            }
        }
        return difficultyChanged;
    }

    // Starts a new game day, showing the tutorial on first play
    private void startDay() {
        // Starts a tutorial or play session: chooses which upgrade levels apply, picks the opening
        // message and day event, places the hero and resets every timer and flag the simulation
        // reads; loadScreen case 90 and handleGameKey call it.
        if (isNewGame) {
            // A new game uses the new-game levels and never gets a day event.
            upgradeLevels = newGameLevels;
            eventShown = false;
            eventMode = -1;
        } else {
            // A career uses its saved levels, so upgrades bought earlier take effect.
            savedLevels = saveData.savedLevels;
            upgradeLevels = savedLevels;
        }
        // First play shows the tutorial introduction page (gameMode 0) instead of a day.
        if (firstPlay) {
            textLines = wrapText(strings[137], 200, 2);
            gameMode = 0;
        } else if (!isNewGame) {
            // The goal text names the next star level: at difficulty 1 it quotes levelGoals[1], 4
            // upgrade levels and 1000 money, for level 2.
            if (showingScore) {
                textLines = wrapText(
                        strings[140] + " " + levelGoals[difficulty][1] + " " + strings[141] + " "
                                + levelGoals[difficulty][0] + " " + strings[142] + " " + (difficulty + 1) + " "
                                + strings[143], 200, 2);
            } else if (difficulty > 0) {
                // The chance of a day event is difficulty in 10, so star level 3 gives 30%. Half
                // of those are event 0 and a quarter each events 1 and 2; event 1 is dropped when
                // there is no money to halve.
                if (Math.abs(random.nextInt()) % 10 < difficulty) {
                    eventShown = true;
                    int roll = Math.abs(random.nextInt()) % 100;
                    eventMode = roll < 50 ? 0 : roll < 75 ? 1 : 2;
                    if (eventMode != 1 || money != 0) {
                        textLines = wrapText(strings[106 + eventMode], 200, 2);
                    } else {
                        eventShown = false;
                        eventMode = -1;
                    }
                } else {
                    eventShown = false;
                    eventMode = -1;
                }
            }
        }
        // Each session starts with the hero at the baby's spot (4), empty-handed, with full bars
        // and 20 lives.
        subState = 0;
        activity = 4;
        // releaseImages drops the sprite list and the hero, so they are rebuilt here after each
        // load of screen 90, while a restart from the pause menu reuses them.
        if (spriteLayer == null) {
            spriteLayer = new SpriteList();
        }
        if (hero == null) {
            hero = new Hero(spotPositions[activity][0], spotPositions[activity][1], 240, 320, 13);
            spriteLayer.addSorted(hero);
        }
        hero.setPosition(spotPositions[activity][0], spotPositions[activity][1]);
        hero.frameIndex = 0;
        stopSounds();
        paused = false;
        optionsOpen = false;
        gameOver = false;
        eventActive = false;
        babyCrying = false;
        diaperNeeded = false;
        warningFace = false;
        actionActive = false;
        confirmOpen = false;
        hintPending = true;
        hero.facing = 2;
        hairStyle = Math.abs(random.nextInt()) % 3;
        tickCount = 0;
        menuIndex = 0;
        eventTimer = 0;
        hunger = 50;
        fatigue = 50;
        alertTimer = 0;
        // The starting heroSpeed of 5 + 2 per level differs from the 6 + 3 per level restored during
        // play, so the first value of a day is slightly lower.
        heroSpeed = 5 + upgradeLevels[4] * 2;
        milkTimer = 36 - upgradeLevels[0] * 12;
        toyTimer = 36 - upgradeLevels[1] * 12;
        diaperTimer = 36 - upgradeLevels[2] * 12;
        dayProgress = 0;
        // The first career request comes about 7 runs after the day begins at tick 48.
        actionCooldown = 6;
        pauseTimer = -1;
        boostTimer = -1;
        selectedItem = -1;
        // A new game starts with one new want every 144 runs, about 12 seconds.
        eventInterval = 144;
        rank = 1;
        slotIndex = 0;
        eatTimer = -1;
        dialogTimer = -1;
        sequenceStep = 0;
        // A fresh array each session, so no want carries over.
        slotTimers = new int[]{-1, -1, -1};
        spotQueue = "";
        lives = 20;
        if (isNewGame) {
            score = 0;
        } else {
            // Money comes from the save, then the day event changes it: event 1 halves it with
            // integer division (1001 becomes 500), event 2 adds 200.
            money = saveData.money;
            if (eventMode == 1) {
                if (money > 0) {
                    money = money / 2;
                }
            } else if (eventMode == 2) {
                money = money + 200;
            }
        }
        bonusAmount = 0;
        bonusTimer = 0;
        System.gc();
        // Tick 0 with a message keeps the career day in its 0-to-46 hold until drawGame ends the
        // message and sets tick to 48; with no message the day starts at 48 right away.
        // dialogTimer 50 keeps the message up for 50 frames.
        tick = 0;
        if (!isNewGame && !tutorialMode) {
            if (!showingScore && !eventShown) {
                tick = 48;
            } else {
                dialogTimer = 50;
            }
        }
        // New games and the tutorial play without the looping day music.
        if (!isNewGame && !tutorialMode) {
            playSound(1, true);
        }
    }

    // Fills screenTexts for the given screen
    private void loadScreenTexts(int screen) {
        // Resets paging and picks the numbered strings each screen uses; screens not listed keep
        // the previous table.
        listPage = 0;
        pageCount = 0;
        if (screen == 42) {
            screenTexts = new String[]{ "", strings[29], strings[30] };
        } else if (screen == 60) {
            screenTexts = new String[]{ strings[41] };
        } else if (screen == 91) {
            // Shop table: entries 0 to 5 are drawn as the item titles, and 6 to 17 describe each
            // item's next level at index 6 + item × 2 + level.
            screenTexts = new String[]{ strings[79], strings[80], strings[81], strings[86], strings[92],
                    strings[84], strings[94], strings[95], strings[96], strings[97],
                    strings[98], strings[99], strings[100], strings[101], strings[102],
                    strings[103], strings[104], strings[105] };
        } else if (screen == 90) {
            // Tutorial messages used by the timer's script, its hint branch and the milk-boiler
            // branch.
            screenTexts = new String[]{ strings[125], strings[126], strings[127], strings[128], strings[129],
                    strings[130], strings[131], strings[132], strings[133], strings[134], strings[135], strings[136] };
        } else if (screen == 41) {
            // Help texts: 0 to 7 are the two pages of the first section, 8 the second section, 9
            // to 23 the fifteen item pages, and 24 and 25 the last two sections.
            screenTexts = new String[]{ strings[50], strings[51], strings[52], strings[53], strings[54],
                    strings[55], strings[56], strings[57], strings[58], strings[59],
                    strings[60], strings[61], strings[62], strings[63], strings[64],
                    strings[65], strings[66], strings[67], strings[68], strings[69], strings[70],
                    strings[71], strings[72], strings[73], strings[74], strings[75] };
        }
    }

    // Shows a loading screen while the target screen loads
    public final void changeScreen(int targetScreen) {
        // Loads without a slide: id 30 stops the timer's game work, id 31 (crawling baby and bar)
        // shows for targets 90, 12 and 11 and id 32 (text only) for 80 and 81, and other targets
        // stay on the blank id 30 while loading.
        paused = true;
        screenId = 30;
        paused = false;
        loadProgress = 0;
        if (targetScreen == 90 || targetScreen == 12 || targetScreen == 11) {
            screenId = 31;
        } else if (targetScreen == 80 || targetScreen == 81) {
            screenId = 32;
        }
        new TaskThread(this, targetScreen).start();
    }

    /**
     * Begins the slide-out; keys stop at once and the timer starts loading targetScreen when the
     * slide completes. Being static, it is called from the timer and the key handlers alike.
     */
    public static void startTransition(int targetScreen) {
        inputEnabled = false;
        slidingOut = true;
        slideOffset = 0;
        pendingScreen = targetScreen;
    }

    /**
     * Stops sound ids 0 to 5; any exception, including one from a sound manager not yet created,
     * is ignored.
     */
    private static void stopSounds() {
        try {
            for (int i = 0; i < 6; i++) {
                sound.stop(i);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only one sound plays at a time, since every call stops all sounds first; a looping sound is
     * passed a count of -1, a single one 1.
     */
    public static void playSound(int soundId, boolean loop) {
        stopSounds();
        if (sound.enabled) {
            sound.play(soundId, 20 + volume * 25, loop ? -1 : 1);
        }
    }

    private static final void initSound() {
        sound = new SoundManager();
    }

    // Loads images and resources and sets up state for a screen
    public final void loadScreen(int targetScreen) {
        // Runs on a loader thread. The previous screen's images are released first, then each case
        // loads its own; screenId and slidingIn are set only at the end, so drawing of the new
        // screen starts after its images exist.
        listPage = 0;
        releaseImages();
        switch (targetScreen) {
            // Screen 10 is the first screen. After loading shared images it switches the display
            // to the menu canvas and drops the game canvas, stopping its timer when it is a
            // separate instance, handing over to the instance that owns the game loop from then on.
            case 10: {
                try {
                    babyCrawl = Image.createImage("/babyCrawl.i");
                    background = Image.createImage("/background.i");
                    borders = new Image[4];
                    borders[0] = Image.createImage("/frameU.i");
                    borders[1] = Image.createImage("/frameD.i");
                    borders[2] = Image.createImage("/frameL.i");
                    borders[3] = Image.createImage("/frameR.i");
                    shine = Image.createImage("/shine.i");
                    arrows = new Image[4];
                    // The four arrows are 7×7 frames cut from one palette sheet.
                    byte[] arrowPal = ImageDecoder.readBytes("/LRUD.p");
                    byte[] arrowSheet = ImageDecoder.readBytes("/LRUD.d");
                    arrows[0] = ImageDecoder.decodeFrame(7, 7, 6, arrowSheet, arrowPal, 0, 0, 0, 0);
                    arrows[1] = ImageDecoder.decodeFrame(7, 7, 6, arrowSheet, arrowPal, 0, 2, 0, 0);
                    arrows[2] = ImageDecoder.decodeFrame(7, 7, 6, arrowSheet, arrowPal, 0, 1, 0, 0);
                    arrows[3] = ImageDecoder.decodeFrame(7, 7, 6, arrowSheet, arrowPal, 0, 3, 0, 0);
                    babyHead = Image.createImage("/babyHead.i");
                    babyEyes = Image.createImage("/babyEyes.i");
                    bottomIcon = Image.createImage("/bottomIcon.i");
                    titleFrame = Image.createImage("/titleFrame.i");
                } catch (Exception e) {
                    System.out.println("Image not found\n" + e);
                }
                // The sound prompt is ready for keys at once, and both shop introductions are set
                // to show again.
                inputEnabled = true;
                showMainIntro = true;
                showAltIntro = true;
                slidingOut = false;
                slidingIn = false;
                initSound();
                tick = 0;
                midlet.display.setCurrent(midlet.menuCanvas);
                if (midlet.gameCanvas != midlet.menuCanvas) {
                    midlet.gameCanvas.timer.cancel();
                    midlet.gameCanvas.timer = null;
                }
                midlet.gameCanvas = null;
                break;
            }
            case 11: {
                try {
                    // Reads the save, then pauses 2 seconds with the bar at 20 before loading the
                    // logo images; the bar reaches 100 after the five steps.
                    Thread.sleep(30L);
                } catch (Exception e) {
                }
                saveData = new SaveData(midlet);
                rankingReply = saveData.rankingReply;
                day = saveData.day;
                savedLevels = saveData.savedLevels;
                money = saveData.money;
                difficulty = saveData.difficulty;
                loadProgress += 20;
                try {
                    Thread.sleep(2000L);
                } catch (Exception e) {
                }
                try {
                    mainLogo = Image.createImage("/MainLogo.i");
                    loadProgress += 20;
                    logoGal = Image.createImage("/logoGal.i");
                    loadProgress += 20;
                    logoBaby = Image.createImage("/logoBaby.i");
                    loadProgress += 20;
                    title = Image.createImage("/title.i");
                    footer = Image.createImage("/footer.i");
                    loadProgress += 20;
                } catch (Exception e) {
                    System.out.println("Image not found\n" + e);
                }
                try {
                    Thread.sleep(30L);
                } catch (Exception e) {
                }
                // Logo music starts and the logo animation restarts from its first frame.
                playSound(0, false);
                logoAnimDone = false;
                firstPlay = true;
                logoStep = 0;
                tick = 0;
                break;
            }
            case 12: {
                // Music starts here only when coming back to the title; on the first visit case 11
                // already started it and titleMenu is still unset.
                if (titleMenu != null) {
                    playSound(0, false);
                }
                titleMenu = new String[]{ strings[13], strings[14], strings[15], strings[16], strings[18], strings[19], strings[20] };
                // New-game levels go back to 0 whenever the title loads, and showingScore makes
                // the next career day open with its goal text.
                for (int i = 0; i < 6; i++) {
                    newGameLevels[i] = 0;
                }
                showingScore = true;
                try {
                    title = Image.createImage("/title.i");
                } catch (Exception e) {
                    System.out.println("Image not found\n" + e);
                }
                tick = 0;
                break;
            }
            case 13: {
                // Continue prompt: an unfinished career (below 5 stars and before day 59) asks at
                // stage 0; a finished one switches to stage 2 with its own text.
                if (difficulty != 5 && day != 59) {
                    if (stage == 0) {
                        textLines = wrapText(strings[109], 200, 2);
                    }
                } else {
                    stage = 2;
                    textLines = wrapText(strings[146], 200, 2);
                }
                try {
                    title = Image.createImage("/title.i");
                } catch (Exception e) {
                    System.out.println("Image not found\n" + e);
                }
                tick = 0;
                break;
            }
            case 20: {
                // The exit prompt stops sound and waits at stage 0 for a key.
                textLines = wrapText(strings[37], 200, 2);
                stopSounds();
                stage = 0;
                try {
                    title = Image.createImage("/title.i");
                } catch (Exception e) {
                    System.out.println("Image not found\n" + e);
                }
                tick = 0;
                break;
            }
            case 41:
            case 42:
            case 81: {
                // Help (41), screen 42 and info (81) share these resets; only help loads the item
                // pictures its pages show.
                itemCursor = 0;
                stage = 0;
                helpTopics = new String[] { strings[42], strings[43], strings[44], strings[45], strings[46] };
                loadScreenTexts(targetScreen);
                if (targetScreen == 41) {
                    try {
                        babyImage = Image.createImage("/baby.i");
                        basin = Image.createImage("/basin.i");
                        babyHair = Image.createImage("/babyHair.i");
                        hand = Image.createImage("/hand.i");
                        bonus = Image.createImage("/bonus.i");
                        bubble = Image.createImage("/bubble.i");
                        sofa = Image.createImage("/sofa.i");
                        sofaHand = Image.createImage("/sofaHand.i");
                        diapers = Image.createImage("/diapers.i");
                        drinking = Image.createImage("/drinking.i");
                        face = Image.createImage("/face.i");
                        medicalBox = Image.createImage("/medicalBox.i");
                        boots = Image.createImage("/boots.i");
                        thinkBubble = Image.createImage("/think.i");
                        thinkItem = Image.createImage("/thinkItem.i");
                        toyFrames = new Image[4];
                        byte[] toyData = ImageDecoder.readBytes("/toy1.d");
                        toyFrames[0] = ImageDecoder.decodeFrame(25, 33, 256, toyData, palette, 0, 0, 0, 0);
                        toyFrames[1] = ImageDecoder.decodeFrame(25, 33, 256, toyData, palette, 0, 0, 1, 0);
                        toyFrames[2] = ImageDecoder.decodeFrame(25, 33, 256, toyData, palette, 0, 0, 2, 0);
                        toyFrames[3] = ImageDecoder.decodeFrame(25, 33, 256, toyData, palette, 0, 1, 0, 0);
                        toyTwo = Image.createImage("/toy2.i");
                        toyThree = Image.createImage("/toy3.i");
                        milkBoiler = Image.createImage("/milkBoiler.i");
                        toyBox = Image.createImage("/toyBox.i");
                        diaperBox = Image.createImage("/diaperBox.i");
                        wrap = Image.createImage("/wrap.i");
                        babyTable = Image.createImage("/babyTable.i");
                        lifeBar = Image.createImage("/lifeBar.i");
                        love = Image.createImage("/love.i");
                        timerIcon = Image.createImage("/timer.i");
                    } catch (Exception e) {
                        System.out.println("Image not found\n" + e);
                    }
                }
                tick = 0;
                break;
            }
            case 50: {
                stage = 0;
                tick = 0;
                // The ranking request failed: the entry form asks for the player's id.
                if (enteringEmail) {
                    midlet.display.setCurrent(midlet.form);
                }
                break;
            }
            case 60: {
                // Screen 60 opens on its first text at stage 0; key -6 moves it to the second.
                loadScreenTexts(targetScreen);
                textLines = wrapText(screenTexts[0], 200, 2);
                stage = 0;
                tick = 0;
                break;
            }
            case 61: {
                try {
                    endingBg = Image.createImage("/endingBG.i");
                    // Stage 0 is the sad ending quoting the star level reached; any other stage is
                    // the happy ending with its own sound.
                    if (stage == 0) {
                        endingSad = Image.createImage("/endingSad.i");
                        textLines = wrapText(strings[76] + " " + difficulty + " " + strings[77], 220, 2);
                        playSound(3, false);
                    } else {
                        endingHappy = Image.createImage("/endingHappy.i");
                        textLines = wrapText(strings[78], 220, 2);
                        playSound(2, false);
                    }
                } catch (Exception e) {
                    System.out.println("Image not found\n" + e);
                }
                tick = 0;
                break;
            }
            case 62: {
                try {
                    endingBg = Image.createImage("/endingBG.i");
                    star = Image.createImage("/star.i");
                } catch (Exception e) {
                    System.out.println("Image not found\n" + e);
                }
                playSound(2, false);
                tick = 0;
                break;
            }
            case 70: {
                // Settings open with an explanation box that the first key closes.
                textLines = wrapText(strings[122], 200, 2);
                optionRow = 0;
                showSettingsText = true;
                tick = 0;
                break;
            }
            case 90: {
                // Loads the play screen's images, counting the bar up by 10 per group to 100, then
                // starts the session. A missing image ends the loading at that point, but startDay
                // still runs.
                loadScreenTexts(targetScreen);
                tutorialMode = false;
                menuOptions = new String[] { strings[5], strings[16], strings[47], strings[48] };
                try {
                    Hero.loadImages();
                    logoGal = Image.createImage("/logoGal.i");
                    window = Image.createImage("/bar.i");
                    babyImage = Image.createImage("/baby.i");
                    loadProgress += 10;
                    basin = Image.createImage("/basin.i");
                    babyHair = Image.createImage("/babyHair.i");
                    hand = Image.createImage("/hand.i");
                    bonus = Image.createImage("/bonus.i");
                    loadProgress += 10;
                    bubble = Image.createImage("/bubble.i");
                    sofa = Image.createImage("/sofa.i");
                    sofaHand = Image.createImage("/sofaHand.i");
                    diapers = Image.createImage("/diapers.i");
                    loadProgress += 10;
                    drinking = Image.createImage("/drinking.i");
                    face = Image.createImage("/face.i");
                    caretaker = Image.createImage("/maria.i");
                    medicalBox = Image.createImage("/medicalBox.i");
                    loadProgress += 10;
                    boots = Image.createImage("/boots.i");
                    thinkBubble = Image.createImage("/think.i");
                    thinkItem = Image.createImage("/thinkItem.i");
                    loadProgress += 10;
                    toyFrames = new Image[4];
                    byte[] toyData = ImageDecoder.readBytes("/toy1.d");
                    toyFrames[0] = ImageDecoder.decodeFrame(25, 33, 256, toyData, palette, 0, 0, 0, 0);
                    toyFrames[1] = ImageDecoder.decodeFrame(25, 33, 256, toyData, palette, 0, 0, 1, 0);
                    toyFrames[2] = ImageDecoder.decodeFrame(25, 33, 256, toyData, palette, 0, 0, 2, 0);
                    toyFrames[3] = ImageDecoder.decodeFrame(25, 33, 256, toyData, palette, 0, 1, 0, 0);
                    loadProgress += 10;
                    // handFrames 0 to 7 come from the first sheet (28×31) and 8 to 16 from the
                    // second (29×23). drawHero indexes these positions directly, so their order
                    // must not change.
                    handFrames = new Image[17];
                    byte[] handDataA = ImageDecoder.readBytes("/heroHand1.d");
                    byte[] handDataB = ImageDecoder.readBytes("/heroHand2.d");
                    handFrames[0] = ImageDecoder.decodeFrame(28, 31, 256, handDataA, palette, 0, 0, 0, 0);
                    handFrames[1] = ImageDecoder.decodeFrame(28, 31, 256, handDataA, palette, 0, 0, 1, 0);
                    handFrames[2] = ImageDecoder.decodeFrame(28, 31, 256, handDataA, palette, 0, 0, 2, 0);
                    handFrames[3] = ImageDecoder.decodeFrame(28, 31, 256, handDataA, palette, 0, 0, 3, 0);
                    handFrames[4] = ImageDecoder.decodeFrame(28, 31, 256, handDataA, palette, 0, 4, 0, 0);
                    handFrames[5] = ImageDecoder.decodeFrame(28, 31, 256, handDataA, palette, 0, 4, 1, 0);
                    handFrames[6] = ImageDecoder.decodeFrame(28, 31, 256, handDataA, palette, 0, 4, 2, 0);
                    handFrames[7] = ImageDecoder.decodeFrame(28, 31, 256, handDataA, palette, 0, 4, 3, 0);
                    handFrames[8] = ImageDecoder.decodeFrame(29, 23, 256, handDataB, palette, 0, 0, 0, 0);
                    handFrames[9] = ImageDecoder.decodeFrame(29, 23, 256, handDataB, palette, 0, 0, 1, 0);
                    handFrames[10] = ImageDecoder.decodeFrame(29, 23, 256, handDataB, palette, 0, 0, 2, 0);
                    handFrames[11] = ImageDecoder.decodeFrame(29, 23, 256, handDataB, palette, 0, 0, 3, 0);
                    handFrames[12] = ImageDecoder.decodeFrame(29, 23, 256, handDataB, palette, 0, 0, 4, 0);
                    handFrames[13] = ImageDecoder.decodeFrame(29, 23, 256, handDataB, palette, 0, 0, 5, 0);
                    handFrames[14] = ImageDecoder.decodeFrame(29, 23, 256, handDataB, palette, 0, 0, 6, 0);
                    handFrames[15] = ImageDecoder.decodeFrame(29, 23, 256, handDataB, palette, 0, 0, 7, 0);
                    handFrames[16] = ImageDecoder.decodeFrame(29, 23, 256, handDataB, palette, 0, 0, 8, 0);
                    loadProgress += 10;
                    toyTwo = Image.createImage("/toy2.i");
                    toyThree = Image.createImage("/toy3.i");
                    milkBoiler = Image.createImage("/milkBoiler.i");
                    toyBox = Image.createImage("/toyBox.i");
                    loadProgress += 10;
                    diaperBox = Image.createImage("/diaperBox.i");
                    wrap = Image.createImage("/wrap.i");
                    babyTable = Image.createImage("/babyTable.i");
                    lifeBar = Image.createImage("/lifeBar.i");
                    loadProgress += 10;
                    love = Image.createImage("/love.i");
                    // The day-clock icon is loaded only for a career game, the only kind that
                    // draws it.
                    if (!isNewGame) {
                        timerIcon = Image.createImage("/timer.i");
                    }
                    loadProgress += 10;
                } catch (Exception e) {
                    System.out.println("Image not found\n" + e);
                }
                // startDay comes after Hero.loadImages because it builds a new hero, the old one
                // having been dropped by releaseImages.
                startDay();
                break;
            }
            case 91: {
                loadScreenTexts(targetScreen);
                // For example the basin (item 3) at level 1 costs prices[7] = 2400.
                prices = new int[] { 500, 1500, 550, 1650, 500, 1500, 800, 2400, 750, 2250, 750, 2250 };
                for (int i = 0; i < 6; i++) {
                    newGameLevels[i] = 0;
                }
                // A new game shops with 3000, which handleShopKey replaces with the saved money
                // when the shop is left; a career uses its saved levels and current money.
                if (isNewGame) {
                    money = 3000;
                    upgradeLevels = newGameLevels;
                } else {
                    upgradeLevels = saveData.savedLevels;
                }
                stage = 0;
                if (isNewGame && showMainIntro) {
                    textLines = wrapText(strings[113], 200, 2);
                } else if (!isNewGame && showAltIntro) {
                    textLines = wrapText(strings[114], 200, 2);
                } else {
                    // With the relevant intro already seen, the shop opens on item 0's next-level
                    // text.
                    textLines = wrapText(screenTexts[6 + stage * 2 + upgradeLevels[stage]], 200, 2);
                }
                try {
                    basin = Image.createImage("/basin.i");
                    sofa = Image.createImage("/sofa.i");
                    diapers = Image.createImage("/diapers.i");
                    boots = Image.createImage("/boots.i");
                    toyTwo = Image.createImage("/toy2.i");
                    toyThree = Image.createImage("/toy3.i");
                    milkBoiler = Image.createImage("/milkBoiler.i");
                    toyBox = Image.createImage("/toyBox.i");
                    diaperBox = Image.createImage("/diaperBox.i");
                } catch (Exception e) {
                    System.out.println("Image not found\n" + e);
                }
                tick = 0;
                break;
            }
            default:
                break;
        }
        // Setting screenId here, after loading, is what switches paint and keys to the new screen;
        // slidingIn then lets the timer bring it in.
        screenId = targetScreen;
        slidingIn = true;
        repaint();
        serviceRepaints();
        System.gc();
    }

    // Clears all screen image references
    private void releaseImages() {
        // Drops references so the garbage collector can reclaim screen images; the shared images
        // loaded by case 10 (background, borders, arrows, shine, crawl, head, eyes, bottom icon,
        // title frame) are kept.
        try {
            if (footer != null) {
                footer = null;
            }
            if (mainLogo != null) {
                mainLogo = null;
            }
            if (logoGal != null) {
                logoGal = null;
            }
            if (logoBaby != null) {
                logoBaby = null;
            }
            if (endingBg != null) {
                endingBg = null;
            }
            if (endingSad != null) {
                endingSad = null;
            }
            if (endingHappy != null) {
                endingHappy = null;
            }
            if (title != null) {
                title = null;
            }
            if (window != null) {
                window = null;
            }
            if (babyImage != null) {
                babyImage = null;
            }
            if (basin != null) {
                basin = null;
            }
            if (babyHair != null) {
                babyHair = null;
            }
            if (hand != null) {
                hand = null;
            }
            if (bonus != null) {
                bonus = null;
            }
            if (bubble != null) {
                bubble = null;
            }
            if (sofa != null) {
                sofa = null;
            }
            if (sofaHand != null) {
                sofaHand = null;
            }
            if (diapers != null) {
                diapers = null;
            }
            if (drinking != null) {
                drinking = null;
            }
            if (face != null) {
                face = null;
            }
            if (caretaker != null) {
                caretaker = null;
            }
            if (medicalBox != null) {
                medicalBox = null;
            }
            if (boots != null) {
                boots = null;
            }
            if (thinkBubble != null) {
                thinkBubble = null;
            }
            if (thinkItem != null) {
                thinkItem = null;
            }
            if (choicePicA != null) {
                choicePicA = null;
            }
            if (choicePicB != null) {
                choicePicB = null;
            }
            if (choicePicC != null) {
                choicePicC = null;
            }
            if (toyTwo != null) {
                toyTwo = null;
            }
            if (toyThree != null) {
                toyThree = null;
            }
            if (milkBoiler != null) {
                milkBoiler = null;
            }
            if (toyBox != null) {
                toyBox = null;
            }
            if (diaperBox != null) {
                diaperBox = null;
            }
            if (wrap != null) {
                wrap = null;
            }
            if (babyTable != null) {
                babyTable = null;
            }
            if (lifeBar != null) {
                lifeBar = null;
            }
            if (star != null) {
                star = null;
            }
            if (love != null) {
                love = null;
            }
            if (timerIcon != null) {
                timerIcon = null;
            }
            if (toyFrames != null) {
                for (int i = 0; i < 4; i++) {
                    toyFrames[i] = null;
                }
                toyFrames = null;
            }
            if (handFrames != null) {
                for (int i = 0; i < 17; i++) {
                    handFrames[i] = null;
                }
                handFrames = null;
            }
            // The hero, its images and the sprite list are dropped too, so startDay must rebuild
            // them before the play screen draws.
            if (hero != null) {
                Hero.clearImages();
                hero = null;
            }
            if (spriteLayer != null) {
                spriteLayer = null;
            }
        } catch (Exception exception) {
        }
        System.gc();
    }

    // Game rendering
    private void drawGame() {
        // Draws the play screen back to front: room and item boxes in their upgrade frames, the
        // hero behind or in front of objects by row, the baby and its wants, bars and counters,
        // message boxes and the game-over frame; subState 1 and 2 draw the pause layers instead.
        // Anchors are MIDP Graphics sums: 20 top-left, 17 top-centre, 3 centre, 33 bottom-centre,
        // 36 bottom-left, 40 bottom-right.
        buffer.setClip(0, 0, 240, 320);
        if (subState == 0) {
            // gameMode 0 is the tutorial introduction page with both soft-key icons and the baby
            // head.
            if (gameMode == 0) {
                drawBackground();
                buffer.setClip(0, 24, 240, 296);
                drawTextPage(160 - slideOffset, textLines, 5, 2);
                buffer.setClip(3, 298, 20, 20);
                // Each soft-key icon is one frame of bottomIcon shown through a 20×20 clip; the x
                // offset selects the frame.
                buffer.drawImage(bottomIcon, -57, 298, 20);
                buffer.setClip(217, 298, 20, 20);
                buffer.drawImage(bottomIcon, 137, 298, 20);
                buffer.setClip(0, 0, 240, 320);
                drawBabyHead();
            } else {
                buffer.drawImage(background, 120, 0, 17);
                // Many sprites are strips of frames: the clip shows one frame and the image is
                // shifted left by frame × width. For the boiler at level 2 the image is drawn at x
                // = 15 − 102 = −87, so its third frame lands in the clip; while brewing it also
                // jiggles by a pixel.
                if (activity == 0 && actionActive) {
                    buffer.setClip(15 - tick % 4 / 2, 35 - tick % 2, 51, 48);
                    buffer.drawImage(milkBoiler, 15 - upgradeLevels[0] * 51 - tick % 4 / 2, 35 - tick % 2, 20);
                } else {
                    buffer.setClip(15, 35, 51, 48);
                    buffer.drawImage(milkBoiler, 15 - upgradeLevels[0] * 51, 35, 20);
                }
                // In the tutorial the key to press blinks, 3 ticks out of every 6, over the place
                // it leads to.
                if (tutorialMode && slotTimers[0] > -1 && selectedItem == -1 && tick % 6 < 3) {
                    TextRenderer.draw("1", 40, 59, 3, 1);
                }
                buffer.setClip(95, 25, 48, 56);
                buffer.drawImage(toyBox, 95 - upgradeLevels[1] * 48, 25, 20);
                // The toy box contents depend on the toy level, and the toy is hidden while the
                // hero carries it.
                if (upgradeLevels[1] == 0) {
                    buffer.setClip(0, 0, 240, 320);
                    if (selectedItem != 1) {
                        buffer.drawImage(toyFrames[3], 100, 66, 36);
                        buffer.drawImage(toyFrames[3], 100, 86, 36);
                    }
                } else if (upgradeLevels[1] == 1) {
                    buffer.setClip(105, 49, 28, 27);
                    if (selectedItem != 1) {
                        buffer.drawImage(toyTwo, 105, 49, 20);
                    }
                } else {
                    buffer.setClip(105, 38, 33, 38);
                    if (selectedItem != 1) {
                        buffer.drawImage(toyThree, 105, 38, 20);
                    }
                }
                if (tutorialMode && slotTimers[1] > -1 && selectedItem == -1 && tick % 6 < 3) {
                    TextRenderer.draw("2", 119, 53, 3, 1);
                }
                buffer.setClip(170, 30, 50, 54);
                buffer.drawImage(diaperBox, 170 - upgradeLevels[2] * 50, 30, 20);
                if (upgradeLevels[2] == 0) {
                    buffer.setClip(180, 40, 32, 23);
                    buffer.drawImage(diapers, 180 - upgradeLevels[2] * 32, 40, 20);
                } else {
                    buffer.setClip(183, 40 + upgradeLevels[2] * 5, 32, 23);
                    buffer.drawImage(diapers, 183 - upgradeLevels[2] * 32, 40 + upgradeLevels[2] * 5, 20);
                }
                if ((tutorialMode && slotTimers[2] > -1 && selectedItem == -1
                        || tutorialMode && diaperNeeded && selectedItem == 2) && tick % 6 < 3) {
                    TextRenderer.draw("3", 195, 57, 3, 1);
                }
                buffer.setClip(0, 0, 240, 320);
                // A hero in the top row is drawn before the middle objects and a lower hero after
                // them, so the objects cover a hero above them and a lower hero covers them.
                if (hero.y <= 100) {
                    drawHero();
                }
                buffer.drawImage(medicalBox, 0, 105, 20);
                if (tutorialMode && diaperNeeded && selectedItem == -1 && tick % 6 < 3) {
                    TextRenderer.draw("4", 5, 115, 3, 1);
                }
                buffer.drawImage(babyTable, 110, 185, 3);
                // The baby is hidden during a career break between rounds.
                if (isNewGame || !isNewGame && pauseTimer == -1 || tutorialMode) {
                    buffer.drawImage(babyImage, 110, 165, 3);
                    if (hairStyle == 0) {
                        buffer.setClip(85, 144, 16, 19);
                        buffer.drawImage(babyHair, 85 - hairStyle * 16, 144, 20);
                    } else if (hairStyle == 1) {
                        buffer.setClip(89, 148, 16, 19);
                        buffer.drawImage(babyHair, 89 - hairStyle * 16, 148, 20);
                    } else {
                        buffer.setClip(78, 142, 16, 19);
                        buffer.drawImage(babyHair, 78 - hairStyle * 16, 142, 20);
                    }
                    // Face priority: drinking first, then crying, then the warning face.
                    if (eatTimer != -1) {
                        if (eatTimer > 3) {
                            buffer.setClip(91, 149, 14, 15);
                            buffer.drawImage(face, 63, 149, 20);
                            buffer.setClip(0, 0, 240, 320);
                            buffer.drawImage(drinking, 101 - tick % 4 / 2, 163, 36);
                        }
                    } else if (babyCrying) {
                        buffer.setClip(91, 149, 14, 15);
                        buffer.drawImage(face, 77, 149, 20);
                        if (tick % 5 == 0) {
                            babyCrying = false;
                        }
                    } else if (warningFace) {
                        buffer.setClip(91, 149, 14, 15);
                        buffer.drawImage(face, 91, 149, 20);
                    }
                }
                buffer.setClip(0, 0, 240, 320);
                // diaperNeeded replaces all wants with a single bubble for item 3; otherwise each
                // open want gets a bubble 20 pixels lower per slot with its remaining steps.
                if (diaperNeeded) {
                    buffer.drawImage(thinkBubble, 135, 115, 20);
                    buffer.setClip(143, 120, 29, 28);
                    buffer.drawImage(thinkItem, 56, 120, 20);
                    buffer.setClip(0, 0, 240, 320);
                } else {
                    for (int i = 0; i < 3; i++) {
                        if (slotTimers[i] > -1) {
                            buffer.drawImage(thinkBubble, 135, 115 + i * 20, 20);
                            // The toy bubble shows the toy of the current toy level.
                            if (i == 1 && upgradeLevels[1] < 2) {
                                if (upgradeLevels[1] == 0) {
                                    buffer.drawImage(toyFrames[0], 143, 120 + i * 20, 20);
                                } else {
                                    buffer.setClip(143, 120 + i * 20, 28, 27);
                                    buffer.drawImage(toyTwo, 143, 120 + i * 20, 20);
                                }
                            } else {
                                buffer.setClip(143, 120 + i * 20, 29, 28);
                                buffer.drawImage(thinkItem, 143 - i * 29, 120 + i * 20, 20);
                            }
                            buffer.setClip(0, 0, 240, 320);
                            TextRenderer.draw("" + slotTimers[i], 165, 120 + i * 20, 2, 1);
                        }
                    }
                }
                if (tutorialMode && activity != 4 && selectedItem != -1 && tick % 6 < 3) {
                    TextRenderer.draw("5", 110, 190, 3, 1);
                }
                // The wrapping animation shows while a diaper is being changed and more than 3
                // runs remain.
                if (diaperBoxActive && diaperTimer > 3) {
                    buffer.setClip(77, 130, 72, 70);
                    buffer.drawImage(wrap, 77 - tick % 4 / 2 * 72, 130, 20);
                }
                buffer.setClip(0, 0, 240, 320);
                buffer.setClip(200, 125, 65, 73);
                buffer.drawImage(sofa, 175 - upgradeLevels[5] * 65 + 25, 125, 20);
                buffer.setClip(0, 0, 240, 320);
                if (tutorialMode && activity != 5 && tick > 640 && tick < 740 && tick % 6 < 3) {
                    TextRenderer.draw("6", 230, 135, 3, 1);
                }
                if (hero.y > 100) {
                    drawHero();
                }
                if (hero.frameIndex == 12) {
                    buffer.setClip(207, 158, 34, 37);
                    buffer.drawImage(sofaHand, 207 - upgradeLevels[5] * 34, 158, 20);
                }
                buffer.setClip(0, 0, 240, 320);
                // The bonus hand holds the picture for its type: a frame of bonus for types 0 and
                // 1, the boots for type 2.
                if (eventActive) {
                    buffer.drawImage(hand, 0, 242, 36);
                    if (eventType < 2) {
                        buffer.setClip(18, 198, 39, 39);
                        buffer.drawImage(bonus, 18 - eventType * 39, 198, 20);
                    } else {
                        buffer.setClip(18, 193, 46, 44);
                        buffer.drawImage(boots, -28, 193, 20);
                    }
                    buffer.setClip(0, 0, 240, 320);
                    if (tutorialMode && activity != 6 && tick % 6 < 3) {
                        TextRenderer.draw("7", 10, 227, 3, 1);
                    }
                }
                // As alertTimer counts down from 5 the text moves 1 pixel right and 2 pixels up
                // per frame, since x is 10 − alertTimer and y is 217 + 2 × alertTimer.
                if (alertTimer > 0) {
                    TextRenderer.draw(strings[85] + "!", 10 - alertTimer, 238 + alertTimer * 2 - 21, 3, 0);
                    alertTimer--;
                }
                buffer.setClip(158, 225, 87, 42);
                buffer.drawImage(basin, 158 - upgradeLevels[3] * 87, 267, 36);
                if (activity == 8 && actionActive) {
                    buffer.setClip(162, 207, 77, 46);
                    buffer.drawImage(bubble, 162 - tick % 2 * 77, 253, 36);
                }
                if (tutorialMode && activity != 8 && tick > 440 && tick < 540 && tick % 6 < 3) {
                    TextRenderer.draw("9", 197, 278, 3, 1);
                }
                buffer.setClip(0, 0, 240, 320);
                // The bar image is drawn once ending at x 120 and once starting there, filling the
                // width.
                buffer.drawImage(window, 120, 299, 36);
                buffer.drawImage(window, 120, 299, 40);
                // The heart bar flashes red on odd ticks once lives are 10 or fewer.
                if (lives > 10) {
                    buffer.setColor(128, 255, 255);
                } else if (tick % 2 == 0) {
                    buffer.setColor(128, 255, 255);
                } else {
                    buffer.setColor(255, 0, 0);
                }
                // The heart fill scales 20 lives to 30 pixels and grows from the bottom: 12 lives
                // give 18 pixels.
                int barH = lives * 30 / 20;
                buffer.fillRect(204, 299 - love.getHeight() + 7 + (30 - barH), 28, barH);
                buffer.drawImage(love, 240, 299, 40);
                if (!isNewGame) {
                    buffer.setColor(128, 255, 255);
                    // The day bar is 25 pixels for 90 steps; at dayProgress 45 it is 12 pixels.
                    buffer.fillRect(240 - love.getHeight() - 13, 314 - dayProgress * 25 / 90 - 21, 2, dayProgress * 25 / 90);
                    buffer.drawImage(timerIcon, 240 - love.getHeight() - 10, 294, 40);
                }
                buffer.drawImage(caretaker, 0, 299, 36);
                TextRenderer.draw(strings[89], caretaker.getWidth() + 5, 259, 2, 0);
                TextRenderer.draw(strings[90], caretaker.getWidth() + 5, 286, 2, 0);
                buffer.drawImage(lifeBar, caretaker.getWidth() + 5, 272, 20);
                buffer.setColor(0, 0, 0);
                if (hunger < 15 && tick % 2 == 0) {
                    buffer.setColor(255, 0, 0);
                }
                // Each bar is drawn full and then covered from the left in black by 50 − value
                // pixels, so hunger 35 covers 15 pixels; below 15 the cover flashes red.
                buffer.fillRect(caretaker.getWidth() + 6, 273, 50 - hunger, 4);
                buffer.setColor(0, 0, 0);
                if (fatigue < 15 && tick % 2 == 0) {
                    buffer.setColor(255, 0, 0);
                }
                buffer.fillRect(caretaker.getWidth() + 6, 279, 50 - fatigue, 4);
                // Reward text floats for 5 frames: "$5 x" with the amount while lives remain,
                // otherwise in a career the 50 taken.
                if (bonusTimer > 0 && bonusAmount > 0) {
                    if (lives > 0) {
                        TextRenderer.draw("$5 x" + bonusAmount, 140 - bonusTimer, 140 + bonusTimer * 2, 3, 1);
                    } else if (!isNewGame) {
                        TextRenderer.draw("-$50", 140 - bonusTimer, 140 + bonusTimer * 2, 3, 1);
                    }
                    bonusTimer--;
                }
                // The top line shows score in a new game and money in a career, except during the
                // event 1 or 2 animation.
                if (eventMode != 1 && eventMode != 2) {
                    TextRenderer.draw(strings[119] + ": $" + (isNewGame ? score : money), 237, 2, 2, 2);
                } else if (tick <= 48 || tick >= 66) {
                    // Day events 1 and 2 animate the money change during ticks 49 to 65; tick 66
                    // ends the animation by clearing eventMode.
                    if (tick == 66) {
                        eventMode = -1;
                    }
                } else {
                    TextRenderer.draw(strings[119] + ": $" + money, 237, 2, tick % 6 < 3 ? 3 : 2, 2);
                    if (eventMode == 1) {
                        // The loss shown is saved money minus current money, the part removed by
                        // halving.
                        TextRenderer.draw("-$" + (saveData.money - money), 237, 15 + (tick - 48), 2, 2);
                    } else {
                        TextRenderer.draw("$200", 237, 30 - (tick - 48), 2, 2);
                    }
                }
                if (!isNewGame) {
                    TextRenderer.draw(strings[139] + " " + (day + 1), 3, 2, 2, 0);
                }
                if (tutorialMode) {
                    // The message box grows by 13 pixels per line, and dialogTimer counts the
                    // frames it stays.
                    if (dialogTimer > 0) {
                        buffer.drawImage(logoGal, 250, 320, 40);
                        buffer.setColor(176, 23, 47);
                        buffer.fillRect(18, 128, 204, 10 + textLines.size() * 13 + 4);
                        buffer.setColor(255, 143, 160);
                        buffer.fillRect(20, 130, 200, 10 + textLines.size() * 13);
                        drawTextPage(135, textLines, 8, 2);
                        dialogTimer--;
                    }
                } else if (!isNewGame && (showingScore || eventShown)) {
                    if (dialogTimer > 0) {
                        buffer.drawImage(logoGal, 250, 320, 40);
                        buffer.setColor(176, 23, 47);
                        buffer.fillRect(18, 128, 204, 10 + textLines.size() * 13 + 4);
                        buffer.setColor(255, 143, 160);
                        buffer.fillRect(20, 130, 200, 10 + textLines.size() * 13);
                        drawTextPage(135, textLines, 8, 2);
                        dialogTimer--;
                    } else {
                        // When the day's opening message ends, tick is set to 48, which releases
                        // the career hold in the timer.
                        showingScore = false;
                        eventShown = false;
                        tick = 48;
                    }
                }
                // Game over draws the frame again over the room with the closing text of the game
                // kind.
                if (gameOver) {
                    buffer.drawImage(borders[0], 120, 0, 17);
                    buffer.drawImage(borders[1], 120, 320, 33);
                    buffer.drawImage(borders[2], 0, 24, 20);
                    buffer.drawImage(borders[3], 240, 24, 24);
                    buffer.setClip(11, 0, 218, 285);
                    if (tick % 40 < 5) {
                        buffer.drawImage(shine, tick % 20 * 80 - 30, 24, 20);
                    }
                    if (isNewGame) {
                        TextRenderer.draw(strings[111], 120, 160, 3, 1);
                    } else {
                        TextRenderer.draw(strings[144], 120, 160, 3, 1);
                    }
                }
            }
        } else if (subState == 1) {
            drawBackground();
            // Pause layer: the tutorial only offers to skip; otherwise settings, the confirm text
            // or the menu.
            if (tutorialMode) {
                TextRenderer.draw(strings[145], 120, 160 - slideOffset, 3, 1);
                buffer.setClip(217, 298, 20, 20);
                buffer.drawImage(bottomIcon, 137, 298, 20);
            } else if (optionsOpen) {
                drawSettings();
            } else if (confirmOpen) {
                drawTextPage(160, textLines, 3, 2);
                buffer.setClip(217, 298, 20, 20);
                buffer.drawImage(bottomIcon, 137, 298, 20);
            } else {
                drawTitleBox(strings[4]);
                for (int i = 0; i < menuOptions.length; i++) {
                    // A career pause menu hides entry 2 and draws entry 3 in its row, matching how
                    // handleGameKey steps over it.
                    if (isNewGame) {
                        TextRenderer.draw(menuOptions[i], 120, 120 + i * 25 - (i == menuIndex ? 2 : 0) - slideOffset,
                                i == menuIndex ? 3 : 2, 1);
                    } else if (i < 2) {
                        TextRenderer.draw(menuOptions[i], 120, 120 + i * 25 - (i == menuIndex ? 2 : 0) - slideOffset,
                                i == menuIndex ? 3 : 2, 1);
                    } else if (i > 2) {
                        // Without the reset entry the remaining entries move up one row
                        TextRenderer.draw(menuOptions[i], 120,
                                120 + (i - 1) * 25 - (i == menuIndex ? 2 : 0) - slideOffset, i == menuIndex ? 3 : 2, 1);
                    }
                }
                // A career pause also shows the current star level.
                if (!isNewGame) {
                    TextRenderer.draw(strings[147], 120, 320 - slideOffset - 35 - 30, 2, 1);
                    TextRenderer.draw(difficulty + " " + strings[143], 120, 320 - slideOffset - 35 - 15, 2, 1);
                }
            }
        } else {
            drawBackground();
            drawTitleBox(strings[4]);
            TextRenderer.draw(strings[5], 16, 320 - TextRenderer.textHeight - 2, 2, 0);
        }
        // The pause soft-key icon shows on every layer except during game over.
        if (!gameOver) {
            buffer.setClip(3, 298, 20, 20);
            buffer.drawImage(bottomIcon, -57, 298, 20);
        }
    }

    // Draws the hero with held items for the current facing
    private void drawHero() {
        // Layers the hero: parts behind the body for facings 3, 1 and 4 first, then the sprite
        // list, then hands and held items in front. Facing values, hero frame numbers and these
        // offsets must match the frames cut in loadScreen case 90.
        buffer.setClip(0, 0, 240, 320);
        if (hero.facing == 3) {
            if (selectedItem == 0) {
                buffer.setClip(hero.x - 10, hero.y + 35, 29, 28);
                buffer.drawImage(thinkItem, hero.x - 10, hero.y + 35, 20);
            } else if (selectedItem == 1) {
                if (upgradeLevels[1] == 1) {
                    buffer.setClip(hero.x - 15, hero.y + 32, 28, 27);
                    buffer.drawImage(toyTwo, hero.x - 15, hero.y + 32, 20);
                } else if (upgradeLevels[1] == 2) {
                    buffer.setClip(hero.x - 15, hero.y + 30, 33, 38);
                    buffer.drawImage(toyThree, hero.x - 15, hero.y + 30, 20);
                }
            } else if (selectedItem == 2) {
                buffer.setClip(hero.x - 10, hero.y + 35, 32, 23);
                buffer.drawImage(diapers, hero.x - 10 - upgradeLevels[2] * 32, hero.y + 35, 20);
            } else if (selectedItem == 3) {
                buffer.setClip(hero.x - 13, hero.y + 37, 29, 28);
                buffer.drawImage(thinkItem, hero.x - 13 - 87, hero.y + 37, 20);
            } else {
                buffer.setClip(0, 0, 240, 320);
                if (hero.frameIndex != 9) {
                    if (tick % 4 >= 2) {
                        buffer.drawImage(handFrames[5], hero.x - 3, hero.y + 35, 20);
                    } else {
                        buffer.drawImage(handFrames[6], hero.x + 3, hero.y + 35, 20);
                    }
                }
            }
        } else if (hero.facing == 1) {
            if (selectedItem == 1 && upgradeLevels[1] == 0) {
                buffer.drawImage(toyFrames[0], hero.x + (hero.width - 25) / 2 - 2, hero.y + 29, 20);
                buffer.drawImage(toyFrames[0], hero.x + (hero.width - 25) / 2 + 15, hero.y + 29, 20);
            }
        } else if (hero.facing == 4) {
            buffer.setClip(0, 0, 240, 320);
            if (hero.frameIndex != 6) {
                if (tick % 4 < 2) {
                    buffer.drawImage(handFrames[2], hero.x + 5, hero.y + 35, 20);
                } else {
                    buffer.drawImage(handFrames[1], hero.x + 13, hero.y + 35, 20);
                }
            }
        }
        buffer.setClip(0, 0, 240, 320);
        spriteLayer.drawAll(buffer);
        if (hero.facing == 2) {
            if (selectedItem == 0) {
                buffer.setClip(hero.x + (hero.width - 29) / 2, hero.y + 35, 29, 28);
                buffer.drawImage(thinkItem, hero.x + (hero.width - 29) / 2, hero.y + 35, 20);
                buffer.setClip(0, 0, 240, 320);
                buffer.drawImage(handFrames[14], hero.x, hero.y + 47, 20);
            } else if (selectedItem == 1) {
                // While a toy is in use its frame follows tick % 4: 1 gives frame 1, 3 gives frame
                // 2, 0 and 2 give frame 0; otherwise frame 0.
                int toyVariant = toyActive ? tick % 4 != 0 && tick % 4 != 2 ? tick % 4 == 1 ? 1 : 2 : 0 : 0;
                if (upgradeLevels[1] == 0) {
                    // The basic toy is two small toys side by side; frame 2 is drawn 11 pixels
                    // further left.
                    buffer.drawImage(toyFrames[toyVariant], hero.x + (hero.width - 25) / 2 - 2 - (toyVariant == 2 ? 11 : 0), hero.y + 30, 20);
                    buffer.drawImage(toyFrames[toyVariant], hero.x + (hero.width - 25) / 2 + 15 - (toyVariant == 2 ? 11 : 0), hero.y + 30, 20);
                } else if (upgradeLevels[1] == 1) {
                    buffer.setClip(hero.x + (hero.width - 28) / 2, hero.y + 32, 28, 27);
                    buffer.drawImage(toyTwo, hero.x + (hero.width - 28) / 2 - toyVariant * 28, hero.y + 32, 20);
                } else {
                    buffer.setClip(hero.x + (hero.width - 33) / 2, hero.y + 30, 33, 38);
                    buffer.drawImage(toyThree, hero.x + (hero.width - 33) / 2 - toyVariant * 33, hero.y + 30, 20);
                }
                buffer.setClip(0, 0, 240, 320);
                buffer.drawImage(handFrames[14 + toyVariant], hero.x, hero.y + 47, 20);
            } else if (selectedItem == 2) {
                if (!actionActive) {
                    buffer.setClip(hero.x + (hero.width - 32) / 2, hero.y + 35, 32, 23);
                    buffer.drawImage(diapers, hero.x + (hero.width - 32) / 2 - upgradeLevels[2] * 32, hero.y + 35, 20);
                }
                buffer.setClip(0, 0, 240, 320);
                buffer.drawImage(handFrames[14], hero.x, hero.y + 47, 20);
            } else if (selectedItem == 3) {
                buffer.setClip(hero.x + (hero.width - 29) / 2, hero.y + 35, 29, 28);
                buffer.drawImage(thinkItem, hero.x + (hero.width - 29) / 2 - 87, hero.y + 35, 20);
                buffer.setClip(0, 0, 240, 320);
                buffer.drawImage(handFrames[14], hero.x, hero.y + 47, 20);
            } else {
                buffer.setClip(0, 0, 240, 320);
                if (hero.frameIndex != 0) {
                    buffer.drawImage(handFrames[tick % 4 < 2 ? 9 : 10], hero.x, hero.y + 47, 20);
                } else {
                    buffer.drawImage(handFrames[8], hero.x, hero.y + 47, 20);
                }
            }
        } else if (hero.facing == 4) {
            if (selectedItem == 0) {
                buffer.setClip(hero.x + (hero.width - 29) / 2 + 20, hero.y + 35, 29, 28);
                buffer.drawImage(thinkItem, hero.x + (hero.width - 29) / 2 + 20, hero.y + 35, 20);
                buffer.setClip(0, 0, 240, 320);
                buffer.drawImage(handFrames[3], hero.x + 13, hero.y + 35, 20);
            } else if (selectedItem == 1) {
                if (upgradeLevels[1] == 0) {
                    buffer.setClip(0, 0, 240, 320);
                    buffer.drawImage(toyFrames[0], hero.x + 30, hero.y + 30, 20);
                } else if (upgradeLevels[1] == 1) {
                    buffer.setClip(hero.x + (hero.width - 28) / 2 + 20, hero.y + 32, 28, 27);
                    buffer.drawImage(toyTwo, hero.x + (hero.width - 28) / 2 + 20, hero.y + 32, 20);
                } else {
                    buffer.setClip(hero.x + (hero.width - 33) / 2 + 20, hero.y + 30, 33, 38);
                    buffer.drawImage(toyThree, hero.x + (hero.width - 33) / 2 + 20, hero.y + 30, 20);
                }
                buffer.setClip(0, 0, 240, 320);
                buffer.drawImage(handFrames[3], hero.x + 13, hero.y + 35, 20);
            } else if (selectedItem == 2) {
                buffer.setClip(hero.x + (hero.width - 32) / 2 + 25, hero.y + 35, 32, 23);
                buffer.drawImage(diapers, hero.x + (hero.width - 32) / 2 - upgradeLevels[2] * 32 + 25, hero.y + 35, 20);
                buffer.setClip(0, 0, 240, 320);
                buffer.drawImage(handFrames[3], hero.x + 13, hero.y + 35, 20);
            } else if (selectedItem == 3) {
                buffer.setClip(hero.x + (hero.width - 29) / 2 + 20, hero.y + 37, 29, 28);
                buffer.drawImage(thinkItem, hero.x + (hero.width - 29) / 2 - 87 + 20, hero.y + 37, 20);
                buffer.setClip(0, 0, 240, 320);
                buffer.drawImage(handFrames[3], hero.x + 13, hero.y + 35, 20);
            } else {
                buffer.setClip(0, 0, 240, 320);
                if (hero.frameIndex != 6) {
                    if (tick % 4 < 2) {
                        buffer.drawImage(handFrames[1], hero.x + 13, hero.y + 35, 20);
                    } else {
                        buffer.drawImage(handFrames[2], hero.x + 5, hero.y + 35, 20);
                    }
                } else {
                    buffer.drawImage(handFrames[0], hero.x + 12, hero.y + 35, 20);
                }
            }
        } else if (hero.facing == 3) {
            if (selectedItem == 1 && upgradeLevels[1] == 0) {
                buffer.setClip(0, 0, 240, 320);
                buffer.drawImage(toyFrames[0], hero.x - 5, hero.y + 30, 20);
            }
            buffer.setClip(0, 0, 240, 320);
            if (selectedItem == -1) {
                if (hero.frameIndex != 9) {
                    if (tick % 4 < 2) {
                        buffer.drawImage(handFrames[5], hero.x - 4, hero.y + 35, 20);
                    } else {
                        buffer.drawImage(handFrames[6], hero.x + 3, hero.y + 35, 20);
                    }
                } else {
                    buffer.drawImage(handFrames[4], hero.x - 1, hero.y + 35, 20);
                }
            } else {
                buffer.drawImage(handFrames[7], hero.x - 5, hero.y + 35, 20);
            }
        } else if (hero.facing == 1) {
            buffer.setClip(0, 0, 240, 320);
            if (hero.frameIndex != 3) {
                buffer.drawImage(handFrames[tick % 4 < 2 ? 12 : 13], hero.x, hero.y + 47, 20);
            } else {
                buffer.drawImage(handFrames[11], hero.x, hero.y + 47, 20);
            }
        }
        buffer.setClip(0, 0, 240, 320);
    }

    // Shop rendering
    private void drawShop() {
        drawBackground();
        // The shop page shows only when no intro or notice box covers it; an item at its top level
        // shows two fixed lines instead of a price.
        if ((isNewGame && !showMainIntro || !isNewGame && !showAltIntro) && !showPoorNotice) {
            TextRenderer.draw(screenTexts[stage], 120, 40 - slideOffset, 3, 1);
            // Most previews show the frame for level + 1, so the player sees what buying gives.
            if (upgradeLevels[stage] < 2) {
                TextRenderer.draw(
                        strings[118] + " : $" + prices[stage * 2 + upgradeLevels[stage]],
                        120,
                        70 - slideOffset,
                        2,
                        1);
                drawTextPage(200 - slideOffset, textLines, 5, 2);
                if (stage == 0) {
                    buffer.setClip(94, 120 - slideOffset, 51, 48);
                    buffer.drawImage(milkBoiler, 94 - (upgradeLevels[stage] + 1) * 51, 120 - slideOffset, 20);
                } else if (stage == 1) {
                    buffer.setClip(96, 120 - slideOffset, 48, 56);
                    buffer.drawImage(toyBox, 96 - (upgradeLevels[stage] + 1) * 48, 120 - slideOffset, 20);
                    if (upgradeLevels[stage] == 0) {
                        buffer.setClip(106, 144 - slideOffset, 28, 27);
                        buffer.drawImage(toyTwo, 148, 144 - slideOffset, 17);
                    } else {
                        buffer.setClip(105, 133 - slideOffset, 33, 38);
                        buffer.drawImage(toyThree, 155, 133 - slideOffset, 17);
                    }
                } else if (stage == 2) {
                    buffer.setClip(95, 120 - slideOffset, 50, 54);
                    buffer.drawImage(diaperBox, 95 - (upgradeLevels[stage] + 1) * 50, 120 - slideOffset, 20);
                    buffer.setClip(107, 130 + upgradeLevels[stage] * 10 - slideOffset, 32, 23);
                    buffer.drawImage(diapers, 120 - upgradeLevels[stage] * 32 + 3, 130 + upgradeLevels[stage] * 10 - slideOffset, 17);
                } else if (stage == 3) {
                    buffer.setClip(76, 120 - slideOffset, 87, 42);
                    buffer.drawImage(basin, 76 - (upgradeLevels[stage] + 1) * 87, 120 - slideOffset, 20);
                } else if (stage == 4) {
                    buffer.setClip(97, 120 - slideOffset, 46, 44);
                    buffer.drawImage(boots, 97 - upgradeLevels[stage] * 46, 120 - slideOffset, 20);
                } else if (stage == 5) {
                    buffer.setClip(87, 120 - slideOffset, 65, 73);
                    buffer.drawImage(sofa, 87 - (upgradeLevels[stage] + 1) * 65, 120 - slideOffset, 20);
                }
                buffer.setClip(3, 298, 20, 20);
                buffer.drawImage(bottomIcon, -57, 298, 20);
                buffer.setClip(0, 0, 240, 320);
            } else {
                TextRenderer.draw(strings[116], 120, 130 - slideOffset, 2, 1);
                TextRenderer.draw(strings[117], 120, 150 - slideOffset, 2, 1);
            }
            buffer.drawImage(arrows[3], 40 - tick % 2, 150 - slideOffset, 10);
            buffer.drawImage(arrows[2], 200 + tick % 2, 150 - slideOffset, 6);
            TextRenderer.draw(
                    strings[119] + " : $" + money,
                    120,
                    270 - slideOffset,
                    2,
                    1);
            buffer.setClip(217, 298, 20, 20);
            buffer.drawImage(bottomIcon, 197, 298, 20);
        }
        buffer.setClip(0, 0, 240, 320);
        if (showPoorNotice) {
            drawFrame();
            drawTextPage(150, textLines, 8, 2);
        }
        // The intro box appears only once the screen has fully slid in.
        if (slideOffset == 0 && (isNewGame ? showMainIntro : showAltIntro)) {
            drawFrame();
            drawTextPage(110, textLines, 8, 2);
        }
        drawBabyHead();
    }

    // Intro, logo and title menu rendering
    private void drawIntro() {
        buffer.setClip(0, 0, 240, 320);
        // Screen 10 asks about sound and offers both soft keys.
        if (screenId == 10) {
            drawBackground();
            TextRenderer.draw(strings[11], 120, 160 - TextRenderer.textHeight / 2, 2, 1);
            buffer.setClip(3, 298, 20, 20);
            buffer.drawImage(bottomIcon, -57, 298, 20);
            buffer.setClip(217, 298, 20, 20);
            buffer.drawImage(bottomIcon, 137, 298, 20);
        } else if (screenId == 11) {
            // Logo animation: logoGal slides in from the right by 36 per tick (240, 204 … 60, then
            // 56), the baby slides in from tick 11, the title rises from tick 19 (299 down to
            // 194), sits at 196 on tick 25 and 199 after that, and the prompt blinks after tick
            // 30.
            if (!logoAnimDone) {
                buffer.drawImage(mainLogo, 120, 160, 3);
                buffer.drawImage(logoGal, tick < 6 ? 240 - tick * 36 : 56, 320, 36);
                if (tick > 10) {
                    buffer.drawImage(logoBaby, tick < 13 ? (tick - 10) * 15 : 30, 108, 20);
                }
                if (tick > 18) {
                    buffer.drawImage(title, 120, tick < 25 ? 320 - (tick - 18) * 21 : (tick == 25 ? 196 : 199), 17);
                }
                if (tick > 30 && tick % 10 < 5) {
                    buffer.setColor(0, 0, 0);
                    buffer.fillRect((240 - TextRenderer.width(strings[12], 2)) / 2 - 2, 183, TextRenderer.width(strings[12], 2) + 4, TextRenderer.textHeight + 4);
                    TextRenderer.draw(strings[12], 120, 185, 2, 1);
                }
                buffer.drawImage(footer, 120, 310, 17);
            } else {
                // After a key the logo plays a four-frame exit paced by paints, then the title
                // screen loads.
                buffer.drawImage(mainLogo, 120, 160, 3);
                buffer.drawImage(logoGal, 56 + logoStep * 62, 320, 36);
                buffer.drawImage(logoBaby, 30 - logoStep * 40, 108, 20);
                buffer.drawImage(title, 120, 199 + logoStep * 41, 17);
                buffer.drawImage(footer, 120, 310, 17);
                if (++logoStep == 4) {
                    changeScreen(12);
                }
            }
        } else {
            drawBackground();
            if (screenId == 12) {
                // Three-line carousel: previous, current and next entry. With seven entries,
                // cursor 0 shows entries 6, 0 and 1, and cursor 6 shows 5, 6 and 0.
                TextRenderer.draw(menuCursor == 0 ? titleMenu[titleMenu.length - 1] : titleMenu[(menuCursor - 1) % (titleMenu.length - 1)], 120, 160 - slideOffset, 2, 1);
                TextRenderer.draw(titleMenu[menuCursor], 120, 180 - slideOffset - 2, 3, 1);
                TextRenderer.draw(titleMenu[(menuCursor + 1) % titleMenu.length], 120, 200 - slideOffset, 2, 1);
                buffer.drawImage(arrows[0], 120, 155 - slideOffset - tick % 2, 33);
                buffer.drawImage(arrows[1], 120, 200 + TextRenderer.lineHeight + 5 - slideOffset + tick % 2, 17);
            } else {
                // The continue prompt and the exit screen show their wrapped text here.
                drawTextPage(150 - slideOffset, textLines, 5, 2);
                buffer.setClip(217, 298, 20, 20);
                buffer.drawImage(bottomIcon, 137, 298, 20);
            }
            buffer.setClip(3, 298, 20, 20);
            buffer.drawImage(bottomIcon, -57, 298, 20);
            buffer.setClip(0, 0, 240, 320);
            buffer.drawImage(borders[0], 120, 0, 17);
            buffer.drawImage(title, 120, 24 - slideOffset, 17);
            drawBabyHead();
        }
    }

    // Info rendering
    private void drawInfo() {
        drawBackground();
        buffer.setClip(0, 0, 240, 320);
        // The notice and the contact text are wrapped every 18 characters by drawWrappedText.
        drawWrappedText(noticeText, 120, 130, 2, 1, 20, 18);
        if (enteringEmail) {
            drawWrappedText(contactEmail, 120, 180, 2, 1, 20, 18);
        }
        buffer.drawImage(borders[0], 120, 0, 17);
    }

    // Stats rendering
    private void drawStats() {
        drawBackground();
        buffer.setClip(0, 0, 240, 320);
        drawTitleBox(strings[15]);
        // While enteringEmail is set, the contact view replaces the two saved numbers.
        if (enteringEmail) {
            TextRenderer.draw(strings[21], 120, 100 - slideOffset, 2, 1);
            drawWrappedText(noticeText, 120, 125 - slideOffset, 2, 1, 20, 18);
            drawWrappedText(contactEmail, 120, 185 - slideOffset, 2, 1, 20, 18);
        } else {
            TextRenderer.draw(strings[121] + " :", 120, 140 - slideOffset, 2, 1);
            TextRenderer.draw("" + saveData.stats[0], 120, 155 - slideOffset, 3, 1);
            TextRenderer.draw(strings[24] + " :", 120, 185 - slideOffset, 2, 1);
            TextRenderer.draw("" + saveData.stats[1], 120, 200 - slideOffset, 3, 1);
            buffer.setClip(217, 298, 20, 20);
            buffer.drawImage(bottomIcon, 197, 298, 20);
        }
        buffer.setClip(0, 0, 240, 320);
        buffer.drawImage(borders[0], 120, 0, 17);
        drawBabyHead();
    }

    // Help topic rendering
    private void drawSelection() {
        drawBackground();
        buffer.setClip(0, 0, 240, 320);
        // Stage 0 is the topic list; stage 1 the two-page first section, stage 3 the fifteen item
        // pages, and the other sections one paged text.
        if (stage == 0) {
            drawTitleBox(strings[19]);
            for (int i = 0; i < helpTopics.length; i++) {
                TextRenderer.draw(helpTopics[i], 120, 120 + i * 20 - slideOffset - (i == itemCursor ? 2 : 0), i == itemCursor ? 3 : 2, 1);
            }
            buffer.drawImage(arrows[2], (240 - TextRenderer.width(helpTopics[itemCursor], 3)) / 2 - 5 - tick % 2, 122 + itemCursor * 20 - slideOffset, 24);
            buffer.drawImage(arrows[3], (240 + TextRenderer.width(helpTopics[itemCursor], 3)) / 2 + 5 + tick % 2, 122 + itemCursor * 20 - slideOffset, 20);
            buffer.setClip(3, 298, 20, 20);
            buffer.drawImage(bottomIcon, -57, 298, 20);
        } else {
            buffer.setClip(0, 0, 240, 320);
            TextRenderer.draw(helpTopics[itemCursor], 120, 45, 3, 1);
            if (stage == 1) {
                int lineY = 120;
                if (helpPage == 0) {
                    int firstPageY = 140;
                    // Each entry is re-wrapped on every frame and takes 42 pixels if it wraps to
                    // more than one line, 22 otherwise; this overwrites textLines.
                    for (int i = 0; i < 4; i++) {
                        textLines = wrapText(screenTexts[i], 200, 2);
                        drawTextPage(firstPageY - slideOffset, textLines, 2, 2);
                        if (textLines.size() > 1) {
                            firstPageY += 42;
                        } else {
                            firstPageY += 22;
                        }
                    }
                    buffer.drawImage(arrows[1], 120, firstPageY + tick % 2 - slideOffset, 17);
                } else {
                    for (int i = 4; i < 8; i++) {
                        textLines = wrapText(screenTexts[i], 200, 2);
                        drawTextPage(lineY - slideOffset, textLines, 2, 2);
                        if (textLines.size() > 1) {
                            lineY += 42;
                        } else {
                            lineY += 22;
                        }
                    }
                    buffer.drawImage(arrows[0], 120, 115 - tick % 2 - slideOffset, 33);
                }
            } else if (stage == 3) {
                // Each item page shows a picture, the title strings[79 + page], its text and a
                // "n/15" counter.
                if (helpPage == 0) {
                    buffer.setClip(94, 120, 51, 48);
                    buffer.drawImage(milkBoiler, 94, 120, 20);
                } else if (helpPage == 1) {
                    buffer.setClip(96, 120, 48, 56);
                    buffer.drawImage(toyBox, 96, 120, 20);
                    buffer.setClip(0, 0, 240, 320);
                    buffer.drawImage(toyFrames[3], 120, 161, 33);
                    buffer.drawImage(toyFrames[3], 120, 181, 33);
                } else if (helpPage == 2) {
                    buffer.setClip(95, 120, 50, 54);
                    buffer.drawImage(diaperBox, 95, 120, 20);
                    buffer.setClip(107, 130, 32, 23);
                    buffer.drawImage(diapers, 155, 130, 17);
                } else if (helpPage == 3) {
                    buffer.drawImage(medicalBox, 120, 120, 17);
                    buffer.setClip(140, 130, 29, 28);
                    buffer.drawImage(thinkItem, 53, 130, 20);
                } else if (helpPage == 4) {
                    buffer.drawImage(babyTable, 120, 130, 17);
                    buffer.drawImage(babyImage, 120, 120, 17);
                } else if (helpPage == 5) {
                    buffer.setClip(87, 120, 65, 73);
                    buffer.drawImage(sofa, 185, 120, 17);
                } else if (helpPage == 6) {
                    buffer.drawImage(hand, 120, 130, 17);
                    buffer.setClip(121, 120, 39, 39);
                    if (tick % 20 > 10) {
                        buffer.drawImage(bonus, 121, 120, 20);
                    }
                } else if (helpPage == 7) {
                    buffer.setClip(76, 140, 87, 42);
                    buffer.drawImage(basin, 76, 140, 20);
                    buffer.setClip(81, 122, 77, 46);
                    buffer.drawImage(bubble, 81 - tick % 4 / 2 * 77, 122, 20);
                } else if (helpPage == 8) {
                    buffer.setColor(128, 255, 255);
                    buffer.fillRect(107, 127 + tick % 30, 30, 30 - tick % 30);
                    buffer.drawImage(love, 120, 120, 17);
                } else if (helpPage == 9) {
                    buffer.setColor(128, 255, 255);
                    buffer.fillRect((240 + timerIcon.getWidth()) / 2 - 3, 156 - tick % 25, 2, tick % 25);
                    buffer.drawImage(timerIcon, 120, 130, 17);
                } else if (helpPage == 10) {
                    buffer.setClip(94, 140, 52, 4);
                    buffer.drawImage(lifeBar, 94, 140, 20);
                    buffer.setColor(0, 0, 0);
                    buffer.fillRect(94, 141, tick % 25 * 2, 4);
                } else if (helpPage == 11) {
                    buffer.setClip(94, 140, 52, 4);
                    buffer.drawImage(lifeBar, 94, 134, 20);
                    buffer.setColor(0, 0, 0);
                    buffer.fillRect(94, 141, tick % 25 * 2, 4);
                } else if (helpPage == 12) {
                    buffer.setClip(105, 130, 39, 39);
                    buffer.drawImage(bonus, 144, 130, 17);
                } else if (helpPage == 13) {
                    buffer.setClip(97, 130, 46, 44);
                    buffer.drawImage(boots, 51, 130, 20);
                } else if (helpPage == 14) {
                    buffer.setClip(100, 130, 39, 39);
                    buffer.drawImage(bonus, 100, 130, 17);
                }
                TextRenderer.draw(strings[79 + helpPage], 120, 200 - slideOffset, 2, 1);
                drawTextPage(220 - slideOffset, textLines, 6, 2);
                TextRenderer.draw((helpPage + 1) + "/15", 120, 300 - slideOffset, 2, 1);
                buffer.drawImage(arrows[2], 140, 302, 20);
                buffer.drawImage(arrows[3], 100, 302, 24);
            } else {
                drawTextPage(120 - slideOffset, textLines, 10, 2);
            }
        }
        buffer.setClip(0, 0, 240, 320);
        buffer.drawImage(borders[0], 120, 0, 17);
        drawBabyHead();
        buffer.setClip(217, 298, 20, 20);
        buffer.drawImage(bottomIcon, 197, 298, 20);
    }

    // Panel rendering
    private void drawPanel() {
        buffer.setClip(0, 0, 240, 320);
        drawBackground();
        // Screen 60 shows a titled paged text, 42 a short list, and 43 a picture chosen by stage
        // with a blinking text box.
        if (screenId == 60) {
            drawTitleBox(strings[39]);
            drawTextPage(120 - slideOffset, textLines, 10, 2);
            buffer.setClip(3, 298, 20, 20);
            buffer.drawImage(bottomIcon, -97, 298, 20);
            buffer.setClip(0, 0, 240, 320);
            buffer.drawImage(borders[0], 120, 0, 17);
        } else if (screenId == 42) {
            drawTitleBox(strings[18]);
            for (int i = 0; i < screenTexts.length; i++) {
                if (i > 0) {
                    TextRenderer.draw(screenTexts[i], 120, 120 + i * 20 - slideOffset, screenTexts[i - 1] == "" ? 2 : 3, 1);
                }
            }
            buffer.setClip(0, 0, 240, 320);
            buffer.drawImage(borders[0], 120, 0, 17);
        } else {
            if (stage == 0) {
                buffer.drawImage(choicePicA, 120, 155 - slideOffset, 3);
            } else if (stage == 1) {
                buffer.drawImage(choicePicB, 120, 155 - slideOffset, 3);
            } else {
                buffer.drawImage(choicePicC, 120, 155 - slideOffset, 3);
            }
            if (tick % 10 < 5) {
                buffer.setColor(176, 23, 47);
                // On MIDP 2.0 the text box sits 20 pixels higher.
                buffer.fillRect(28, 268 - slideOffset - (midp2Supported ? 20 : 0), 184, 8 + textLines.size() * 13 + 4);
                buffer.setColor(255, 143, 160);
                buffer.fillRect(30, 270 - slideOffset - (midp2Supported ? 20 : 0), 180, 8 + textLines.size() * 13);
                drawTextPage(275 - slideOffset - (midp2Supported ? 20 : 0), textLines, 3, 2);
            }
            buffer.setClip(0, 0, 240, 320);
            buffer.drawImage(arrows[3], 3 - tick % 2, 160, 6);
            buffer.drawImage(arrows[2], 237 + tick % 2, 160, 10);
        }
        drawBabyHead();
        buffer.setClip(217, 298, 20, 20);
        buffer.drawImage(bottomIcon, 197, 298, 20);
    }

    // Ending rendering (61 = ending story, 62 = difficulty stars)
    private void drawEnding() {
        buffer.setColor(171, 218, 223);
        buffer.fillRect(0, 0, 240, 320);
        buffer.setColor(0, 89, 132);
        // The ending backdrop sits under an 18-pixel band, and the text starts 35 pixels below it.
        buffer.fillRect(0, 18, 240, endingBg.getHeight() + 4);
        buffer.drawImage(endingBg, 0, 20, 20);
        if (screenId == 61) {
            if (stage == 0) {
                buffer.drawImage(endingSad, 240, 25 + endingBg.getHeight(), 40);
                drawTextPage(35 + endingBg.getHeight(), textLines, 5, 2);
            } else if (stage == 1) {
                buffer.drawImage(endingHappy, 240, 25 + endingBg.getHeight(), 40);
                drawTextPage(35 + endingBg.getHeight(), textLines, 5, 2);
            }
            // Every 36 ticks the ending text turns to its next page, and back to the first after
            // the last.
            if (tick % 36 == 0) {
                if (listPage < pageCount) {
                    listPage++;
                } else {
                    listPage = 0;
                }
            }
        } else {
            // Each of the five slots first gets the star strip's second frame, then reached levels
            // are covered by its first frame. At difficulty 3 slots 0 and 1 are covered, slot 2
            // blinks until tick 60 and then stays covered, and slots 3 and 4 keep the second
            // frame.
            for (int i = 0; i < 5; i++) {
                buffer.setClip(45 + i * 32, 248, 22, 22);
                buffer.drawImage(star, 45 + i * 32 - 22, 248, 20);
                if (i == difficulty - 1 && (tick >= 60 || tick % 7 < 5)) {
                    buffer.setClip(45 + i * 32, 248, 22, 22);
                    buffer.drawImage(star, 45 + i * 32, 248, 20);
                }
                if (difficulty > 1 && i < difficulty - 1) {
                    buffer.setClip(45 + i * 32, 248, 22, 22);
                    buffer.drawImage(star, 45 + i * 32, 248, 20);
                }
            }
            buffer.setClip(0, 0, 240, 320);
        }
        buffer.setClip(217, 298, 20, 20);
        buffer.drawImage(bottomIcon, 197, 298, 20);
    }

    // Settings rendering
    private void drawSettings() {
        buffer.setClip(0, 0, 240, 320);
        drawBackground();
        drawTitleBox(strings[16]);
        TextRenderer.draw(strings[26] + " " + strings[112] + " : ", 50, 120 - slideOffset, 2, 0);
        for (int i = 0; i < 4; i++) {
            buffer.setColor(255, 255, 255);
            buffer.drawRect(60 + i * 15, 155 - i * 5 - slideOffset, 10, 10 + i * 5);
            buffer.setColor(80, 70 + i * 50, 100 + i * 50);
            // Four bars of growing height; bars below volume are filled, so volume 2 fills the
            // first two.
            if (i < volume) {
                buffer.fillRect(61 + i * 15, 156 - i * 5 - slideOffset, 9, 9 + i * 5);
            }
        }
        buffer.setClip(0, 0, 240, 320);
        if (midp2Supported) {
            TextRenderer.draw(strings[120] + " : ", 50, 180 - slideOffset, 2, 0);
            TextRenderer.draw(vibrationOn ? strings[27] : strings[28], 50 + TextRenderer.width(strings[120] + " : ", 2), 180 - slideOffset, 3, 0);
        }
        // The cursor arrow sits beside the volume row or the vibration row.
        buffer.drawImage(arrows[2], 40 - tick % 2, (optionRow == 0 ? 122 : 182) - slideOffset, 20);
        buffer.drawImage(borders[0], 120, 0, 17);
        drawBabyHead();
        if (slideOffset == 0 && showSettingsText) {
            drawFrame();
            drawTextPage(120, textLines, 8, 2);
        }
        buffer.setClip(217, 298, 20, 20);
        buffer.drawImage(bottomIcon, 197, 298, 20);
    }

    // Loading screen
    private void drawLoading() {
        drawBackground();
        String loadingText = strings[34];
        TextRenderer.draw(screenId == 32 ? strings[35] : strings[36], 120, 155, 3, 1);
        // The last three characters of the loading text appear one by one, one every 3 ticks,
        // repeating every 12.
        TextRenderer.draw(loadingText.substring(0, loadingText.length() - 3 + tick % 12 / 3), 120 - TextRenderer.width(loadingText, 2) / 2, 170, 2, 0);
        if (screenId != 32) {
            // The crawling baby moves right with the bar and changes frame every 5 ticks; screen
            // 32 shows text only.
            buffer.setClip(70 + loadProgress, 232, 39, 38);
            buffer.drawImage(babyCrawl, 70 + loadProgress - (tick % 10 < 5 ? 39 : 0), 270, 36);
            buffer.setClip(0, 0, 240, 320);
            buffer.setColor(176, 23, 47);
            buffer.fillArc(64, 270, 8, 9, 90, 180);
            buffer.fillArc(168, 270, 8, 9, 90, -180);
            buffer.fillRect(68, 270, 104, 9);
            buffer.setColor(255, 255, 255);
            buffer.fillArc(66, 271, 6, 7, 90, 180);
            buffer.fillArc(168, 271, 6, 7, 90, -180);
            buffer.fillRect(69, 271, 102, 7);
            buffer.setColor(241, 83, 107);
            buffer.fillRect(70, 272, loadProgress, 5);
            buffer.setColor(255, 143, 160);
            buffer.fillRect(70, 275, loadProgress, 2);
        }
    }

    // Exit confirmation rendering
    private void drawExitPrompt() {
        drawBackground();
        // Stage 0 is the question; stage 1 shows the closing lines while the timer waits 2 seconds
        // and exits.
        if (stage == 0) {
            buffer.setClip(0, 0, 240, 320);
            drawTextPage(160 - slideOffset, textLines, 6, 2);
            buffer.setClip(3, 298, 20, 20);
            buffer.drawImage(bottomIcon, -57, 298, 20);
            buffer.setClip(217, 298, 20, 20);
            buffer.drawImage(bottomIcon, 137, 298, 20);
            buffer.setClip(0, 0, 240, 320);
            buffer.drawImage(borders[0], 120, 0, 17);
            buffer.drawImage(title, 120, 24 - slideOffset, 17);
            drawBabyHead();
            return;
        }
        buffer.drawImage(title, 120, 24, 17);
        TextRenderer.draw(strings[29], 120, 160, 2, 1);
        TextRenderer.draw(strings[30], 120, 175, 3, 1);
    }

    // Background and frame drawing
    private void drawBackground() {
        buffer.setClip(0, 0, 240, 320);
        buffer.drawImage(background, 0, 0, 20);
        buffer.drawImage(borders[0], 120, 0, 17);
        buffer.drawImage(borders[1], 120, 320, 33);
        buffer.drawImage(borders[2], 0, 24, 20);
        buffer.drawImage(borders[3], 240, 24, 24);
        buffer.setClip(11, 0, 218, 285);
        // The shine sweeps across for 5 ticks of every 40, in steps of 80 pixels.
        if (tick % 40 < 5) {
            buffer.drawImage(shine, (screenId == 90 && gameMode == 1 ? animTick : tick) % 20 * 80 - 30, 24, 20);
        }
        buffer.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the title centred in nested coloured rectangles sized from its width at text style 3,
     * sliding with slideOffset.
     */
    private static void drawTitleBox(String title) {
        buffer.setColor(176, 23, 47);
        buffer.fillRect((240 - TextRenderer.width(title, 3)) / 2 - 11, 40 - slideOffset, TextRenderer.width(title, 3) + 22, TextRenderer.lineHeight + 17);
        buffer.setColor(241, 83, 107);
        buffer.fillRect((240 - TextRenderer.width(title, 3)) / 2 - 10, 41 - slideOffset, TextRenderer.width(title, 3) + 20, TextRenderer.lineHeight + 15);
        buffer.setColor(176, 23, 47);
        buffer.fillRect((240 - TextRenderer.width(title, 3)) / 2 - 8, 43 - slideOffset, TextRenderer.width(title, 3) + 16, TextRenderer.lineHeight + 12);
        buffer.setColor(255, 143, 160);
        buffer.fillRect((240 - TextRenderer.width(title, 3)) / 2 - 7, 44 - slideOffset, TextRenderer.width(title, 3) + 14, TextRenderer.lineHeight + 8);
        buffer.fillRect((240 - TextRenderer.width(title, 3)) / 2 - 7, 44 - slideOffset + TextRenderer.lineHeight + 9, TextRenderer.width(title, 3) + 14, 1);
        buffer.setColor(255, 215, 211);
        buffer.fillRect((240 - TextRenderer.width(title, 3)) / 2 - 5, 45 - slideOffset, TextRenderer.width(title, 3) + 10, TextRenderer.lineHeight + 6);
        buffer.drawImage(titleFrame, 120, 41 - slideOffset, 33);
        TextRenderer.draw(title, 120, 48 - slideOffset, 3, 1);
    }

    /**
     * Large fixed framed box drawn behind intro, notice and explanation texts.
     */
    private static void drawFrame() {
        buffer.setColor(176, 23, 47);
        buffer.fillRect(15, 40, 210, 240);
        buffer.setColor(241, 83, 107);
        buffer.fillRect(16, 41, 208, 238);
        buffer.setColor(176, 23, 47);
        buffer.fillRect(18, 43, 204, 235);
        buffer.setColor(255, 143, 160);
        buffer.fillRect(19, 44, 202, 232);
        buffer.fillRect(19, 277, 202, 1);
        buffer.setColor(255, 215, 211);
        buffer.fillRect(21, 45, 198, 230);
        buffer.drawImage(titleFrame, 120, 41, 33);
    }

    // Baby head peeking in during screen transitions
    private static void drawBabyHead() {
        if (slidingOut || slidingIn) {
            buffer.setClip(0, 0, 240, 285);
            // The head rises as the slide goes on by (slideOffset / 64 + 1) steps of (height − 5)
            // / 5; a 55-pixel head rises 10 pixels at offset 0 and 60 at 320. The eyes show on
            // every third tick.
            buffer.drawImage(babyHead, 120, 285 - (slideOffset / 64 + 1) * ((babyHead.getHeight() - 5) / 5), 17);
            if (tick % 3 == 0) {
                buffer.drawImage(babyEyes, 121, 285 - (slideOffset / 64 + 1) * ((babyHead.getHeight() - 5) / 5) + 33, 17);
            }
            buffer.setClip(0, 0, 240, 320);
        }
    }

    // Reads a text resource into lines, decoding \\uXXXX escapes
    public static String[] readLines(String tableName) {
        InputStream is = tableName.getClass().getResourceAsStream(tableName);
        // count is 1 plus one per newline and sizes the result; a file ending in a newline, an
        // empty file or a missing resource leaves the last entry null.
        int count = 1;
        StringBuffer sb = new StringBuffer();
        try {
            if (is != null) {
                int temp;
                while ((temp = is.read()) != -1) {
                    // Carriage returns are dropped, so both line-ending styles split the same way.
                    if (temp != '\r') {
                        sb.append((char) temp);
                    }
                    if (temp == '\n') {
                        count++;
                    }
                }
                is.close();
            }
        } catch (IOException io) {
            System.out.println("Error " + io);
        }
        String content[] = new String[count];
        int total = 0, totalsb = sb.length();
        int index = 0;
        StringBuffer tempsb = new StringBuffer();
        while (total < totalsb) {
            if (sb.charAt(total) == '\n') {
                content[index++] = tempsb.toString();
                tempsb = new StringBuffer();
            } else if (total == totalsb - 1) {
                // The last character closes the final line even without a newline; this check
                // comes before the escape check, so an escape cannot begin on the last character.
                tempsb.append(sb.charAt(total));
                content[index++] = tempsb.toString();
                tempsb = new StringBuffer();
            } else if (sb.charAt(total) == '\\' && sb.charAt(total + 1) == 'u') {
                // Escape: the next four characters are parsed as hexadecimal and the index skips
                // past them.
                StringBuffer sbu = new StringBuffer();
                char[] unicodechar = { sb.charAt(total + 2), sb.charAt(total + 3), sb.charAt(total + 4),
                    sb.charAt(total + 5) };
                sbu.append(unicodechar);
                char unicode = (char) Integer.parseInt(sbu.toString(), 16);
                total += 5;
                tempsb.append(unicode);
            } else {
                tempsb.append(sb.charAt(total));
            }
            total++;
        }
        return content;
    }

    // Splits text into lines no wider than maxsize pixels
    public static Vector wrapText(String source, int maxsize, int type) {
        // Word-wraps by pixel width measured with TextRenderer at style type. Newlines count as
        // spaces and never force a break, null or empty input gives one line holding a space, and
        // words wider than maxsize are chopped by characters.
        Vector linesofText = new Vector();
        String spliced = "";
        String wordBuilder = "";
        String lineSplitter = "";
        int seperator = 0;
        if (source == null || source.equals("")) {
            linesofText.addElement(" ");
        } else {
            for (int alpha = 0; alpha < source.length(); alpha++) {
                // Before the first space or newline (seperator 0), characters go straight into the
                // current line, which is pushed and restarted once it has grown past maxsize.
                if (source.charAt(alpha) != ' ' && source.charAt(alpha) != '\n' && seperator == 0) {
                    if (TextRenderer.width(spliced, type) > maxsize) {
                        linesofText.addElement(spliced);
                        spliced = source.charAt(alpha) + "";
                    } else {
                        spliced += source.charAt(alpha);
                    }
                } else if (seperator == 1 && source.charAt(alpha) != ' ' && source.charAt(alpha) != '\n') {
                    // After the first separator, characters build the next word in wordBuilder.
                    wordBuilder += source.charAt(alpha);
                }
                if (seperator == 1) {
                    // At each separator or the last character the word is placed: on the current
                    // line after a space if it fits, otherwise on a new line. For instance words
                    // that fit build "one", then "one two", then "one two three".
                    if (source.charAt(alpha) == ' ' || source.charAt(alpha) == '\n' || alpha == source.length() - 1) {
                        if (TextRenderer.width(spliced + ' ' + wordBuilder, type) > maxsize) {
                            linesofText.addElement(spliced);
                            spliced = wordBuilder;
                            wordBuilder = "";
                            // A word too wide for a line by itself is cut into pieces, each as
                            // long as fits.
                            while (TextRenderer.width(spliced, type) > maxsize) {
                                for (int alpha2 = 0; alpha2 < spliced.length(); alpha2++) {
                                    lineSplitter += spliced.charAt(alpha2);
                                    if (TextRenderer.width(lineSplitter, type) > maxsize) {
                                        linesofText.addElement(lineSplitter.substring(0, alpha2));
                                        lineSplitter = "";
                                        spliced = spliced.substring(alpha2, spliced.length());
                                        break;
                                    }
                                }
                            }
                        } else {
                            spliced += ' ' + wordBuilder;
                            wordBuilder = "";
                        }
                    }
                }
                if (seperator == 0) {
                    if (source.charAt(alpha) == ' ' || source.charAt(alpha) == '\n') {
                        seperator = 1;
                    }
                }
            }
            // After the loop the last pending word is placed the same way.
            if (TextRenderer.width(spliced + ' ' + wordBuilder, type) > maxsize) {
                linesofText.addElement(spliced);
                spliced = wordBuilder;
                wordBuilder = "";
            }
            if (wordBuilder != "") {
                spliced += ' ' + wordBuilder;
            }
            if (spliced == "") {
                return linesofText;
            }
            while (TextRenderer.width(spliced, type) > maxsize) {
                for (int alpha = 0; alpha < spliced.length(); alpha++) {
                    lineSplitter += spliced.charAt(alpha);
                    if (TextRenderer.width(lineSplitter, type) > maxsize) {
                        linesofText.addElement(lineSplitter.substring(0, alpha));
                        lineSplitter = "";
                        spliced = spliced.substring(alpha, spliced.length());
                        break;
                    }
                }
            }
            // A trailing space in the source is kept on the last line.
            if (source.charAt(source.length() - 1) == ' ') {
                spliced += ' ';
            }
            linesofText.addElement(spliced);
        }
        return linesofText;
    }

    // Draws one page of wrapped lines, with arrows when more pages exist
    private static void drawTextPage(int y, Vector linesString, int lines, int type) {
        int lineCount = 0;
        // Lines are spaced by the text height (style 2) or the line height plus 3 pixels.
        int lineSpace = (type == 2 ? TextRenderer.textHeight : TextRenderer.lineHeight) + 3;
        pageCount = (linesString.size() - 1) / lines;
        for (int alpha = (listPage * lines); alpha < linesString.size() && alpha < (listPage + 1) * lines; alpha++) {
            TextRenderer.draw(linesString.elementAt(alpha).toString(), 120, y + (lineSpace * lineCount++), type, 1);
        }
        if (linesString.size() > lines) {
            if (listPage < pageCount) {
                buffer.drawImage(arrows[1], 120, y + (lines * lineSpace) + 3, 17);
            }
            if (listPage > 0) {
                buffer.drawImage(arrows[0], 120, y - 3, 33);
            }
        }
    }

    // Key handling for sound prompt (10), logo (11), title menu (12), continue prompt (13) and exit (20)
    private void handleMenuKey(int keyCode) {
        int inputAction = 0;
        // The soft keys have codes -6 and -7; only other keys are mapped to game actions.
        if (keyCode != -6 && keyCode != -7) {
            inputAction = getGameAction(keyCode);
        }
        if (screenId == 10) {
            // Screen 10: -6 turns sound on at volume 2 and -7 turns it off; both then load the
            // logo behind the loading screen.
            if (keyCode == -6) {
                sound.enabled = true;
                volume = 2;
                changeScreen(11);
                return;
            }
            if (keyCode == -7) {
                sound.enabled = false;
                volume = 0;
                changeScreen(11);
                return;
            }
        } else {
            int targetScreen;
            if (screenId == 13) {
                if (keyCode == -6) {
                    // Continue prompt stage 0: -6 plays on with the saved career.
                    if (stage == 0) {
                        gameMode = 1;
                        targetScreen = 90;
                    } else {
                        // Erase saved progress
                        day = 0;
                        // Erasing resets day, levels, money and stars, keeps saveData.stats[1],
                        // saves and opens screen 60.
                        for (int i = 0; i < 6; i++) {
                            savedLevels[i] = 0;
                        }
                        money = 0;
                        difficulty = 0;
                        score = saveData.stats[1];
                        saveData.saveProgress(score, rankingReply, savedLevels, day, money, difficulty);
                        targetScreen = 60;
                    }
                } else {
                    if (keyCode != -7) {
                        return;
                    }
                    // -7 at stage 0 asks for confirmation (stage 1); at stage 1 it declines and
                    // plays on; at stage 2, a finished career, it returns to the title.
                    if (stage == 0) {
                        textLines = wrapText(strings[110], 200, 2);
                        stage = 1;
                        return;
                    }
                    if (stage == 1) {
                        gameMode = 1;
                        targetScreen = 90;
                    } else {
                        targetScreen = 12;
                    }
                }
            } else if (screenId == 20) {
                // Exit prompt: -6 confirms, after which the timer ends the application 2 seconds
                // later; -7 returns to the title.
                if (keyCode == -6) {
                    stage = 1;
                    repaint();
                    return;
                }
                if (keyCode != -7) {
                    return;
                }
                targetScreen = 12;
            } else {
                // Any key during the logo starts its exit animation.
                if (screenId == 11) {
                    logoAnimDone = true;
                    return;
                }
                // Left or up and right or down move the carousel, wrapping at both ends.
                if (inputAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4 || inputAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                    menuCursor--;
                    if (menuCursor < 0) {
                        menuCursor = (byte) (titleMenu.length - 1);
                    }
                    repaint();
                    return;
                }
                if (inputAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6 || inputAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                    menuCursor++;
                    if (menuCursor > titleMenu.length - 1) {
                        menuCursor = 0;
                    }
                    repaint();
                    return;
                }
                if (inputAction != Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && keyCode != -6) {
                    return;
                }
                playSound(4, false);
                // Entry 0 starts a new game from screen 60.
                if (menuCursor == 0) {
                    isNewGame = true;
                    startTransition(60);
                    menuCursor = 0;
                    return;
                }
                if (menuCursor == 1) {
                    isNewGame = false;
                    int nextScreen;
                    // Entry 1 continues: with a started career (day above 0) the continue prompt
                    // opens, or an ending once the career is over; otherwise screen 60.
                    if (day > 0) {
                        if (difficulty != 5 && day != 59) {
                            stage = 0;
                            nextScreen = 13;
                        } else {
                            // A career with 5 stars gets the happy ending (stage 1); one that only
                            // ran out of days gets the sad one.
                            stage = (byte) (difficulty == 5 ? 1 : 0);
                            nextScreen = 61;
                        }
                    } else {
                        nextScreen = 60;
                    }
                    startTransition(nextScreen);
                    menuCursor = 0;
                    return;
                }
                // The other entries: 2 opens 80, 3 settings, 4 screen 42, 5 help, 6 the exit
                // prompt.
                targetScreen = menuCursor == 2 ? 80 : menuCursor == 3 ? 70 : menuCursor == 4 ? 42 : menuCursor == 5 ? 41 : 20;
            }
            startTransition(targetScreen);
        }
    }

    // Shop key handling
    private void handleShopKey(int keyCode) {
        // The first key only closes an open intro or the no-money notice and shows the current
        // item's text.
        if (isNewGame && showMainIntro) {
            showMainIntro = false;
            textLines = wrapText(screenTexts[6 + stage * 2 + upgradeLevels[stage]], 200, 2);
        } else if (!isNewGame && showAltIntro) {
            showAltIntro = false;
            textLines = wrapText(screenTexts[6 + stage * 2 + upgradeLevels[stage]], 200, 2);
        } else if (showPoorNotice) {
            showPoorNotice = false;
            textLines = wrapText(screenTexts[6 + stage * 2 + upgradeLevels[stage]], 200, 2);
        } else if (keyCode == -6) {
            // -6 buys the next level when affordable; an item at level 2 ignores it.
            if (upgradeLevels[stage] >= 2) {
                return;
            }
            if (money < prices[stage * 2 + upgradeLevels[stage]]) {
                showPoorNotice = true;
                textLines = wrapText(strings[115], 200, 2);
            } else {
                // Buying raises the level in the array of the current game kind and points
                // upgradeLevels at it; at the top level no text is needed, as drawShop shows the
                // fixed lines.
                money -= prices[stage * 2 + upgradeLevels[stage]];
                if (isNewGame) {
                    newGameLevels[stage]++;
                    upgradeLevels = newGameLevels;
                } else {
                    savedLevels[stage]++;
                    upgradeLevels = savedLevels;
                }
                if (upgradeLevels[stage] >= 2) {
                    return;
                }
                textLines = wrapText(screenTexts[6 + stage * 2 + upgradeLevels[stage]], 200, 2);
            }
        } else if (keyCode == -7) {
            // -7 leaves. A new game restores the saved money, as the 3000 was only for this shop,
            // and starts play.
            if (isNewGame) {
                money = saveData.money;
                gameMode = 1;
                startTransition(90);
                return;
            }
            // Career: the star check comes first, then the next day, or the ending after day 59.
            score = saveData.stats[1];
            if (updateDifficulty()) {
                if (day < 59) {
                    day++;
                }
                saveData.saveProgress(score, rankingReply, savedLevels, day, money, difficulty);
                showingScore = true;
                startTransition(62);
                return;
            }
            // The save holds the day that starts next, as the star branch above does.
            saveData.saveProgress(score, rankingReply, savedLevels, day < 59 ? day + 1 : day, money, difficulty);
            if (day < 59) {
                day++;
                startTransition(90);
                return;
            }
            stage = 0;
            startTransition(61);
        } else {
            int inputAction = 0;
            if (keyCode != -6 && keyCode != -7) {
                inputAction = getGameAction(keyCode);
            }
            if (inputAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4 || inputAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                // Left or up and right or down cycle the six items with wrap-around.
                stage = (byte) (stage > 0 ? stage - 1 : 5);
                if (upgradeLevels[stage] >= 2) {
                    return;
                }
                textLines = wrapText(screenTexts[6 + stage * 2 + upgradeLevels[stage]], 200, 2);
            } else if (inputAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6 || inputAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                stage = (byte) (stage < 5 ? stage + 1 : 0);
                if (upgradeLevels[stage] >= 2) {
                    return;
                }
                textLines = wrapText(screenTexts[6 + stage * 2 + upgradeLevels[stage]], 200, 2);
            }
        }
    }

    // Settings key handling (sound volume and vibration toggle)
    private void handleSettingsKey(int keyCode) {
        int inputAction = 0;
        if (keyCode != -6 && keyCode != -7) {
            inputAction = getGameAction(keyCode);
        }
        // The first key dismisses the explanation box.
        if (showSettingsText) {
            showSettingsText = false;
        } else if (keyCode == -7) {
            // -7 closes settings opened from the pause menu, or returns to the title from the
            // settings screen.
            if (optionsOpen) {
                optionsOpen = false;
            } else {
                startTransition(12);
            }
        } else if (inputAction != Canvas.UP && keyCode != Canvas.KEY_NUM2 && inputAction != Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
            if (optionRow == 0) {
                // Volume goes up to 4 and down to 0, playing a test sound on each change; reaching
                // 0 disables sound.
                if (inputAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                    stopSounds();
                    if (volume < 4) {
                        volume++;
                        sound.enabled = true;
                        playSound(4, false);
                    }
                } else if (inputAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                    stopSounds();
                    if (volume > 0) {
                        volume--;
                        if (volume == 0) {
                            sound.enabled = false;
                        } else {
                            playSound(4, false);
                        }
                    }
                }
            } else if (keyCode == -6 || inputAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                // Switching vibration on vibrates for one second as a preview.
                if (!vibrationOn) {
                    midlet.display.vibrate(1000);
                    vibrationOn = true;
                } else {
                    vibrationOn = false;
                }
            }
        } else if (midp2Supported) {
            // Up and down switch rows only on MIDP 2.0, since the vibration row is not drawn
            // otherwise.
            optionRow = (byte) (1 - optionRow);
        }
        repaint();
    }

    // Help screen key handling
    private void handleSelectionKey(int keyCode) {
        // -7 goes back from a section to the topic list, and from the list to the title.
        if (keyCode == -7) {
            if (stage == 0) {
                startTransition(12);
                return;
            }
            stage = 0;
            return;
        }
        if (keyCode == -6) {
            if (stage != 0) {
                return;
            }
            listPage = 0;
            // Opening a section sets stage to the topic + 1, and sections 2 to 5 load their first
            // text.
            stage = (byte) (itemCursor + 1);
            helpPage = 0;
            if (stage == 2) {
                textLines = wrapText(screenTexts[8], 200, 2);
            } else if (stage == 3) {
                textLines = wrapText(screenTexts[9], 200, 2);
            } else if (stage == 4 || stage == 5) {
                textLines = wrapText(screenTexts[20 + stage], 200, 2);
            }
        } else {
            int inputAction = 0;
            if (keyCode != -6 && keyCode != -7) {
                inputAction = getGameAction(keyCode);
            }
            // Down or right: the list cursor stops at 4, section 1 pages up to helpPage 2, paged
            // sections use listPage, and item pages wrap from 14 to 0 and load that page's text.
            if (inputAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8 || inputAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                if (stage == 0) {
                    if (itemCursor < 4) {
                        itemCursor++;
                    }
                    return;
                }
                if (stage == 1) {
                    if (helpPage < 2) {
                        helpPage++;
                    }
                    return;
                }
                if (stage != 3) {
                    if (listPage < pageCount) {
                        listPage++;
                    }
                    return;
                }
                helpPage = (byte) (helpPage < 14 ? helpPage + 1 : 0);
                // Page 14, for example, reads screenTexts[23].
                textLines = wrapText(screenTexts[9 + helpPage], 200, 2);
            } else if (inputAction == Canvas.UP || keyCode == Canvas.KEY_NUM2 || inputAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                if (stage == 0) {
                    if (itemCursor > 0) {
                        itemCursor--;
                    }
                    return;
                }
                // Up or left mirrors this: paged sections go back a page and item pages wrap from
                // 0 to 14.
                if (stage == 2 || stage == 4 || stage == 5) {
                    if (listPage > 0) {
                        listPage--;
                    }
                    return;
                }
                if (helpPage > 0) {
                    helpPage--;
                    if (stage != 3) {
                        return;
                    }
                } else {
                    if (stage != 3) {
                        return;
                    }
                    helpPage = 14;
                }
                textLines = wrapText(screenTexts[9 + helpPage], 200, 2);
            } else {
                // FIRE or key 5 opens a section like -6, but only from the list.
                if (inputAction != Canvas.FIRE && keyCode != Canvas.KEY_NUM5 || stage != 0) {
                    return;
                }
                listPage = 0;
                stage = (byte) (itemCursor + 1);
                helpPage = 0;
                if (stage == 2) {
                    textLines = wrapText(screenTexts[8], 200, 2);
                } else if (stage == 3) {
                    textLines = wrapText(screenTexts[9], 200, 2);
                } else if (stage == 4 || stage == 5) {
                    textLines = wrapText(screenTexts[20 + stage], 200, 2);
                }
            }
        }
    }

    // List screen key handling
    private void handleListKey(int keyCode) {
        // -7 returns to the title, except from an ending of a finished career, which opens the
        // continue prompt in its finished state.
        if (keyCode == -7) {
            if (screenId == 61) {
                if (difficulty != 5 && day != 59) {
                    startTransition(12);
                    return;
                }
                startTransition(13);
                return;
            }
            startTransition(12);
            return;
        }
        if (keyCode == -6) {
            if (screenId == 60) {
                // Screen 60: -6 first turns to the second text, then starts play: the tutorial
                // introduction on first play, the shop for a new game, or the play screen for a
                // career.
                if (stage == 0) {
                    stage = 1;
                    listPage = 0;
                    textLines = wrapText(isNewGame ? strings[74] : strings[75], 200, 2);
                    return;
                }
                if (firstPlay) {
                    gameMode = 0;
                    startTransition(90);
                    return;
                }
                gameMode = 1;
                if (isNewGame) {
                    startTransition(91);
                    return;
                }
                startTransition(90);
            }
        } else {
            int inputAction = 0;
            if (keyCode != -6 && keyCode != -7) {
                inputAction = getGameAction(keyCode);
            }
            // Other keys page the text, or on screen 43 change the choice.
            if (screenId != 43) {
                if (inputAction != Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
                    if ((inputAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) && listPage > 0) {
                        listPage--;
                    }
                } else if (listPage < pageCount) {
                    listPage++;
                }
            } else if (inputAction != Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
                if (inputAction != Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
                    // On MIDP 2.0 the select key sends a platform request tied to the current
                    // choice; any exception is ignored.
                    if ((inputAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) && midp2Supported) {
                        try {
                            if (stage == 0) {
                                midlet.platformRequest("http://wap.publisher.example/index-wap.php?m=game&c=shw_gamedetail&gameId=10546");
                            } else if (stage == 1) {
                                midlet.platformRequest("http://wap.publisher.example/index-wap.php?m=game&c=shw_gamedetail&gameId=10641");
                            } else if (stage == 2) {
                                midlet.platformRequest("http://wap.publisher.example/index-wap.php?m=game&c=shw_gamedetail&gameId=10543");
                            }
                        } catch (Exception e) {
                        }
                    }
                } else if (++stage > 2) {
                    // Moving right past 2 wraps to 0.
                    stage = 0;
                }
            } else if (--stage < 0) {
                // Moving left below 0 wraps to 3.
                stage = 3;
            }
            repaint();
            serviceRepaints();
        }
    }

    // Star screen key handling
    private void handleEndingKey(int keyCode) {
        // Star screen: -7 leads to the happy ending at 5 stars, otherwise to the next day.
        if (keyCode == -7) {
            int nextScreen;
            if (difficulty == 5) {
                stage = 1;
                nextScreen = 61;
            } else {
                nextScreen = 90;
            }
            startTransition(nextScreen);
        }
    }

    // Game key handling (pause menu, tutorial and number key input)
    private void handleGameKey(int keyCode) {
        // -6 acts as select on the pause layers, -7 as back, and number keys send the hero during
        // play.
        if (keyCode == -6) {
            if (subState == 0) {
                // During play -6 opens the pause menu and stops the timer's game work; on the
                // tutorial introduction page it starts the tutorial with gameMode 1 and a fresh
                // startDay.
                if (gameMode != 0) {
                    // Open the pause menu
                    menuIndex = 0;
                    subState = 1;
                    paused = true;
                    repaint();
                    serviceRepaints();
                    return;
                }
                if (!tutorialMode) {
                    // Start the tutorial
                    tutorialMode = true;
                    gameMode = 1;
                    firstPlay = false;
                    startDay();
                    repaint();
                    serviceRepaints();
                }
            } else {
                // The notice left by hideNotify is dismissed here and play resumes.
                if (subState == 2) {
                    paused = false;
                    subState = 0;
                    return;
                }
                // In the tutorial's pause, -6 skips the rest: a new game goes to the shop, a
                // career to a new play screen.
                if (tutorialMode) {
                    // Skip remaining tutorial and start the actual game
                    tutorialMode = false;
                    firstPlay = false;
                    if (isNewGame) {
                        paused = false;
                        startTransition(91);
                        return;
                    }
                    paused = false;
                    startTransition(90);
                    gameMode = 1;
                    return;
                }
                if (confirmOpen) {
                    // A confirmed restart (entry 2) restarts the day in place; a confirmed quit
                    // returns to the title.
                    if (menuIndex == 2) {
                        paused = false;
                        gameMode = 1;
                        tutorialMode = false;
                        startDay();
                    } else {
                        paused = false;
                        startTransition(12);
                    }
                    confirmOpen = false;
                    return;
                }
                // Selecting a menu entry with -6 does the same as FIRE further down.
                playSound(4, false);
                if (menuIndex != 0) {
                    if (menuIndex == 1) {
                        textLines = wrapText(strings[122], 200, 2);
                        optionRow = 0;
                        optionsOpen = true;
                        showSettingsText = true;
                        return;
                    }
                    if (menuIndex == 2) {
                        confirmOpen = true;
                        textLines = wrapText(strings[146], 200, 2);
                        return;
                    }
                    confirmOpen = true;
                    textLines = wrapText(strings[37], 200, 2);
                    return;
                }
                paused = false;
                subState = 0;
                if (!isNewGame) {
                    playSound(1, true);
                }
            }
        } else if (keyCode == -7) {
            if (subState == 0) {
                // -7 on the tutorial introduction skips the tutorial: a new game goes to the shop,
                // a career starts its day at once.
                if (gameMode == 0) {
                    tutorialMode = false;
                    firstPlay = false;
                    if (isNewGame) {
                        startTransition(91);
                        return;
                    }
                    gameMode = 1;
                    startDay();
                }
            } else if (subState == 1) {
                // -7 in the tutorial's pause resumes the tutorial.
                if (tutorialMode) {
                    paused = false;
                    subState = 0;
                    repaint();
                    serviceRepaints();
                    return;
                }
                if (confirmOpen) {
                    confirmOpen = false;
                    // The confirm text replaced textLines, so the career goal text is rebuilt
                    // while that opening message is still due.
                    if (!isNewGame && showingScore) {
                        textLines = wrapText(strings[140] + " " + levelGoals[difficulty][1] + " "
                            + strings[141] + " " + levelGoals[difficulty][0] + " "
                            + strings[142] + " " + (difficulty + 1) + " "
                            + strings[143], 200, 2);
                    }
                }
            }
        } else if (subState == 0) {
            if (tutorialMode) {
                // A number key first closes an open tutorial message.
                if (dialogTimer > 0) {
                    dialogTimer = 0;
                    return;
                }
                // The spot of the key pressed, when the current tutorial phase expects that key
                int spotDigit = 'a';
                // Each tutorial phase accepts its item's key or 5 for the baby; other keys do
                // nothing. Key 1 also turns input off until the milk-boiler branch of the timer
                // turns it back on.
                if (tick > 60 && tick < 140) {
                    if (keyCode == Canvas.KEY_NUM1) {
                        spotDigit = '0';
                        inputEnabled = false;
                    } else if (keyCode == Canvas.KEY_NUM5) {
                        spotDigit = '4';
                    }
                } else if (tick > 160 && tick < 240) {
                    if (keyCode == Canvas.KEY_NUM2) {
                        spotDigit = '1';
                    } else if (keyCode == Canvas.KEY_NUM5) {
                        spotDigit = '4';
                    }
                } else if (tick > 260 && tick < 340) {
                    if (keyCode == Canvas.KEY_NUM3) {
                        spotDigit = '2';
                    } else if (keyCode == Canvas.KEY_NUM5) {
                        spotDigit = '4';
                    }
                } else if (tick > 350 && tick < 440) {
                    if (keyCode == Canvas.KEY_NUM4) {
                        spotDigit = '3';
                    } else if (keyCode == Canvas.KEY_NUM5) {
                        spotDigit = '4';
                    }
                } else if (tick > 450 && tick < 540) {
                    if (keyCode == Canvas.KEY_NUM9) {
                        spotDigit = '8';
                    }
                } else if (tick > 560 && tick < 640) {
                    if (keyCode == Canvas.KEY_NUM7) {
                        spotDigit = '6';
                    }
                } else if (tick > 650 && tick < 740 && keyCode == Canvas.KEY_NUM6) {
                    spotDigit = '5';
                }
                // A key counts only when its spot is the next one in tutorialSpots; it is then
                // queued for the hero and costs 2 hunger.
                if (tutorialSpots != "" && spotDigit == tutorialSpots.charAt(0)) {
                    tutorialSpots = tutorialSpots.length() > 1 ? tutorialSpots.substring(1) : "";
                    spotQueue = spotQueue + (char) spotDigit;
                    hunger -= 2;
                }
            } else if ((isNewGame || tick > 47) && spotQueue.length() < 5) {
                // Keys are queued once the day runs, or at once in a new game, with at most five
                // pending; a key pressed while resting puts the hero at the sofa spot and ends the
                // rest.
                if (hero.frameIndex == 12) {
                    hero.x = spotPositions[5][0];
                    hero.y = spotPositions[5][1];
                    actionActive = false;
                }
                // Key n queues spot n − 1; key 8 queues nothing.
                if (keyCode == Canvas.KEY_NUM1) {
                    spotQueue = spotQueue + "0";
                } else if (keyCode == Canvas.KEY_NUM2) {
                    spotQueue = spotQueue + "1";
                } else if (keyCode == Canvas.KEY_NUM3) {
                    spotQueue = spotQueue + "2";
                } else if (keyCode == Canvas.KEY_NUM4) {
                    spotQueue = spotQueue + "3";
                } else if (keyCode == Canvas.KEY_NUM5) {
                    spotQueue = spotQueue + "4";
                } else if (keyCode == Canvas.KEY_NUM6) {
                    spotQueue = spotQueue + "5";
                } else if (keyCode == Canvas.KEY_NUM7) {
                    spotQueue = spotQueue + "6";
                } else if (keyCode == Canvas.KEY_NUM9) {
                    spotQueue = spotQueue + "8";
                }
            }
        } else if (subState == 1) {
            int action = 0;
            if (keyCode != -6 && keyCode != -7) {
                action = getGameAction(keyCode);
            }
            // Pause-menu navigation wraps at both ends, and a career steps over entry 2 in both
            // directions.
            if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                if (menuIndex < menuOptions.length - 1) {
                    menuIndex++;
                    if (!isNewGame && menuIndex == 2) {
                        menuIndex = 3;
                    }
                } else {
                    menuIndex = 0;
                }
                repaint();
                serviceRepaints();
                return;
            }
            if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                if (menuIndex > 0) {
                    menuIndex--;
                    if (!isNewGame && menuIndex == 2) {
                        menuIndex = 1;
                    }
                } else {
                    menuIndex = (byte) (menuOptions.length - 1);
                }
                repaint();
                serviceRepaints();
                return;
            }
            if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                playSound(4, false);
                if (menuIndex != 0) {
                    if (menuIndex == 1) {
                        textLines = wrapText(strings[122], 200, 2);
                        optionRow = 0;
                        optionsOpen = true;
                        showSettingsText = true;
                        return;
                    }
                    if (menuIndex == 2) {
                        confirmOpen = true;
                        textLines = wrapText(strings[146], 200, 2);
                        return;
                    }
                    confirmOpen = true;
                    textLines = wrapText(strings[37], 200, 2);
                    return;
                }
                paused = false;
                subState = 0;
                if (!isNewGame) {
                    playSound(1, true);
                }
            }
        } else if (!gameOver && subState == 0 && tick >= 60) {
            if (keyCode != -6 && keyCode != -7) {
                getGameAction(keyCode);
            }
        }
    }

    private void handleGameKeyReleased(int keyCode) {
        if (keyCode != -6 && keyCode != -7) {
            getGameAction(keyCode);
        }
    }
}
