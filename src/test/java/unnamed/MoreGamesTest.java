/*
 * Checks menu entry 1, state 18, in a game started again with music off. -7 returns to the menu,
 * while 53 there ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoreGamesTest
{
    @Test
    public void job08MoreGamesGoesBackOrOpensPageAndQuits() throws Exception {
        Phone.toMenu(-7);
        Phone.pick(1);
        assertEquals(18, Phone.state());
        Phone.press(-7);
        assertEquals(3, Phone.state());
        Phone.pick(1);
        Phone.press(53);
        assertTrue(Phone.quit());
    }
}
