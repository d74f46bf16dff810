package twine;

public class PWMMotif extends Motif {

    // Type 2 motifs show their match score as score(-ln).
    private static final int PWM_MOTIF_TYPE = 2;

    private int motifLength;

    public PWMMotif(String motifName, int motifLength) {
        super(motifName, PWM_MOTIF_TYPE);
        this.motifLength = motifLength;
    }

    // Getters
    public int getMotifLength() {
        return this.motifLength;
    }
}
