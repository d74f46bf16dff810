/*
 * Parses a FASTA alignment, given as a file or as a string, into maps from each record's label to
 * its gapped and ungapped sequence, and keeps the labels in file order with the first one as the
 * reference. The constructors then derive, in a fixed order, per-record ungapped lengths, a
 * conservation percentage for each reference base, and tables that convert between gapped columns
 * and ungapped positions. The conservation array is served through optional blur (a moving
 * average) and zoom (resampling) steps, controlled by the stored blur and zoom factors. Motif
 * matches held in the shared motif map can be listed for any position, and a saved object can be
 * read back through a class-restricted deserialization filter.
 */
package twine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Scanner;

public class AlignedSequence implements Serializable {

    /**
     * Deserialization filter: classes directly in the twine, java.lang and java.util packages and
     * java.io.File are allowed, and the trailing !* rejects every other class.
     */
    private static final String SAVED_OBJECT_CLASS_PATTERN = "twine.*;java.lang.*;java.util.*;java.io.File;!*";

    private String sequenceName;
    private String sequenceFileName;
    private File sequenceFile;
    private String refSpeciesLabel;
    /**
     * Held by reference; addMotif writes into the same map the caller passed in.
     */
    private HashMap<String, Motif> motifMap;
    /**
     * Allocated nowhere in the code here; calcATRichness counts A/T bases without storing them in
     * this array.
     */
    private int[] ATFreqArray;
    /**
     * Ungapped length of each record, indexed in the same order as speciesLabels.
     */
    private int[] seqLengthArray;
    /**
     * One percentage per letter of the reference record, so index i belongs to ungapped reference
     * position i.
     */
    private int[] consPercentArray;
    /**
     * Filled only by createGapConverters, one row per string it was given, in that order.
     */
    private int[][] refSeqConvIndex;
    private HashMap<String, int[]> seqGapsConvIndex; //this holds the conversion indexes to go between gapped and ungapped positions. The indexes represent ungapped positions with the elements representing gapped positions.
    /**
     * Labels in file order; the constructors read index 0 as the reference, and every per-record
     * loop follows this order.
     */
    private String[] speciesLabels;
    private HashMap<String, String> sequenceData = new HashMap<>();
    private HashMap<String, String> sequenceDataNoGaps = new HashMap<>();
    private boolean isSelected = false;
    private boolean success = false;
    private float zoomFactor = 1F;
    private int blurFactor = 1;

    /**
     * Builds an empty, selected alignment with no labels; the other constructors chain here first
     * so the maps exist before parsing.
     */
    public AlignedSequence(HashMap motifMap) {

        this.sequenceName = "";
        this.sequenceData = new HashMap<>();
        this.sequenceDataNoGaps = new HashMap<>();
        this.isSelected = true;
        this.motifMap = motifMap;
    }

    /**
     * Steps run in dependency order: parsing fills sequenceData and speciesLabels, the ungapped
     * map is built from them, and lengths, conservation and the gap index need both maps.
     * Reordering them causes null lookups.
     */
    public AlignedSequence(File fastaAlignmentFile, HashMap motifMap) {

        this(motifMap);
        //Checks to make sure the file exists
        if (!fastaAlignmentFile.exists()) {
            System.err.println("Couldn't make AlignedSequence, file was Null.");
            // Returning here leaves speciesLabels null and success false, so per-record methods
            // cannot be used on this object.
            return;
        }

        this.success = false;
        this.sequenceFile = fastaAlignmentFile;
        this.sequenceFileName = fastaAlignmentFile.getName();
        int pos = sequenceFileName.lastIndexOf('.');
        // The extension after the last dot is dropped: "chr1.fa" gives "chr1", a name with no dot
        // is kept whole, and ".fa" gives an empty name.
        this.sequenceName = (pos < 0) ? sequenceFileName : sequenceFileName.substring(0, pos);

        this.success = parseFastaFileToHashMap(fastaAlignmentFile);
        this.success = createUngappedSequenceList();
        this.success = calcATRichness();
        calcConsPercent();
        this.createSeqGapsConvIndex();

    }

