package club.gardatec.autochat.eliza;

import java.util.Vector;

// The synonym groups of a script; each group is a WordList.

public class SynList extends Vector<WordList> {
    private static final long serialVersionUID = 1L;

    /**
     * The group that holds the word, or null.
     */
    WordList find(String aWord) {
        for (WordList group : this) {
            if (group.find(aWord)) return group;
        } // for
        return null;

    } // find

} // SynList
