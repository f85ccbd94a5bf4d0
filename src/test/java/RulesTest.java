import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, called in the running MIDlet while its loop is paused. */
public class RulesTest {
    static Class<?> canvas;

    @BeforeClass
    public static void start() throws Exception {
        Midlet.start();
        Midlet.waitScreen(10);
        // The loop is paused so it cannot change the fields these tests set between calls.
        // resume() unpauses it after the last test.
        Midlet.set("paused", true);
        canvas = Midlet.gameClass("GameCanvas");
    }

    @AfterClass
    public static void resume() {
        Midlet.set("paused", false);
    }

    static int width(String text, int type) throws Exception {
        return (Integer) Midlet.call(Midlet.gameClass("TextRenderer"), "width", text, type);
    }

    @SuppressWarnings("unchecked")
    static Vector<String> wrap(String text) throws Exception {
        // Wraps to a width of 100 in font 2, the same limit wrapText() checks each line against.
        return (Vector<String>) Midlet.call(canvas, "wrapText", text, 100, 2);
    }

    /** Difficulty rises to the highest goal met, is never lowered, and reports only a rise. */
    @Test
    public void updateDifficulty() throws Exception {
        Midlet.set("savedLevels", new int[] {2, 2, 2, 0, 0, 0});
        Midlet.set("money", 1600);
        Midlet.set("difficulty", 0);
        assertEquals(true, Midlet.call(Midlet.engine, "updateDifficulty"));
        assertEquals(3, Midlet.get("difficulty"));
        // The same state again is no rise, so the call reports false.
        assertEquals(false, Midlet.call(Midlet.engine, "updateDifficulty"));
        // Less money leaves the difficulty at 3; it is never lowered.
        Midlet.set("money", 900);
        assertEquals(false, Midlet.call(Midlet.engine, "updateDifficulty"));
        assertEquals(3, Midlet.get("difficulty"));
        Midlet.set("savedLevels", new int[] {2, 2, 2, 2, 2, 1});
        Midlet.set("money", 2999);
        assertEquals(true, Midlet.call(Midlet.engine, "updateDifficulty"));
        assertEquals(4, Midlet.get("difficulty"));
    }

