/*
 * Holds Keys in insertion order and turns a line of input into a stack of matching keys.
 * buildKeyStack resets the given KeyStack, then repeatedly splits the text with EString.match,
 * looks each leading piece up by exact name through getKey and pushes every hit, so keys enter the
 * stack in the order their words appear.
 */
package club.gardatec.autochat.eliza;

import java.util.Vector;

// A KeyList holds an entire list of Keys, indexed by a name
public class KeyList extends Vector<Key> {
    private static final long serialVersionUID = 1L;

    public void add(String aKey, int aRank, DecompList aDecomp) {
        addElement(new Key(aKey, aRank, aDecomp));
    }
    
    public void print(int aIndent) {
        for (int i = 0; i < size(); i++) {
            Key k = elementAt(i);
            k.print(aIndent);
        } // for
                
    } // print
    
    /**
     * Linear scan by exact, case-sensitive name; with duplicate names the first added Key wins,
     * and null means no Key has that name.
     */
    Key getKey(String aKey) {
        for (int i = 0; i < size(); i++) {
            Key key = elementAt(i);
            if (aKey.equals(key.getKey())) return key;
        } // for
        return null;
        
    } // getKey
    
    public void buildKeyStack(KeyStack aStack, String aWords) {
        // Clearing first keeps keys from earlier input out of this stack.
        aStack.reset();
        aWords = EString.trim(aWords);
        String[] lines = new String[2];
        while (EString.match(aWords, "* *", lines)) {
            Key k = getKey(lines[0]);
            if (k != null) aStack.pushKey(k);
            aWords = lines[1];
            
        } // while
        
        // The piece left after the last successful match is never looked up inside the loop, so it
        // is checked here.
        Key k = getKey(aWords);
        if (k != null) aStack.pushKey(k);
        
    } // buildKeyStack

} // KeyList
