/*
 * Tests the engine on small scripts given straight to `initScript`, checking shortest-first
 * matching, rank order, rule rotation, goto, synonyms, word substitution, parts and the fallback
 * key.
 */
package club.gardatec.autochat.eliza;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ElizaTest {

    private static Eliza eliza(String... aScript) {
        Eliza theEliza = new Eliza();
        theEliza.initScript(aScript);
        return theEliza;
    }

    @Test
    void matchTakesTheShortestRunFirst() {
        String[] theMatches = new String[2];
        assertTrue(EString.match("a b c", "* *", theMatches));
        assertArrayEquals(new String[] {"a", "b c"}, theMatches);
        // With no blank in "abc", the literal blank between the stars cannot match.
        assertFalse(EString.match("abc", "* *", theMatches));
    }

    @Test
    void higherRankWinsAndEqualRanksKeepWordOrder() {
        Eliza theEliza = eliza("key: low", "decomp: *", "reasmb: low", "key: other", "decomp: *", "reasmb: other",
            "key: high 3", "decomp: *", "reasmb: high");
        // Rank 3 beats the default rank 0 wherever the word stands.
        assertEquals("high", theEliza.processInput("low other high"));
        // Both keys have rank 0, so "other", coming first, answers.
        assertEquals("other", theEliza.processInput("other low"));
    }

    @Test
    void rulesAreUsedInTurnAndGotoAnswersAsTheOtherKey() {
        Eliza theEliza = eliza("key: sorry", "decomp: *", "reasmb: one", "reasmb: two", "key: pardon", "decomp: *", "reasmb: goto sorry");
        assertEquals("one", theEliza.processInput("sorry"));
        // "pardon" goes to "sorry", whose next rule is "two".
        assertEquals("two", theEliza.processInput("pardon"));
        // Lower-casing and dropping punctuation turn "Sorry!" into the key, and the rotation has
        // wrapped back to "one".
        assertEquals("one", theEliza.processInput("Sorry!"));
    }

    @Test
    void synonymsPrePostAndPartsReachTheReply() {
        Eliza theEliza = eliza("pre: im i am", "post: my your", "synon: sad unhappy", "key: i",
            "decomp: * i am @sad *", "reasmb: Sad (2)?", "decomp: * i am *", "reasmb: Are you (2)?");
        // Traced: punctuation goes and "im" becomes "i am"; "unhappy" matches @sad through its
        // group; part 2 is "about my job", where "my" becomes "your"; the blank left before "?" is
        // removed.
        assertEquals("Sad about your job?", theEliza.processInput("Im unhappy about my job."));
        // Without a synonym of sad, the first pattern fails and the second gives part 2 "tired".
        assertEquals("Are you tired?", theEliza.processInput("I am tired"));
    }

    @Test
    void inputWithoutKeyOrMatchingPatternFallsBack() {
        Eliza theEliza = eliza("key: xnone", "decomp: *", "reasmb: Go on.", "key: you", "decomp: * you are *", "reasmb: Me?");
        assertEquals("Go on.", theEliza.processInput("The weather is nice"));
        // Even if the key "you" is found, "* you are *" fails, so `decompose` returns null and
        // xnone answers.
        assertEquals("Go on.", theEliza.processInput("you know"));
        // "yours" is not the whole word "you", so the pattern cannot match either.
        assertEquals("Go on.", theEliza.processInput("yours truly"));
    }
}
