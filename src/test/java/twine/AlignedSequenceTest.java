/*
 * Checks AlignedSequence against one three-species FASTA alignment, loaded either from a temporary
 * file or from text. Each test builds its own instance, so no state passes between tests except
 * System.out and System.err, which two tests swap and restore in finally blocks. The checks cover
 * loading and failure, FASTA output, saving and reopening with motifs, converting between columns
 * and positions, blurring and zooming, slicing, formatting matches and picking the selected
 * alignment.
 */
package twine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.HashMap;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AlignedSequenceTest {

    // Reference columns 2, 3 and 5 hold letters; "three" differs from it at column 3.
    private static final String FASTA = ">ref first species\n--AC-G--\n>two\nTTAC-GA-\n>three\nt-ATCG-a\n";

    /**
     * A fresh folder for each test lets the fixed names tiny.fa, tiny.ser and other.ser be reused
     * without clashing.
     */
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    private AlignedSequence loadFromFile() throws Exception {
        File fastaFile = this.temporaryFolder.newFile("tiny.fa");
        Files.writeString(fastaFile.toPath(), FASTA);
        return new AlignedSequence(fastaFile, new HashMap<>());
    }

    private AlignedSequence loadFromText() {
        return new AlignedSequence("text", FASTA, new HashMap<>());
    }

    @Test
    public void loadsAlignmentFromFile() throws Exception {
        AlignedSequence alignedSequence = loadFromFile();
        assertTrue(alignedSequence.isSuccess());
        // The name is the file name without .fa, while loadFromText passes "text" itself.
        assertEquals("tiny", alignedSequence.getSequenceName());
        // Only the first word of each header becomes the label, and the first record becomes the
        // reference.
        assertArrayEquals(new String[] {"ref", "two", "three"}, alignedSequence.getSpeciesLabels());
        assertEquals("ref", alignedSequence.getRefSpeciesLabel());
        assertEquals("--AC-G--", alignedSequence.getSequenceData("ref"));
        assertEquals("tATCGa", alignedSequence.getSequenceDataNoGaps("three"));
        assertArrayEquals(new int[] {3, 6, 6}, alignedSequence.getSeqLengthArray());
        // At ref's letter columns 2, 3 and 5 the species read A/A/A, C/C/T and G/G/G, which fits
        // 100, two of three truncated to 66, and 100.
        assertArrayEquals(new int[] {100, 66, 100}, alignedSequence.getFullConsPercentArray());
        assertArrayEquals(new int[] {2, 3, 5}, alignedSequence.getSeqGapsConvIndex("ref"));
    }

    @Test
    public void loadsAlignmentFromText() {
        AlignedSequence alignedSequence = loadFromText();
        assertTrue(alignedSequence.isSuccess());
        assertEquals("text", alignedSequence.getSequenceName());
        assertEquals("TTACGA", alignedSequence.getSequenceDataNoGaps("two"));
        assertArrayEquals(new int[] {3, 6, 6}, alignedSequence.getSeqLengthArray());
    }

    @Test
    public void missingFileAndEmptyTextFail() {
        // The buffer lets the failure message be checked, and finally puts System.err back even if
        // the assertion fails.
        PrintStream standardError = System.err;
        ByteArrayOutputStream errorOutput = new ByteArrayOutputStream();
        System.setErr(new PrintStream(errorOutput));
        try {
            assertFalse(new AlignedSequence(new File(this.temporaryFolder.getRoot(), "none.fa"), new HashMap<>()).isSuccess());
        } finally {
            System.setErr(standardError);
        }
        assertFalse(errorOutput.toString().isEmpty());
        assertFalse(new AlignedSequence("empty", "", new HashMap<>()).isSuccess());
    }

    @Test
    public void writesAlignmentOut() {
        AlignedSequence alignedSequence = loadFromText();
        // Gaps are kept, each header is cut to its label, and there is no trailing newline.
        assertEquals(">ref\n--AC-G--\n>two\nTTAC-GA-\n>three\nt-ATCG-a", alignedSequence.getAlignedSequenceAsFasta());
        assertArrayEquals(new String[] {"--AC-G--", "TTAC-GA-", "t-ATCG-a"}, alignedSequence.getSequenceDataAsArray());
        assertArrayEquals(new String[] {"ACG", "TTACGA", "tATCGa"}, alignedSequence.getSequenceDataNoGapsAsArray());

        PrintStream standardOutput = System.out;
        ByteArrayOutputStream printedOutput = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printedOutput));
        try {
            alignedSequence.printAlignment(false);
        } finally {
            System.setOut(standardOutput);
        }
        // The printed lines end with the platform separator, so carriage returns are removed
        // before comparing.
        assertEquals(">ref\nACG\n>two\nTTACGA\n>three\ntATCGa\n", printedOutput.toString().replace("\r", ""));
    }

    @Test
    public void reopensSavedAlignmentWithMotifsAndMatches() throws Exception {
        AlignedSequence alignedSequence = loadFromFile();
        Motif motif = new Motif("M1", 1);
        // The match goes in under sequence "tiny" and species "two", so it has to survive
        // serialization with the alignment.
        motif.getMatches("tiny", "two").put(2, new Match(2, 1, 0, "AC"));
        alignedSequence.addMotif(motif);
        File savedFile = this.temporaryFolder.newFile("tiny.ser");
        try (ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(savedFile))) {
            output.writeObject(alignedSequence);
        }

        AlignedSequence reopened = AlignedSequence.reopenAlignedSequenceObject(savedFile);
        assertEquals("tiny", reopened.getSequenceName());
        assertArrayEquals(new int[] {100, 66, 100}, reopened.getFullConsPercentArray());
        // The two-letter match at position 2 spans positions 2 to 3, so position 3 finds it.
        assertArrayEquals(new String[] {"M1:2-3bp"}, reopened.findMatchesAtPosition(3, "two", new String[] {"motifName", "position"}));
    }

    @Test
    public void reopeningFilteredOrMissingFileGivesPlaceholder() throws Exception {
        File savedFile = this.temporaryFolder.newFile("other.ser");
        try (ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(savedFile))) {
            // BigInteger.TEN is a serialized object of another class; reopening it, like reopening
            // a missing file, should give an object with no species labels, not null.
            output.writeObject(BigInteger.TEN);
        }
        assertNull(AlignedSequence.reopenAlignedSequenceObject(savedFile).getSpeciesLabels());
        assertNull(AlignedSequence.reopenAlignedSequenceObject(new File(this.temporaryFolder.getRoot(), "none.ser")).getSpeciesLabels());
    }

    @Test
    public void convertsBetweenColumnsAndPositions() {
        AlignedSequence alignedSequence = loadFromText();
        // Gap columns give the position of the next base, and columns past the last base the length.
        int[] ungappedPositions = new int[8];
        for (int column = 0; column < ungappedPositions.length; column++) {
            ungappedPositions[column] = alignedSequence.getUngappedPosition("ref", column);
        }
        assertArrayEquals(new int[] {0, 0, 0, 1, 2, 2, 3, 3}, ungappedPositions);
        assertEquals(3, alignedSequence.getUngappedPosition("two", 50F));
        // Ungapped position 1 of ref is its C, which sits at column 3.
        assertEquals(3, alignedSequence.getGappedPosition("ref", 1));
        assertEquals(4, alignedSequence.getGappedPosition("ref", 50F));
        // Past the end gives the last base's column.
        assertEquals(5, alignedSequence.getGappedPosition("ref", 7));
        // "A-CG" has letters at columns 0, 2 and 3.
        alignedSequence.createGapConverters(new String[] {"A-CG"});
        assertArrayEquals(new int[][] {{0, 2, 3}}, alignedSequence.getRefSeqConvIndex());
    }

    @Test
    public void blursAndZoomsConservationProfile() {
        AlignedSequence alignedSequence = loadFromText();
        // Each value is averaged with the next: (100+66)/2 = 83 twice.
        alignedSequence.setBlurFactor(2);
        // The blur window shrinks to the last value at the end.
        assertArrayEquals(new int[] {83, 83, 100}, alignedSequence.getConsPercentArray());
        // Zooming in by 2 leaves a short last window.
        int[] zoomedArray = alignedSequence.getConsPercentArray(1, 2);
        assertArrayEquals(new int[] {83, 100}, zoomedArray);
        // (83+100)/2 = 91.5 is truncated to 91.
        assertArrayEquals(new int[] {91, 100}, alignedSequence.calcBlurredConsArray(zoomedArray, 2));
        // 216 / 3 = 72, and the empty array gives 0 rather than a division by zero.
        assertEquals(72, AlignedSequence.calcAverage(new int[] {100, 66, 50}));
        assertEquals(0, AlignedSequence.calcAverage(new int[0]));
    }

    @Test
    public void zoomsOutAtRatioThatDoesNotDivide() {
        int[] consArray = {0, 10, 20, 30, 40, 50, 60, 70, 80, 90};
        // A ratio of 0.75 stretches 10 values to 13; output index i takes input floor(i × 0.75),
        // so i=5 gives 3.75, which is floor 3 and value 30, and 0, 30 and 60 appear twice.
        assertArrayEquals(new int[] {0, 0, 10, 20, 30, 30, 40, 50, 60, 60, 70, 80, 90},
                loadFromText().calcZoomedConsArray(consArray, 0.75F));
    }

    @Test
    public void countsLengthsAndBases() {
        AlignedSequence alignedSequence = loadFromText();
        // True counts gap columns (8), false only letters (6).
        assertEquals(8, alignedSequence.getSequenceLength("two", true));
        assertEquals(6, alignedSequence.getSequenceLength("two", false));
        assertEquals(0, alignedSequence.getSequenceLength("unknown", false));
        assertEquals(8, alignedSequence.getLongestSpeciesLength(true));
        assertEquals(6, alignedSequence.getLongestSpeciesLength(false));
        // Both 'A' and 'a' count, so the match ignores case.
        assertEquals(2, alignedSequence.countCharInstances("tATCGa".toCharArray(), 'a'));
        // '-' and '.' are both removed, and case is kept.
        assertEquals("AcG", alignedSequence.removeGaps("A-c.G"));
    }

    @Test
    public void slicesSequences() {
        AlignedSequence alignedSequence = loadFromText();
        // The arguments are label, start, length, keep-gaps and orientation, so four columns from
        // column 1 give "-AC-".
        assertEquals("-AC-", alignedSequence.getSubsequence("ref", 1, 4, true, 1));
        // The reverse complement keeps case and gaps.
        assertEquals("AT-a", alignedSequence.getSubsequence("three", 0, 4, true, -1));
        // Ungapped "TTACGA" gives "TACG" from index 1, which reverse-complemented is "CGTA".
        assertEquals("CGTA", alignedSequence.getSubsequence("two", 1, 4, false, -1));
    }

    @Test
    public void findsMotifMatchesAtPosition() {
        AlignedSequence alignedSequence = loadFromText();
        Motif motif = new Motif("M1", 1);
        motif.getMatches("text", "two").put(5, new Match(5, 1, 2, "ACGT"));
        alignedSequence.addMotif(motif);
        assertSame(motif, alignedSequence.getMotifMap().get("M1"));
        String[] fieldsArray = {"motifName", "position", "orientation", "orientationString", "score", "other"};
        // The unknown field keeps its empty place at the end.
        assertArrayEquals(new String[] {"M1:5-8bp,1,+,2 mismatches,"}, alignedSequence.findMatchesAtPosition(8, "two", fieldsArray));
        assertEquals(0, alignedSequence.findMatchesAtPosition(9, "two", fieldsArray).length);
    }

    @Test
    public void formatsScoresByMotifType() {
        AlignedSequence alignedSequence = loadFromText();
        PWMMotif pwmMotif = new PWMMotif("P1", 5);
        // The score -7.256 is printed negated and rounded as 7.26, and -1 prints as "-".
        pwmMotif.getMatches("text", "ref").put(-4, new Match(-4, -1, -7.256, "PWM"));
        alignedSequence.addMotif(pwmMotif);
        Motif otherMotif = new Motif("M3", 5);
        otherMotif.getMatches("text", "ref").put(0, new Match(0, 1, 0.5, "AC"));
        alignedSequence.addMotif(otherMotif);
        String[] fieldsArray = {"motifName", "position", "orientationString", "score"};
        // The PWM match takes the motif's length, so it ends at position 8.
        assertArrayEquals(new String[] {"P1:-4-0bp,-,score(-ln): 7.26"}, alignedSequence.findMatchesAtPosition(8, "ref", fieldsArray));
        assertArrayEquals(new String[] {"M3:0-1bp,+,unknown score"}, alignedSequence.findMatchesAtPosition(1, "ref", fieldsArray));
    }

    @Test
    public void picksLastSelectedAlignment() {
        AlignedSequence first = loadFromText();
        AlignedSequence second = loadFromText();
        AlignedSequence third = loadFromText();
        // Alignments start selected, so the last one still selected in array order, second, is
        // returned.
        third.setSelected(false);
        assertSame(second, AlignedSequence.getSelectedAlignedSequence(new AlignedSequence[] {first, second, third}));
        first.setSelected(false);
        second.setSelected(false);
        assertNull(AlignedSequence.getSelectedAlignedSequence(new AlignedSequence[] {first, second, third}));
    }
}