    /**
     * Same pipeline as the file constructor, but reads the FASTA text directly and keeps no file
     * or file name.
     */
    public AlignedSequence(String alignedSequenceName, String fastaAlignmentString, HashMap motifMap) {

        this(motifMap);
        //Checks to make sure the alignment string isn't null or empty
        if (fastaAlignmentString == null || fastaAlignmentString.length() == 0) {
            // A null or empty string leaves the object as the base constructor made it, with
            // success false.
            return;
        }

        this.sequenceFile = null;
        this.sequenceName = alignedSequenceName;
        this.sequenceFileName = null;

        this.success = parseFastaAlignmentStringToHashMap(fastaAlignmentString);
        this.success = createUngappedSequenceList();
        this.success = calcATRichness();
        calcConsPercent();
        this.createSeqGapsConvIndex();

    }

    public void addMotif(Motif newMotif) {
        motifMap.put(newMotif.getMotifName(), newMotif);
    }

    /**
     * Returns null for a label that is not in the alignment.
     */
    public int[] getSeqGapsConvIndex(String speciesName) {

        return seqGapsConvIndex.get(speciesName);
    }

    public int getUngappedPosition(String speciesName, int gappedPosition) {
        int[] seqGapsConvIndex = getSeqGapsConvIndex(speciesName);
        // Arrays.binarySearch works because the index is strictly increasing. A gap column is not
        // found, so the search returns minus the insertion point minus one, turned back here into
        // the insertion point, the position of the next base. With index [0,2,3], column 2 gives 1
        // and gap column 1 gives 1.
        int ungappedPosition = Arrays.binarySearch(seqGapsConvIndex, gappedPosition);
        return (ungappedPosition < 0) ? -ungappedPosition - 1 : ungappedPosition;
    }

    // this gives me an ungapped position in a sequence based on a percentage of the ungapped sequence length
    public int getUngappedPosition(String speciesName, float ungappedClickPercent) {

        String ungappedSequence = this.getSequenceDataNoGaps(speciesName);
        int ungappedSequenceLength = ungappedSequence.length();
        int ungappedPosition = (int) (ungappedSequenceLength * ungappedClickPercent / 100);

        return ungappedPosition;
    }

    // this gives me a gapped position in a sequence based on a percentage of the gapped sequence length
    public int getGappedPosition(String speciesName, float gappedClickPercent) {
        // Same scaling over the gapped length: 80 columns at 50.0 gives column 40.
        int maxGappedPos = this.getSequenceData(speciesName).length();
        int gappedPos = (int) (maxGappedPos * gappedClickPercent / 100);

        return gappedPos;
    }

    /**
     * Clamps out-of-range positions: past the last base it returns that base's column, and a
     * negative position returns 0. With index [0,2,3], position 1 gives 2 and position 5 gives 3.
     */
    public int getGappedPosition(String speciesName, int ungappedPosition) {
        int gappedPosition = 0;
        int[] seqGapsConvIndex = getSeqGapsConvIndex(speciesName);
        if (seqGapsConvIndex.length <= ungappedPosition) {
            gappedPosition = seqGapsConvIndex[seqGapsConvIndex.length - 1];
        } else if (ungappedPosition < 0) {
            gappedPosition = 0;
        } else {
            gappedPosition = seqGapsConvIndex[ungappedPosition];
        }
        return gappedPosition;
    }

    public HashMap getMotifMap() {

        return this.motifMap;
    }

    /**
     * Records come out in speciesLabels order, each as a '>' label line followed by one gapped
     * sequence line. trim drops the final newline.
     */
    public String getAlignedSequenceAsFasta() {
        StringBuilder fastaSequence = new StringBuilder();

        for (String speciesLabel : this.speciesLabels) {
            fastaSequence.append(">").append(speciesLabel).append("\n").append(this.sequenceData.get(speciesLabel)).append("\n");
        }
        return fastaSequence.toString().trim();

    }

