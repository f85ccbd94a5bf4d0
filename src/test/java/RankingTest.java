/*
 * Runs the stats entry's ranking flow against a local HTTP server started from
 * stubs/RankingServer.java; the game learns the server's address from the ranking-url property of
 * a temporary JAD. Test a joins the ranking through the game's text-entry form and checks the
 * stored id and reply; test b stops the server and checks the blank-id and network-error paths.
 * The form's commands are fired through the emulator's display access, and the form is filled by
 * setting its TextFields directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The stats entry against the ranking stand-in (stubs/RankingServer.java) on a free localhost port. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RankingTest {
    static Process server;

    @BeforeClass
    public static void start() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed again so the
        // server can bind that port.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The java launcher runs the single source file directly; inheritIO shows the server's
        // output alongside the test's.
        server = new ProcessBuilder("java", "stubs/RankingServer.java", "" + port).inheritIO().start();
        int serverPort = port;
        // The server counts as up once a plain TCP connect succeeds.
        Midlet.waitFor("the ranking stand-in", () -> {
            try (Socket socket = new Socket("localhost", serverPort)) {
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        });
        File jad = File.createTempFile("ranking", ".jad");
        jad.deleteOnExit();
        // SaveData appends paths such as /top?... or /submit?... to this ranking-url.
        Files.writeString(jad.toPath(), "MIDlet-1: Test, , MainMidlet\nMIDlet-Name: Test\nMIDlet-Vendor: Test\n"
                + "MIDlet-Version: 1.0\nemail: help@localhost\nranking-url: http://localhost:" + port + "/ranking\n");
        // The extra arguments go before the MIDlet's class name, as start expects.
        Midlet.startToTitle("--propertiesjad", jad.getPath());
    }

    @AfterClass
    public static void stop() {
        server.destroy();
    }

    static void stats() throws Exception {
        Midlet.choose(2);
        // the form hides the canvas, which pauses it before its slide-in ends
        Midlet.waitFor("the stats or the form", () -> (Integer) Midlet.get("screenId") == 50
                && (current() != Midlet.engine || !(Boolean) Midlet.get("slidingIn")));
    }

    static Displayable current() {
        return Display.getDisplay((MIDlet) Midlet.midlet).getCurrent();
    }

    /**
     * Fires the named Command field of the MIDlet on the form, as if the user had picked it.
     */
    static void command(String name) throws Exception {
        Displayable form = (Displayable) Midlet.get(Midlet.midlet, "form");
        MIDletBridge.getMIDletAccess((MIDlet) Midlet.midlet).getDisplayAccess()
                .commandAction((Command) Midlet.get(Midlet.midlet, name), form);
    }

    static void type(String id, String name) {
        ((TextField) Midlet.get(Midlet.midlet, "inputField")).setString(id);
        ((TextField) Midlet.get(Midlet.midlet, "secondInputField")).setString(name);
    }

    /** Unknown player: the reason and the form; the form's entry is answered on the info screen; then the ranking. */
    @Test
    public void a_joinsTheRanking() throws Exception {
        stats();
        // No stored id yet, so the entry shows the reason and puts the form on the display.
        assertEquals(true, Midlet.get("enteringEmail"));
        assertEquals("Unknown player. Enter your id to join the ranking.", Midlet.get("noticeText"));
        assertSame(Midlet.get(Midlet.midlet, "form"), current());

        type("p1", "Ann");
        // A reply whose first field is true makes sendInput store the id; the notice reports the
        // best score that was sent.
        command("okCommand");
        Midlet.waitScreen(81);
        assertSame(Midlet.engine, current());
        assertEquals("Saved. Ann has a best score of 0.", Midlet.get("noticeText"));
        assertEquals(false, Midlet.get("enteringEmail"));
        Object save = Midlet.get("saveData");
        assertEquals("p1", ((String[]) Midlet.get(save, "params"))[1]);
        Midlet.keys(Midlet.FIRE);
        Midlet.waitScreen(12);

        // With an id now known the canvas stays current, and the reply rows read back from the
        // record store are the status line followed by name|score lines.
        stats();
        assertEquals(false, Midlet.get("enteringEmail"));
        assertSame(Midlet.engine, current());
        String[][] rows = (String[][]) Midlet.get(Midlet.newSave(), "rankingReply");
        assertArrayEquals(new String[][] {{"true", "Rank 1"}, {"Ann", "0"}}, rows);
        Midlet.keys(Midlet.RIGHT_SOFT);
        Midlet.waitScreen(12);
    }

    /** A blank id sends nothing; with the server down the notice is the network error; Back shows the contact view. */
    @Test
    public void b_errors() throws Exception {
        // Waiting for the process to exit makes sure the port refuses connections before the
        // request.
        server.destroy();
        server.waitFor();
        stats();
        assertEquals(true, Midlet.get("enteringEmail"));
        // Entry 40 of the game's strings is the notice shown when the network request fails.
        assertEquals(((String[]) Midlet.get("strings"))[40], Midlet.get("noticeText"));
        assertSame(Midlet.get(Midlet.midlet, "form"), current());

        // An id of only spaces is refused: after 300 ms the form is still current and the screen
        // is unchanged.
        type("  ", "Bob");
        command("okCommand");
        Thread.sleep(300);
        assertEquals(50, Midlet.get("screenId"));
        assertSame(Midlet.get(Midlet.midlet, "form"), current());

        // Back returns to the canvas with enteringEmail still set; FIRE then clears it.
        command("backCommand");
        Midlet.waitFor("the canvas back", () -> current() == Midlet.engine);
        Midlet.waitScreen(50);
        assertEquals(true, Midlet.get("enteringEmail"));
        Midlet.keys(Midlet.FIRE);
        assertEquals(false, Midlet.get("enteringEmail"));
        Midlet.keys(Midlet.RIGHT_SOFT);
        Midlet.waitScreen(12);
    }
}
