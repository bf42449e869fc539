package club.gardatec.autochat.eliza;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Eliza conversation engine. A script gives its word substitutions (pre, post), synonym
 * groups (synon), keys with ranks (key), their decomposition patterns (decomp) and the
 * reassembly rules of each pattern (reasmb), one entry a line as "tag: text". In a pattern '*'
 * matches any words and "@word" any word of that word's synonym group; a rule quotes the n-th
 * '*' as "(n)" or names another key as "goto key". The key "xnone" answers input without a key.
 * Replies are deterministic: the rules of a pattern are used in turn.
 */
public class Eliza {

    private static final String DEFAULT_SCRIPT = "eliza-en.script";
    private static final String NONE_KEY = "xnone";
    private static final String GOTO = "goto ";
    private static final Pattern PART = Pattern.compile("\\((\\d+)\\)");

    private KeyList keys = new KeyList();
    private SynList syns = new SynList();
    private PrePostList pre = new PrePostList();
    private PrePostList post = new PrePostList();
    private final KeyStack keyStack = new KeyStack();

    /**
     * Parses the script's lines, replacing any earlier script.
     */
    protected void initScript(String[] aScript) {
        keys = new KeyList();
        syns = new SynList();
        pre = new PrePostList();
        post = new PrePostList();
        DecompList decomps = null;
        Decomp decomp = null;
        String[] parts = new String[2];
        for (String line : aScript) {
            line = EString.trim(line);
            if (line.isEmpty() || line.startsWith("#") || !EString.match(line, "*: *", parts)) continue;
            String tag = parts[0];
            String text = EString.trim(parts[1]);
            String[] words = text.split("\\s+", 2);
            switch (tag) {
                case "pre" -> pre.add(words[0], words[1]);
                case "post" -> post.add(words[0], words[1]);
                case "synon" -> {
                    WordList group = new WordList();
                    for (String word : text.split("\\s+")) group.add(word);
                    syns.add(group);
                }
                case "key" -> {
                    decomps = new DecompList();
                    keys.add(words[0], words.length > 1 ? Integer.parseInt(words[1]) : 0, decomps);
                }
                case "decomp" -> {
                    decomp = new Decomp(text);
                    decomps.add(decomp);
                }
                case "reasmb" -> decomp.getReasmb().add(text);
                default -> throw new IllegalArgumentException("Unknown script line: " + line);
            }
        } // for

    } // initScript

    /**
     * Reads the script resource of that name, beside this class; false where there is none.
     */
    protected boolean readScript(String aScriptName) throws IOException {
        InputStream in = Eliza.class.getResourceAsStream(aScriptName);
        if (in == null) return false;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            initScript(reader.lines().toArray(String[]::new));
        }
        return true;

    } // readScript

    protected void readDefaultScript() {
        try {
            if (!readScript(DEFAULT_SCRIPT)) throw new IllegalStateException("Missing script " + DEFAULT_SCRIPT);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

    } // readDefaultScript

    public String processInput(String aInput) {
        String input = pre.translate(aInput.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}']+", " "));
        keys.buildKeyStack(keyStack, input);
        for (Key key : keyStack) {
            String reply = decompose(key, input);
            if (reply != null) return reply;
        } // for
        Key none = keys.getKey(NONE_KEY);
        String reply = none != null ? decompose(none, input) : null;
        return reply != null ? reply : "";

    } // processInput

    private String decompose(Key aKey, String aInput) {
        for (Decomp decomp : aKey.getDecomp()) {
            String[] parts = new String[decomp.getPattern().length()];
            if (!matchDecomp(aInput, decomp.getPattern(), parts)) continue;
            String rule = decomp.nextRule();
            if (rule.startsWith(GOTO)) {
                Key target = keys.getKey(EString.trim(rule.substring(GOTO.length())));
                return target != null ? decompose(target, aInput) : null;
            }
            return assemble(rule, parts);
        } // for
        return null;

    } // decompose

    /**
     * Words are matched whole: the pattern is framed by blanks and the input by two on each side.
     * An "@word" is tried as each word of its synonym group in turn.
     */
    private boolean matchDecomp(String aInput, String aPattern, String[] aParts) {
        String[] syn = new String[3];
        if (!EString.match(aPattern, "*@*", syn)) return EString.match("  " + aInput + "  ", " " + aPattern + " ", aParts);
        String[] rest = new String[2];
        String word = EString.match(syn[1], "* *", rest) ? rest[0] : syn[1];
        String tail = syn[1].substring(word.length());
        WordList group = syns.find(word);
        if (group == null) return matchDecomp(aInput, syn[0] + word + tail, aParts);
        for (String synonym : group) {
            if (matchDecomp(aInput, syn[0] + synonym + tail, aParts)) return true;
        } // for
        return false;

    } // matchDecomp

    private String assemble(String aRule, String[] aParts) {
        Matcher m = PART.matcher(aRule);
        StringBuilder reply = new StringBuilder();
        while (m.find()) {
            String part = aParts[Integer.parseInt(m.group(1)) - 1];
            m.appendReplacement(reply, Matcher.quoteReplacement(post.translate(EString.trim(part))));
        } // while
        // An empty part leaves no blank before the punctuation that follows it.
        return m.appendTail(reply).toString().replaceAll(" +(?=[.,;!?])", "");

    } // assemble

} // Eliza
