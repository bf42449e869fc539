package club.gardatec.autochat.eliza;

import java.util.Vector;

// The decompositions of one key, tried in order.

public class DecompList extends Vector<Decomp> {
    private static final long serialVersionUID = 1L;

} // DecompList
