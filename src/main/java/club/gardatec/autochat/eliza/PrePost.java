package club.gardatec.autochat.eliza;

// A word substitution: the source word is replaced by the destination text.

public class PrePost {
    private final String src;
    private final String dest;

    public PrePost(String aSrc, String aDest) {
        src = aSrc;
        dest = aDest;
    }

    public void print(int aIndent) {
        System.out.println(" ".repeat(aIndent) + "pre-post: " + src + "  " + dest);
    }

    public String getSrc() {
        return src;
    }

    public String getDest() {
        return dest;
    }

} // PrePost
