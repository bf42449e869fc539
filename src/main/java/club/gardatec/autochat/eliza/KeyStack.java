package club.gardatec.autochat.eliza;

import java.util.Vector;

// The keys found in an input, highest rank first; keys of equal rank keep their word order.

public class KeyStack extends Vector<Key> {
    private static final long serialVersionUID = 1L;

    public void reset() {
        clear();
    }

    public void pushKey(Key aKey) {
        int i = 0;
        while (i < size() && elementAt(i).getRank() >= aKey.getRank()) i++;
        insertElementAt(aKey, i);
    }

} // KeyStack