    /**
     * Returns the deserialized alignment, or an empty one with a null motif map and success false
     * when the file cannot be opened or read.
     */
    public static AlignedSequence reopenAlignedSequenceObject(File alignedSequenceObjectFile)  {
        System.out.println("a");
        // Placeholder returned when reading fails. It is built with a null motif map, so addMotif
        // on it would fail.
        AlignedSequence tempAlignedSequence = new AlignedSequence(null);
        // The streams are resources so that a corrupt file or a rejected class still closes them.
        try (FileInputStream fileInput = new FileInputStream(alignedSequenceObjectFile);
                ObjectInputStream input = new ObjectInputStream(fileInput)) {
            // The filter must be installed before the first readObject; it rejects any class
            // outside the allowed pattern while the object graph is read.
            input.setObjectInputFilter(ObjectInputFilter.Config.createFilter(SAVED_OBJECT_CLASS_PATTERN));
            System.out.println("b");
            tempAlignedSequence = (AlignedSequence) input.readObject();
            System.out.println("c");
            System.out.println("d");
            try {
                System.out.println("e");
                // The try-with-resources closes the streams again afterwards; closing an already
                // closed stream has no effect.
                input.close();
            } catch (IOException ex) {
                System.out.println("Error closing file.2");
            }
            
            
        } catch (ClassNotFoundException cnfe) {
            System.out.println("class not found");
            System.err.println(cnfe);
        } catch (IOException io) {
            System.out.println("Error closing file.0");
            System.err.println(io);
            System.out.println("f");
        }
        
        return tempAlignedSequence;
    }

    /**
     * Records each record's ungapped length in seqLengthArray. It always returns true and requires
     * speciesLabels and sequenceDataNoGaps to be filled.
     */
    public boolean calcATRichness() {

        int numAT = 0;
        // initialize the seqLengthArray to the number of species found
        seqLengthArray = new int[speciesLabels.length];
        // Count the A/T bases and record the ungapped length for all sequences in the alignment
        for (int speciesIndex = 0; speciesIndex < speciesLabels.length; speciesIndex++) {
            String tempSeq = sequenceDataNoGaps.get(speciesLabels[speciesIndex]);
            char[] tempCharArray = tempSeq.toCharArray();
            // countCharInstances ignores case, so lower-case a and t are counted too.
            numAT = countCharInstances(tempCharArray, 'A') + countCharInstances(tempCharArray, 'T');
            seqLengthArray[speciesIndex] = tempSeq.length();
        }
        return true;
    }

    /**
     * For example, "aAtc" with 'A' gives 2.
     */
    public int countCharInstances(char[] inputCharArray, char searchChar) {
        //Counts the case-insensitive occurrences of searchChar in the input char array
        int numInstances = 0;
        for (int i = 0; i < inputCharArray.length; i++) {
            if (Character.toUpperCase(inputCharArray[i]) == Character.toUpperCase(searchChar)) {
                numInstances++;
            }
        }
        return numInstances;
    }

    public String getRefSpeciesLabel() {
        return refSpeciesLabel;
    }

    /**
     *
     * @param gapped - controls whether to count the gaps in the sequence
     * @return the length of the longest sequence
     */
    public int getLongestSpeciesLength(boolean gapped) {
        // Returns the longest sequence length out of the sequences for this aligned sequence
        int longestLength = 0;
        for (String speciesLabel : this.sequenceData.keySet()) {
            longestLength = Math.max(longestLength, this.getSequenceLength(speciesLabel, gapped));
        }
        return longestLength;
    }

    public int getSequenceLength(String speciesLabel, boolean gapped) {
        // returns the length of a specified species of a specified aligned sequence, based on whether gaps are included.
        String speciesSequence;
        if (gapped) {
            speciesSequence = this.getSequenceData(speciesLabel);
        } else {
            speciesSequence = this.getSequenceDataNoGaps(speciesLabel);
        }

        // An unknown label yields a null sequence and is reported as length 0 instead of throwing.
        if (speciesSequence == null) {
            return 0;
        }
        return speciesSequence.length();
    }

    /**
     * Keeps only letters in their original case, so dashes, dots, asterisks, digits and spaces are
     * all dropped: "Ac-g." gives "Acg". createSeqGapsConvIndex uses the same letter test, so the
     * lengths agree.
     */
    public String removeGaps(String gappedString) {
        String ungappedString = "";
        for (int i = 0; i < gappedString.length(); i++) {
            char tempChar = gappedString.charAt(i);
            if ((Character.isLetter(tempChar))) {
                ungappedString += tempChar;
            }
        }
        return ungappedString;
    }

