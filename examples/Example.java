/*
 * Command-line demo that loads the FASTA alignment at args[0] and stops with a message if loading
 * fails. Otherwise it prints each species' ungapped length, the conservation profile raw, blurred
 * and zoomed, and a reverse-complemented slice of the reference species.
 */
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import twine.AlignedSequence;

// Loads the FASTA alignment named by the first argument and prints what the library computes from it.
public class Example {

    public static void main(String[] args) {
        AlignedSequence alignedSequence = new AlignedSequence(new File(args[0]), new HashMap<>());
        if (!alignedSequence.isSuccess()) {
            System.out.println("Could not load an alignment from " + args[0]);
            return;
        }

        String[] speciesLabels = alignedSequence.getSpeciesLabels();
        int[] seqLengthArray = alignedSequence.getSeqLengthArray();
        for (int speciesIndex = 0; speciesIndex < speciesLabels.length; speciesIndex++) {
            System.out.println(speciesLabels[speciesIndex] + ": " + seqLengthArray[speciesIndex] + " bases without gaps");
        }

        System.out.println("Conservation: " + Arrays.toString(alignedSequence.getFullConsPercentArray()));
        // The arguments are the blur window and then the zoom factor, so 3,1 only blurs and 1,2
        // only zooms.
        System.out.println("Blur 3: " + Arrays.toString(alignedSequence.getConsPercentArray(3, 1)));
        System.out.println("Zoom 2: " + Arrays.toString(alignedSequence.getConsPercentArray(1, 2)));

        String refSpeciesLabel = alignedSequence.getRefSpeciesLabel();
        // Start 2 and length 8, with gaps dropped and orientation -1, give the ungapped bases 2
        // through 9, reverse-complemented.
        System.out.println("Reverse complement of " + refSpeciesLabel + " bases 2 to 9: "
                + alignedSequence.getSubsequence(refSpeciesLabel, 2, 8, false, -1));
    }
}
