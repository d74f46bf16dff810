package twine;

import java.io.Serializable;
import java.util.HashMap;

public class Motif implements Serializable {

    private String motifName;
    private int motifType;
    // Matches per aligned sequence name, then per species label, keyed by match position.
    private HashMap<String, HashMap<String, HashMap<Integer, Match>>> matchesBySequence = new HashMap<>();

    public Motif(String motifName, int motifType) {
        this.motifName = motifName;
        this.motifType = motifType;
    }

    // The calling program's motif search records each Match in the returned map, so it is made
    // empty the first time it is asked for and kept from then on.
    public HashMap<Integer, Match> getMatches(String sequenceName, String speciesLabel) {
        HashMap<String, HashMap<Integer, Match>> matchesBySpecies = this.matchesBySequence.computeIfAbsent(sequenceName, name -> new HashMap<>());
        return matchesBySpecies.computeIfAbsent(speciesLabel, label -> new HashMap<>());
    }

    public static String revComp(String sequence) {
        StringBuilder reverseComplement = new StringBuilder(sequence.length());
        // Reading from the end reverses the order. Each base takes the complement at the same
        // place in the second string, so the case is kept, and gaps or 'N' stay as they are.
        for (int position = sequence.length() - 1; position >= 0; position--) {
            char base = sequence.charAt(position);
            int baseIndex = "ACGTacgt".indexOf(base);
            reverseComplement.append((baseIndex < 0) ? base : "TGCAtgca".charAt(baseIndex));
        }
        return reverseComplement.toString();
    }

    // Getters
    public String getMotifName() {
        return this.motifName;
    }

    public int getMotifType() {
        return this.motifType;
    }
}
