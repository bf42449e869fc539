package club.gardatec.autochat.eliza;

// A decomposition pattern with its reassembly rules, which are used in turn.

public class Decomp {
    private final String pattern;
    private final WordList reasmb = new WordList();
    private int nextRule;

    public Decomp(String aPattern) {
        pattern = aPattern;
    }

    public String getPattern() {
        return pattern;
    }

    public WordList getReasmb() {
        return reasmb;
    }

    /**
     * The next reassembly rule; after the last the first comes again.
     */
    String nextRule() {
        String rule = reasmb.get(nextRule);
        nextRule = (nextRule + 1) % reasmb.size();
        return rule;
    }

} // Decomp