    /**
     * Reads label and sequence lines into sequenceData and speciesLabels and sets the reference
     * label. It returns false only for a null scanner.
     */
    private boolean parseScannerToHashMap(Scanner fastaSequenceScanner) {
        sequenceData = new HashMap<>();
        if (fastaSequenceScanner == null) {
            return false;
        }

        String readLine = "";
        String labelLine = "";
        String sequenceLine = "";
        ArrayList<String> speciesLabelsList = new ArrayList<>();

        //Loop through the fasta file
        while (fastaSequenceScanner.hasNext()) {
            //Read in the next line of the fasta file
            readLine = fastaSequenceScanner.nextLine();

            //Check to see if the current line is a label line or a sequence line
            if (readLine.startsWith(">")) {
                //>label line

                // If both a label line and a sequence line have been read
                // add these species labels and aligned sequence to the aligned sequence
                if (!labelLine.isEmpty() && !sequenceLine.isEmpty()) {
                    speciesLabelsList.add(labelLine);
                    sequenceData.put(labelLine, sequenceLine);
                    labelLine = "";
                    sequenceLine = "";
                }

                labelLine = readLine.substring(1);
                // Only the text up to the first whitespace is kept: ">hs chr1 build" gives the
                // label "hs".
                labelLine = labelLine.split("\\s")[0];

            } else {
                //Not a label line so it's part of the sequence
                sequenceLine = sequenceLine.concat(readLine);
            }
        }

        // The last record is added unconditionally. Empty input therefore yields one label "" with
        // an empty sequence, so index 0 always exists below.
        speciesLabelsList.add(labelLine);
        speciesLabels = new String[speciesLabelsList.size()];
        // A repeated label appears twice in speciesLabels, but the map keeps only the later
        // sequence.
        speciesLabels = speciesLabelsList.toArray(speciesLabels);
        //Setting the last sequenceData
        sequenceData.put(labelLine, sequenceLine);

        //Set Reference Species Label
        this.refSpeciesLabel = speciesLabels[0];

        return true;
    }

    private boolean parseFastaFileToHashMap(File fastaAlignmentFile) {

        // The file is closed after parsing; a null Scanner for a missing file is skipped.
        try (Scanner fastaSequenceScanner = openFile(fastaAlignmentFile)) {
            // With a missing file, openFile returns null and the parser returns false without
            // reading.
            return this.parseScannerToHashMap(fastaSequenceScanner);
        }
    }

    private boolean parseFastaAlignmentStringToHashMap(String fastaAlignmentString) {
        // The Scanner reads the string line by line exactly as it would read a file.
        Scanner fastaSequenceScanner = new Scanner(fastaAlignmentString);
        return this.parseScannerToHashMap(fastaSequenceScanner);
    }

