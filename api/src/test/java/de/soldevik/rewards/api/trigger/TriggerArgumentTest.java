/*
 * Checks TriggerArgument matching. A literal value matches regardless of case, and a regex must
 * match the whole value, not just part of it. An invalid pattern is not treated as a regex and
 * falls back to the literal comparison, which still ignores case.
 */
package de.soldevik.rewards.api.trigger;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TriggerArgumentTest {

    @Test
    void literalMatchIgnoresCaseAndRegexMatchesTheWholeValue() {
        assertTrue(new TriggerArgument("Zombie").matches("zombie"));
        TriggerArgument regex = new TriggerArgument("diamond_.*");
        assertTrue(regex.matches("diamond_ore"));
        // This value contains a match but does not start with one, so a whole-value match rejects
        // it.
        assertFalse(regex.matches("deep_diamond_ore"));
        // Not a valid pattern: only the literal comparison is left.
        TriggerArgument broken = new TriggerArgument("a[");
        assertFalse(broken.isRegex());
        assertTrue(broken.matches("A["));
    }
}