    /** Lines break between words within the width; a word wider than a line is split; empty text is one blank line. */
    @Test
    public void wrapText() throws Exception {
        Vector<String> lines = wrap("FEED THE BABY AND PLAY WITH HER");
        assertEquals("FEED THE BABY AND PLAY WITH HER", String.join(" ", lines));
        assertTrue(lines.size() > 1);
        for (String line : lines) {
            assertTrue(line, width(line, 2) <= 100);
            assertTrue(line, !line.startsWith(" ") && !line.endsWith(" "));
        }
        lines = wrap("GO ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        // Spaces are removed before comparing, since a split word has no space between its pieces.
        assertEquals("GOABCDEFGHIJKLMNOPQRSTUVWXYZ", String.join("", lines).replace(" ", ""));
        for (String line : lines) {
            assertTrue(line, width(line, 2) <= 100);
        }
        assertEquals(1, wrap("").size());
        assertEquals(" ", wrap("").get(0));
        // Null text gives the same single blank line as empty text.
        assertEquals(" ", wrap(null).get(0));
    }

    /** Records the clip of each glyph drawn. */
    static final class Clips extends Graphics {
        final List<Integer> xs = new ArrayList<>();
        final List<Integer> ys = new ArrayList<>();

        /**
         * Only the clip position is kept. Each glyph sets one clip before drawing.
         */
        @Override
        public void setClip(int x, int y, int width, int height) {
            xs.add(x);
            ys.add(y);
        }

        /**
         * Drawing does nothing, so only the clips are recorded.
         */
        @Override
        public void drawImage(Image image, int x, int y, int anchor) {
        }
    }

    /** Calls a static drawing method with the canvas's buffer swapped for a recorder. */
    static Clips record(Class<?> type, String method, Object... args) throws Exception {
        // The real buffer is put back in finally, so a throwing draw cannot leave the recorder in
        // place for later tests or for the game.
        Object buffer = Midlet.get(canvas, "buffer");
        Clips clips = new Clips();
        Midlet.set(canvas, "buffer", clips);
        try {
            Midlet.call(type, method, args);
        } finally {
            Midlet.set(canvas, "buffer", buffer);
        }
        return clips;
    }

    static List<Integer> drawn(String text, int x, int type, int align) throws Exception {
        Clips clips = record(Midlet.gameClass("TextRenderer"), "draw", text, x, 10, type, align);
        // The last clip set is dropped because it belongs to no glyph. "ab" then gives exactly one
        // x per letter.
        return clips.xs.subList(0, clips.xs.size() - 1);
    }

    /** Widths per font and character, lower case as upper; left, centred and right alignment. */
    @Test
    public void textRenderer() throws Exception {
        // "i m." in font 2 is 27 wide, summed from its four characters.
        assertEquals(4 + 9 + 10 + 4, width("i m.", 2));
        assertEquals(width("WAIT", 2), width("wait", 2));
        assertEquals(10 + 9 + 6 + 8, width("WAIT", 3));
        assertEquals(List.of(100, 109), drawn("ab", 100, 2, 0));
        // "ab" is 9 + 10 = 19 wide. Centred on 100 it starts at 100 - 19/2 = 91.
        assertEquals(List.of(91, 100), drawn("ab", 100, 2, 1));
        // Right-aligned, it ends at 100, so it starts at 100 - 19 = 81.
        assertEquals(List.of(81, 90), drawn("ab", 100, 2, 2));
        // a glyph starting past the screen's right edge is skipped
        assertEquals(List.of(230), drawn("MA", 230, 3, 0));
    }

    /** A word longer than a line is cut after its '@', then at the line's length when the rest holds neither '@' nor space. */
    @Test(timeout = 10000)
    public void drawWrappedText() throws Exception {
        // The address is 33 characters. "babycare@" gives 9, the next 18 characters fill a line,
        // and "il.com" leaves 6. The timeout fails the test rather than hanging if cutting stops
        // advancing.
        List<Integer> ys = record(canvas, "drawWrappedText", "babycare@support.example-mail.com", 120, 100, 2, 1, 20, 18).ys;
        // each glyph sets its clip at its line's y, the lines 20 apart
        assertEquals(List.of(9, 18, 6, 0), List.of(Collections.frequency(ys, 100), Collections.frequency(ys, 120),
                Collections.frequency(ys, 140), Collections.frequency(ys, 160)));
    }

    /** The image has the frame's size (turned for odd orientations), its pixels in order, index 0 clear. */
    @Test
    public void decodeFrame() throws Exception {
        byte[] palette = new byte[12];
        for (int i = 0; i < 4; i++) {
            // Only the red bytes are set: 0, 60, 120 and 180, which are 0x00, 0x3C, 0x78 and 0xB4.
            palette[i * 3] = (byte) (i * 60);
        }
        // two frames of 3x2; the second holds indices 1 2 3 / 0 1 2
        byte[] sheet = {0, 0, 0, 0, 0, 0, 1, 2, 3, 0, 1, 2};
        Class<?> decoder = Midlet.gameClass("ImageDecoder");
        Image plain = (Image) Midlet.call(decoder, "decodeFrame", 3, 2, 4, sheet, palette, 0, 0, 1, 0);
        assertEquals(3, plain.getWidth());
        assertEquals(2, plain.getHeight());
        int[] argb = new int[6];
        plain.getRGB(argb, 0, 3, 0, 0, 3, 2);
        // Index 0 is clear, so the fourth pixel (index 0) compares as 0 after fixAlpha.
        assertArrayEquals(new int[] {0xFF3C0000, 0xFF780000, 0xFFB40000, 0, 0xFF3C0000, 0xFF780000}, fixAlpha(argb));

        Image turned = (Image) Midlet.call(decoder, "decodeFrame", 3, 2, 4, sheet, palette, -1, 1, 1, 0);
        assertEquals(2, turned.getWidth());
        assertEquals(3, turned.getHeight());
        turned.getRGB(argb, 0, 2, 0, 0, 2, 3);
        // a quarter turn clockwise, with index 0 opaque when no index is transparent
        assertArrayEquals(new int[] {0xFF000000, 0xFF3C0000, 0xFF3C0000, 0xFF780000, 0xFF780000, 0xFFB40000}, argb);
    }

    /**
     * Zeroes every pixel with alpha 0, so the colour bits of a clear pixel do not affect the
     * comparison.
     */
    static int[] fixAlpha(int[] argb) {
        for (int i = 0; i < argb.length; i++) {
            if ((argb[i] >>> 24) == 0) {
                argb[i] = 0;
            }
        }
        return argb;
    }

    /** Sprites come out in ascending depth, whatever order they were added in. */
    @Test
    public void addSorted() throws Exception {
        Object list = Midlet.gameClass("SpriteList").getConstructor().newInstance();
        Class<?> sprite = Midlet.gameClass("Sprite");
        // The depths are out of order and include a duplicate 3.
        int[] depths = {5, 1, 9, 3, 0, 7, 3, 12};
        for (int depth : depths) {
            Object s = sprite.getConstructor().newInstance();
            Midlet.set(s, "depth", depth);
            Midlet.call(list, "addSorted", s);
        }
        int[] order = new int[depths.length];
        for (int i = 0; i < depths.length; i++) {
            // The list is read as a Vector, in the order addSorted left it.
            order[i] = (Integer) Midlet.get(((Vector<?>) list).get(i), "depth");
        }
        assertArrayEquals(new int[] {0, 1, 3, 3, 5, 7, 9, 12}, order);
    }

    /**
     * From spot 4 to spot 0 the hero walks across first, then up, and acts on arrival; from spot 6
     * to spot 1 he goes up first.
     */
    @Test
    public void heroWalk() throws Exception {
        Class<?> heroClass = Midlet.gameClass("Hero");
        Midlet.call(heroClass, "loadImages");
        Object hero = heroClass.getConstructor(int.class, int.class, int.class, int.class, int.class)
                .newInstance(100, 100, 240, 320, 13);
        Midlet.set("activity", 4);
        Midlet.set("heroSpeed", 6);
        Midlet.set("hunger", 50);
        Midlet.set("selectedItem", -1);
        Midlet.set("actionActive", false);
        Midlet.set("spotQueue", "0");
        List<int[]> path = new ArrayList<>();
        // At most 40 updates, so a hero that never arrives fails the test instead of looping
        // forever.
        for (int i = 0; i < 40 && (Integer) Midlet.get("activity") != 0; i++) {
            Midlet.call(hero, "update");
            path.add(new int[] {(Integer) Midlet.get(hero, "x"), (Integer) Midlet.get(hero, "y")});
        }
        assertEquals(0, Midlet.get("activity"));
        // the column is reached (the last step snapping onto it) before the hero goes up
        int turn = 0;
        // The first steps keep y at 100 while the hero walks across to column 30.
        while (path.get(turn)[1] == 100) {
            turn++;
        }
        for (int i = turn; i < path.size(); i++) {
            assertEquals(30, path.get(i)[0]);
        }
        assertArrayEquals(new int[] {30, 40}, path.get(path.size() - 1));
        // Arrival sets the activity to 0, but the action starts only on the next update, which
        // also empties the queue.
        assertEquals(false, Midlet.get("actionActive"));
        Midlet.call(hero, "update");
        assertEquals(true, Midlet.get("actionActive"));
        assertEquals("", Midlet.get("spotQueue"));

        Midlet.call(hero, "setPosition", 30, 180);
        Midlet.set("activity", 6);
        Midlet.set("actionActive", false);
        Midlet.set("spotQueue", "1");
        int lastY = 180;
        for (int i = 0; i < 40 && (Integer) Midlet.get("activity") != 1; i++) {
            Midlet.call(hero, "update");
            int x = (Integer) Midlet.get(hero, "x");
            int y = (Integer) Midlet.get(hero, "y");
            // Every step is on column 30 or row 40, so the hero goes up before he goes across.
            assertTrue(x == 30 || y == 40);
            // y never rises on the way from 180 to 40.
            assertTrue(y <= lastY);
            lastY = y;
        }
        assertArrayEquals(new int[] {100, 40}, new int[] {(Integer) Midlet.get(hero, "x"), (Integer) Midlet.get(hero, "y")});
    }
}