    /**
     * Rebuilds the ungapped map from sequenceData in speciesLabels order. It returns false if any
     * record fails, for example a label with no stored sequence.
     */
    public boolean createUngappedSequenceList() {
        sequenceDataNoGaps.clear();
        String tempSeq = "";
        for (int seqID = 0; seqID < speciesLabels.length; seqID++) {
            try {
                tempSeq = sequenceData.get(speciesLabels[seqID]);
                sequenceDataNoGaps.put(speciesLabels[seqID], this.removeGaps(tempSeq));
            } catch (Exception e) {
                System.err.println("Unable to create ungapped sequence:" + e.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * For each reference column holding a letter, counts the records (the reference included) with
     * the same letter there, ignoring case, and stores count*100/numSeqs truncated. With 3 records
     * reading "A", "a" and "-", the result is 66. Reference gap columns get no entry.
     */
    public void calcConsPercent() {

        int numSeqs = speciesLabels.length;
        int consLevel = 0;
        ArrayList<Integer> consData = new ArrayList<>();
        String[] alignedSeqs = new String[speciesLabels.length];

        for (int speciesCounter = 0; speciesCounter < speciesLabels.length; speciesCounter++) {
            alignedSeqs[speciesCounter] = sequenceData.get(speciesLabels[speciesCounter]);
        }
        String refSeq = alignedSeqs[0];

        // A single record gets 100 for every base. The loop below then rebuilds the same values,
        // since the only record always matches itself.
        if (alignedSeqs.length == 1) {
            System.out.println("Only One Sequence");
            int ungappedRefSeqLength = this.sequenceDataNoGaps.get(speciesLabels[0]).length();
            consPercentArray = new int[ungappedRefSeqLength];
            Arrays.fill(consPercentArray, 100);
        }

        for (int i = 0; i < alignedSeqs[0].length(); i++) {
            consLevel = 0;
            char tempChar = refSeq.charAt(i);
            if (Character.isLetter(tempChar)) {
                for (int j = 0; j < numSeqs; j++) {
                    // Records shorter than the reference do not count as matches in columns past
                    // their end.
                    if ((alignedSeqs[j].length() - 1) >= i) {
                        if (Character.toUpperCase(tempChar) == Character.toUpperCase(alignedSeqs[j].charAt(i))) {
                            consLevel++;
                        }
                    }
                }
                consLevel = (consLevel * 100) / numSeqs;
                consData.add(consLevel);
            }
        }
        consPercentArray = new int[consData.size()];
        for (int i = 0; i < consPercentArray.length; i++) {
            consPercentArray[i] = consData.get(i);
        }
    }

    //Average each position with the following positions over the blur window
    public int[] calcBlurredConsArray(int[] consArray, int blur) {

        if (consArray == null) {
            return null;
        }

        int[] returnArray = new int[consArray.length];
        System.out.println("Calculating Blurred Cons Percent array");
        //Loop through the nucleotide positions
        int seqLength = returnArray.length;
        for (int nucPos = 0; nucPos < seqLength; nucPos++) {

            // Get the Cons Percent inputs around this position
            int endBlurPos = 0;
            if (nucPos <= (seqLength - blur)) {
                endBlurPos = nucPos + blur;
            } else {
                endBlurPos = seqLength;
            }

            returnArray[nucPos] = calcAverage(Arrays.copyOfRange(consArray, nucPos, endBlurPos));
        }
        //Return the result
        return returnArray;
    }

    /**
     * The output length is the input length divided by zoom, rounded up: 10 values at zoom 3 give
     * 4 outputs, and at zoom 0.5 give 20. A result no longer than the input means grouping; a
     * longer one means repeating values.
     */
    public int[] calcZoomedConsArray(int[] consArray, float zoom) {
        // Calculates the consArray that matches the current zoom position
        
        if (consArray == null) {
            return null;
        }
        
        int returnArrayLength;
        if ((int) (consArray.length % zoom) == 0) {
            returnArrayLength = (int) (consArray.length / zoom);
        } else {
            returnArrayLength = ((int) (consArray.length / zoom)) + 1;
        }

        
        //Initialize the return array with the size determined above
        int[] returnArray = new int[returnArrayLength];

        //If the return array size is equal to or smaller than the input array, this is a zoom in request
        if (returnArray.length <= consArray.length) {
            // Group size is zoom truncated to an int and at least 1, so zoom 1.5 groups single
            // values.
            returnArray = calcZoomedInConsArray(consArray, returnArray, Math.max((int) zoom, 1));

        } else {
            returnArray = calcZoomedOutConsArray(consArray, returnArray);

        }

        //Return the result
        return returnArray;
    }

    public int[] calcZoomedOutConsArray(int[] consArray, int[] returnArray) {

        // Each output position reads the input at the same fraction of the length. With 10 values
        // at zoom 0.5 there are 20 outputs, so output positions 0 and 1 both read input 0.
        //Loop through the return Array
        for (int returnArrayPos = 0; returnArrayPos < returnArray.length; returnArrayPos++) {
            // The index stays below consArray.length because returnArrayPos is always below
            // returnArray.length.
            returnArray[returnArrayPos] = consArray[returnArrayPos * consArray.length / returnArray.length];
        }
        return returnArray;
    }

    /**
     * Output i averages input values [i*zoom, (i+1)*zoom), and the last group is cut off at the
     * end. With 10 values and zoom 3 the groups are [0,3), [3,6), [6,9) and [9,10).
     */
    public int[] calcZoomedInConsArray(int[] consArray, int[] returnArray, int zoom) {

        //Loop through the return Array
        for (int returnArrayPos = 0; returnArrayPos < returnArray.length; returnArrayPos++) {

            //Determine the start and end positions in the consArray that correspond to the current returnArray position
            int endPos = 0;
            int avgCons = 0;
            if (consArray.length >= ((returnArrayPos * zoom) + zoom)) {
                endPos = (returnArrayPos * zoom) + zoom;
            } else {
                endPos = consArray.length;
            }

            //Average over this range and set the avg value to the corresponding returnArray position
            returnArray[returnArrayPos] = calcAverage(Arrays.copyOfRange(consArray, returnArrayPos * zoom, endPos));
        }
        return returnArray;
    }

    /**
     * Integer mean that truncates: [1,2] gives 1. A null or empty array gives 0 instead of
     * dividing by zero.
     */
    public static int calcAverage(int[] intArray) {
        if (intArray == null || intArray.length == 0) {
            System.out.println("CalcAverage was trying to divide by 0");
            return 0;
        }

        int returnValue = 0;
        for (int currentInt : intArray) {
            returnValue += currentInt;
        }
        returnValue = returnValue / intArray.length;
        return returnValue;

    }

    /**
     * Uses the blur and zoom factors stored on this object, which default to 1 and 1.
     */
    public int[] getConsPercentArray() {
        return getConsPercentArray(this.blurFactor, this.zoomFactor);
    }

    /**
     * Blurs first, then zooms the blurred values. With blur 1 and zoom 1 the stored array itself
     * is returned, so changes a caller makes to it change this object's data.
     */
    public int[] getConsPercentArray(int blur, float zoom) {

        int[] blurArray;
        if (blur == 1) {
            blurArray = this.consPercentArray;
        } else {
            blurArray = calcBlurredConsArray(consPercentArray, blur);
        }

        int[] zoomBlurArray;
        if (zoom == 1) {
            zoomBlurArray = blurArray;
        } else {
            zoomBlurArray = calcZoomedConsArray(blurArray, zoom);
        }
        return zoomBlurArray;
    }

    /**
     * For each record, maps every ungapped position to the gapped column of that base: "A-CG"
     * gives [0,2,3]. The array is strictly increasing, which is what getUngappedPosition's binary
     * search relies on.
     */
    public boolean createSeqGapsConvIndex() {

        seqGapsConvIndex = new HashMap<>();
        for (String currentSpecies : speciesLabels) {
            String ungappedSequence = this.sequenceDataNoGaps.get(currentSpecies);
            String gappedSequence = this.sequenceData.get(currentSpecies);
            int[] tempConversionArray = new int[ungappedSequence.length()];

            int ungappedPosition = 0;
            for (int gappedPosition = 0; gappedPosition < gappedSequence.length(); gappedPosition++) {
                char tempChar = Character.toUpperCase(gappedSequence.charAt(gappedPosition));
                if (Character.isLetter(tempChar)) {
                    tempConversionArray[ungappedPosition] = gappedPosition;
                    ungappedPosition++;
                }
            }
            if (ungappedPosition != ungappedSequence.length()) {
                System.out.println("Something went wrong in createSeqGapsConvIndex");
                System.out.println("ungappedPosition=" + ungappedPosition + ",ungappedSequenceLength=" + ungappedSequence.length());
                // Returns false with the map holding only the records processed so far.
                return false;
            }
            seqGapsConvIndex.put(currentSpecies, tempConversionArray);
        }

        return true;

    }

    /**
     * Builds the same base-to-column tables as createSeqGapsConvIndex, but for the given strings,
     * stored by array index, and replaces any previous tables.
     */
    public boolean createGapConverters(String[] alignedSequences) {
        ArrayList<Integer> tempConvIndexList = new ArrayList<>();

        refSeqConvIndex = new int[alignedSequences.length][];

        //Loop through each sequence
        for (int currentSeq = 0; currentSeq < alignedSequences.length; currentSeq++) {

            String inputString = alignedSequences[currentSeq];
            tempConvIndexList.clear();

            for (int gappedPosition = 0; gappedPosition < inputString.length(); gappedPosition++) {
                char tempChar = Character.toUpperCase(inputString.charAt(gappedPosition));
                if (Character.isLetter(tempChar)) {
                    tempConvIndexList.add(gappedPosition);
                }

            }
            refSeqConvIndex[currentSeq] = new int[tempConvIndexList.size()];
            for (int ungappedPosition = 0; ungappedPosition < tempConvIndexList.size(); ungappedPosition++) {
                refSeqConvIndex[currentSeq][ungappedPosition] = tempConvIndexList.get(ungappedPosition);
            }
        }
        return true;

    }

    /**
     * Prints labels in speciesLabels order, with either the gapped or the ungapped sequence for
     * each.
     */
    public void printAlignment(boolean printGaps) {

        for (int seqIndex = 0; seqIndex < speciesLabels.length; seqIndex++) {
            System.out.println(">" + speciesLabels[seqIndex]);
            if (printGaps) {
                String sequenceString = sequenceData.get(speciesLabels[seqIndex]);
                System.out.println(sequenceString);
            } else {
                String sequenceString = sequenceDataNoGaps.get(speciesLabels[seqIndex]);
                System.out.println(sequenceString);
            }
        }
    }

    /**
     * Returns null, not an exception, when the file cannot be opened; the callers here check for
     * that.
     */
    public static Scanner openFile(File newFile){
       
        try {
            return new Scanner(newFile);
        } catch (FileNotFoundException ex) {
            System.err.println("Could not open Alignment File:"+ex.toString());
            return null;
        }

    }
    
    // Setters/Getters
    public String[] getSpeciesLabels() {
        return speciesLabels;
    }

    public int getBlurFactor() {
        return blurFactor;
    }

    /**
     * Becomes the blur window width in getConsPercentArray(); 1 means no blur.
     */
    public void setBlurFactor(int newBlur) {
        blurFactor = newBlur;
    }

    public float getZoomFactor() {
        return this.zoomFactor;
    }

    /**
     * Becomes the zoom divisor in getConsPercentArray(); 1 means no zoom, and values below 1
     * repeat values.
     */
    public void setZoomFactor(float newZoom) {
        zoomFactor = newZoom;
    }

    /**
     * False when a constructor returned early because the file was missing or the string was
     * empty.
     */
    public boolean isSuccess() {
        return success;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    // Getters
    public String getSequenceName() {
        return sequenceName;
    }

    public String getSequenceFileName() {
        return sequenceFileName;
    }

    public File getSequenceFile() {
        return sequenceFile;
    }

    public int[] getSeqLengthArray() {
        return seqLengthArray;
    }

    public int[] getFullConsPercentArray() {
        return consPercentArray;
    }

    public int[][] getRefSeqConvIndex() {
        return refSeqConvIndex;
    }

    public String getSequenceData(String speciesLabel) {
        return this.sequenceData.get(speciesLabel);
    }

    /**
     * Returns the live map, so changes made through it bypass the derived arrays and indexes.
     */
    public HashMap getSequenceData() {
        return this.sequenceData;
    }
    
    public String[] getSequenceDataAsArray(){
        String[] sequenceArray = new String[this.speciesLabels.length];
        for (int seqID=0; seqID<sequenceArray.length; seqID++){
            sequenceArray[seqID]=sequenceData.get(speciesLabels[seqID]);
        }
        return sequenceArray;
    }

    public String getSequenceDataNoGaps(String speciesLabel) {
        return sequenceDataNoGaps.get(speciesLabel);
    }
    
    /**
     * Returns length characters starting at startPosition in the gapped or ungapped string, passed
     * through Motif.revComp when orientation is negative. An out-of-range span throws
     * StringIndexOutOfBoundsException, and an unknown or empty record gives null.
     */
    public String getSubsequence(String speciesLabel, int startPosition, int length, boolean gapped, int orientation){
        
        String sequence = (gapped)?this.getSequenceData(speciesLabel):this.getSequenceDataNoGaps(speciesLabel);
        if (sequence==null || sequence.isEmpty()){
            return null;
        }
        String subsequence = sequence.substring(startPosition, startPosition+length);
        if (orientation<0){
            subsequence = Motif.revComp(subsequence);
        }
        
        return subsequence;
    }

    public HashMap getSequenceDataNoGaps() {
        return sequenceDataNoGaps;
    }

    public String[] getSequenceDataNoGapsAsArray() {
        String[] sequenceArray = new String[this.speciesLabels.length];
        for (int seqID = 0; seqID < sequenceArray.length; seqID++) {
            sequenceArray[seqID] = sequenceDataNoGaps.get(speciesLabels[seqID]);
        }
        return sequenceArray;
    }
    
    /**
     * Returns the last selected entry in array order, or null if none is selected. Objects built
     * by these constructors start out selected.
     */
    public static AlignedSequence getSelectedAlignedSequence(AlignedSequence[] oldAlignedSequences){
        
        //Find the selected aligned sequence
        AlignedSequence selectedAlignedSequence = null;
        for (AlignedSequence currentAlignedSequence : oldAlignedSequences) {
            System.out.println("Current Aligned Sequence selection:"+ currentAlignedSequence.getSequenceName()+":"+currentAlignedSequence.isSelected());
            if (currentAlignedSequence.isSelected()) {
                selectedAlignedSequence = currentAlignedSequence;
            }
        }
        return selectedAlignedSequence;
    }
    
    /**
     * Lists each motif match covering currentPos in the given record. A match covers positions
     * from the absolute value of its position up to that plus the match length minus 1: position
     * 10 with length 4 covers 10 to 13. Each result joins the requested fields in fieldsArray
     * order.
     */
    String[] findMatchesAtPosition(int currentPos, String speciesLabel, String[] fieldsArray){
            ArrayList<String> returnStringArrayList = new ArrayList<>();
            
            //Generate ArrayList of strings of motifs which match at the current position
            //Loop through the loaded Motifs
            for (Motif currentMotif : this.motifMap.values()) {
                
                //Loop through the matches per motif for this sequence per species
                for (Match currentMatch : currentMotif.getMatches(this.getSequenceName(), speciesLabel).values()) {
                   
                    //Check if the current match position matches the current position
                    if (Math.abs(currentMatch.getPosition()) <= currentPos) {
                        String matchingMotifSequence = currentMatch.getMatchingMotifSequence();
                        
                        int matchLength = 0;
                        // A match whose recorded sequence is "PWM" takes its length from the
                        // motif, which is then cast to PWMMotif.
                        if (matchingMotifSequence.equalsIgnoreCase("PWM")) {
                            matchLength = ((PWMMotif)currentMotif).getMotifLength();
                        } else {
                            matchLength = matchingMotifSequence.length();
                        }
                        if (Math.abs(currentMatch.getPosition()) + matchLength > currentPos) {
                            StringBuilder formattedStringBuilder = new StringBuilder();
                            for (String currentField : fieldsArray) {
                                switch (currentField) {
                                    case "motifName":
                                        formattedStringBuilder.append(currentMotif.getMotifName()).append(":");
                                        break;
                                    case "position":
                                        // Uses the signed match position: position 10 with length
                                        // 4 prints "10-13bp".
                                        formattedStringBuilder.append(currentMatch.getPosition()).append("-").append(currentMatch.getPosition()+matchLength-1).append("bp").append(",");

                                        break;
                                    case "orientation":
                                        formattedStringBuilder.append(currentMatch.getOrientation()).append(",");
                                        break;
                                    case "orientationString":
                                        String orientationString = (currentMatch.getOrientation() >= 0) ? "+" : "-";
                                        formattedStringBuilder.append(orientationString).append(",");
                                        break;
                                    case "score":
                                        String scoreString;
                                        // Motif type 1 reports the score as a whole number of
                                        // mismatches, type 2 as an absolute value with two
                                        // decimals, and any other type as unknown.
                                        switch (currentMotif.getMotifType()) {
                                            case 1:
                                                scoreString = String.format("%d mismatches", (int) currentMatch.getScore());
                                                break;
                                            case 2:
                                                scoreString = String.format("score(-ln): %.2f", Math.abs(currentMatch.getScore()));
                                                break;
                                            default:
                                                scoreString = "unknown score";
                                                break;
                                        }
                                        formattedStringBuilder.append(scoreString).append(",");
                                        break;
                                    default:
                                        // An unrecognised field name adds an empty field, so the
                                        // number of separators still follows fieldsArray.
                                        formattedStringBuilder.append("").append(",");
                                        break;
                                }
                            }
                            // Strips only the final comma. With fields motifName and
                            // orientationString, this gives "name:+".
                            returnStringArrayList.add(formattedStringBuilder.toString().replaceAll(",$", ""));
                        }
                    }
                }
            }
            return returnStringArrayList.toArray(new String[returnStringArrayList.size()]);
    }
}
