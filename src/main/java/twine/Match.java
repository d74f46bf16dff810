/*
 * Serializable value for one motif hit, holding its start position, strand orientation, score and
 * matched text, all set once by the constructor; Motif.getMatches keeps these per sequence and
 * species, keyed by position.
 */
package twine;

import java.io.Serializable;

public class Match implements Serializable {

    private int position;
    /**
     * When matches are listed, 1 is shown as + and -1 as -.
     */
    private int orientation;
    private double score;
    // "PWM" stands for a match whose length is the PWMMotif's length.
    private String matchingMotifSequence;

    public Match(int position, int orientation, double score, String matchingMotifSequence) {
        this.position = position;
        this.orientation = orientation;
        this.score = score;
        this.matchingMotifSequence = matchingMotifSequence;
    }

    // Getters
    public int getPosition() {
        return this.position;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public double getScore() {
        return this.score;
    }

    public String getMatchingMotifSequence() {
        return this.matchingMotifSequence;
    }
}
