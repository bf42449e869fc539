/*
 * Holds one script key: its word, its rank, which orders the keys found in an input, and the
 * decomposition list it was given; `print` writes the word and rank indented to standard output.
 */
package club.gardatec.autochat.eliza;

// A key word with its rank and its decompositions.

public class Key {
    private final String key;
    private final int rank;
    private final DecompList decomp;

    public Key(String aKey, int aRank, DecompList aDecomp) {
        key = aKey;
        rank = aRank;
        decomp = aDecomp;
    }

    public void print(int aIndent) {
        System.out.println(" ".repeat(aIndent) + "key: " + key + " " + rank);
    }

    public String getKey() {
        return key;
    }

    public int getRank() {
        return rank;
    }

    public DecompList getDecomp() {
        return decomp;
    }

} // Key
