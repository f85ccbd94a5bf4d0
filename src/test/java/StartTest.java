import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    /** Splash, sound prompt (10), logo (11), title menu (12), by the keys a player presses. */
    @Test
    public void reachesTheTitleMenu() throws Exception {
        Midlet.startToTitle();
        assertEquals(12, Midlet.get("screenId"));
        // Sound is still enabled once the title menu appears after the prompt.
        assertEquals(Boolean.TRUE, Midlet.get(Midlet.get("sound"), "enabled"));
        assertEquals("Endless game", ((String[]) Midlet.get("titleMenu"))[0]);
    }
}
