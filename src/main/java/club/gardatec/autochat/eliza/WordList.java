package club.gardatec.autochat.eliza;

import java.util.Vector;

// use this class to hold lists of tags.
// a tag is just a string and this class comes with a very
// useful function: find

public class WordList extends Vector<String> {
    private static final long serialVersionUID = 1L;

    /**
     * Always returns true. Duplicates are kept, as Collection.add requires for a list.
     */
    @Override
    public boolean add(String aWord) {
        addElement(aWord);
        return true;
    }
    
    public void print(int aIndent) {
        for (int i = 0; i < size(); i++) {
            String s = elementAt(i);
            System.out.print(s + "  ");
        } // for
        System.out.println();
        
    } // Print
    
    /**
     * Exact, case-sensitive comparison. A null aWord throws NullPointerException.
     */
    boolean find(String aWord) {
        for (int i = 0; i < size(); i++) {
            if (aWord.equals(elementAt(i))) return true;
        } // for
        return false;
        
    } // find

} // WordList
