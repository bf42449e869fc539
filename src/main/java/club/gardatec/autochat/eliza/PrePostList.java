/*
 * Maps whole words to replacement words for substitution before or after matching. translate
 * splits trimmed text piece by piece with EString.match, passes each piece through xlate and joins
 * the results with single spaces. xlate returns the destination of the first pair whose source
 * equals the piece exactly, or the piece unchanged.
 */
package club.gardatec.autochat.eliza;

import java.util.Vector;

//Holds a list of PrePost pairs, used as a preprocessing or post
//processing word substitution list

public class PrePostList  extends Vector<PrePost> {
    private static final long serialVersionUID = 1L;

    public void add(String aSrc, String aDest) {
      addElement(new PrePost(aSrc, aDest));
    }                                                                                           

    public void print(int aIndent) {
        for (int i = 0; i < size(); i++) {
            PrePost p = elementAt(i);
            p.print(aIndent);
        } // for
        
    } // Print

    /**
     * For example, with pairs added as ("am", "are") and ("am", "is"), xlate("am") gives "are"
     * because the scan stops at the first hit, and xlate("Am") gives "Am".
     */
    String xlate(String aStr) {
        for (int i = 0; i < size(); i++) {
            PrePost p = elementAt(i);
            if (aStr.equals(p.getSrc())) return p.getDest();
        } // for
        
        return aStr;
        
    } // xlate
    
    public String translate(String aString) {
        String[] lines = new String[2];
        String work = EString.trim(aString);
        // The parameter is reused as the output accumulator.
        aString = "";
        while (EString.match(work, "* *", lines)) {
            aString += xlate(lines[0]) + " ";
            work = EString.trim(lines[1]);
                        
        } // while
        
        // The last piece gets no trailing space, so the output never ends with one.
        aString += xlate(work);
        return aString;
        
    } // translate

} // PrePostList
