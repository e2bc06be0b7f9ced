/*
 * Turns sampled waveforms into spectral data. It offers mean removal, an in-place radix-2 FFT,
 * window generation, zero padding, and a spectrogram that slides a window along the signal,
 * transforms each frame and stores half-spectrum magnitudes as columns. While it runs, the
 * spectrogram reports progress through lengthOfTask, currentTaskStatus and statMessage, and a
 * caller can stop it by raising currentTaskStatus with setCurrentTaskStatus. Private peak routines
 * pick spectral peaks (findPeaks with hillClimbing), keep prominent ones (evalProminentPeaks),
 * search the gaps between them (findHarmonicBreaks with insertPartials) and drop inharmonic ones
 * (normalDistMethod with deleteInharmonics); these use maximumNumberOfPeaks as the array bound and
 * a zero location as the end marker. The rest are min, max and mean helpers, a float conversion
 * and a little-endian float writer.
 */
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public class SignalProcessing{

    private final double ONE_THIRD_D = 0.3333333333333333;
    double[] r = null;
    double[] acf = null;
    double[] k = null;
    double[] p = null;
    double[] residue = null;
    int stftDataLength = 0;
    /**
     * The arrays that getStftBins and getStftMags return by reference.
     */
    private double[] binOut;
    private double[] magOut;
    short counter = 0;
    private int maximumNumberOfPeaks;
    private int stftDataIndex;
    double[] smoothnesses = null;
    double[] centroids = null;
    private int saving = 0;
    private int acfRightBoundIndex;
    private LinkedList zeroXPairs;
    private double[] lpcB = new double[5];
    private double[] lpcA = new double[4];
    private int dataIndex;
    private int outputDataSize;
    private float freqCompNorm = 0.05f;

    //state used by updateAndCheckTaskStatus()
    private int lengthOfTask;
    private int currentTaskStatus = 0;

    /**
     * Rebuilt on each spectrogram frame by updateAndCheckTaskStatus and read through getMessage.
     */
    private String statMessage = "default...";
    private String taskType;

    /** 
     * remove the offset a signal got during the recording period.
     * @param data the original data
     * @return the new data
     */
    public double[] offsetCompensation(double data[]){
        double sum = 0d;
        // The work happens on a copy, so the caller's array is left as it was.
        double[] newData = new double[data.length];
        for (int i=0; i < data.length; i++) {
            newData[i] = data[i];
        }
        for (int i=0; i < newData.length; i++) {            
            sum += newData[i];
        }
        // The mean is subtracted from every sample, so {1,2,3} becomes {-1,0,1}. An empty array
        // gives an empty result.
        double val = sum * (1 / (double) newData.length);
        for (int i=0; i < newData.length; i++) {            
            newData[i] -= val;
        }
        return (newData);
    }
 
    /**
     * Iterative radix-2 FFT: the input goes into the output arrays in bit-reversed order, then
     * blocks of size 2, 4, ..., n are merged with butterflies. n should be a power of two of at
     * least 2, and each output array needs at least n entries. A null imaginary input counts as
     * all zeros. The inverse transform flips the angle sign and divides by n, so a forward and
     * then an inverse call give back the input.
     */
    void fftDouble (int n, boolean inverse, double[] xRealInput, double[] xImageInput, 
               double[] xRealOutput, double[] xImageOutput) {
	double angleNumerator = 2 * Math.PI;
	if (inverse) angleNumerator = -angleNumerator;
	
	int numOfBit = numberOfBitsNeeded(n);
	// Reverse all bits and put everything in output arrays
	for (int i=0; i<n; i++) {
	    // For n = 8 there are 3 bits, so index 1 (001) lands at 4 (100) and index 3 (011) lands at
	    // 6 (110).
	    int bit = reverseBits(i, numOfBit);
	    xRealOutput[bit] = xRealInput[i];
	    xImageOutput[bit] = (xImageInput == null) ? 0.0d : xImageInput[i];
	}
	
	// Perform the butterflies, twiddle factors come from the cosine/sine recurrence
	int blockEnd = 1;
	for (int blockSize = 2; blockSize <= n; blockSize <<= 1) {
	    double deltaAngle = angleNumerator / blockSize;
	    // These seeds start the recurrence c(j) = 2cos(delta)·c(j-1) − c(j-2). The first step
	    // yields cos 0 = 1 and sin 0 = 0, then cos(delta), cos(2·delta) and so on, so no sin or
	    // cos call is made per butterfly.
	    double sm2 = Math.sin(-2.0 * deltaAngle);
	    double sm1 = Math.sin(-deltaAngle);
	    double cm2 = Math.cos(-2.0 * deltaAngle);
	    double cm1 = Math.cos(-deltaAngle);
	    double w = 2.0 * cm1;
	    double[] ar = new double[3];
	    double[] ai = new double[3];
	    
	    for (int a=0; a<n; a+=blockSize) {
		// The seeds are reset for every block because each block's twiddle sequence starts again
		// at angle 0.
		ar[2] = cm2;
		ar[1] = cm1;
		ai[2] = sm2;
		ai[1] = sm1;
		int b = a;
		// blockEnd is half the current block size, and it pairs element b with element b +
		// blockEnd.
		for (int i=0; i<blockEnd; i++) {
		    ar[0] = w * ar[1] - ar[2];
		    ar[2] = ar[1];
		    ar[1] = ar[0];
		    
		    ai[0] = w * ai[1] - ai[2];
		    ai[2] = ai[1];
		    ai[1] = ai[0];
		    
		    int b2 = b + blockEnd;
		    // This is the complex product of the current twiddle and the lower element of the
		    // pair.
		    double vr = (ar[0] * xRealOutput[b2]) - (ai[0] * xImageOutput[b2]);
		    double vi = (ar[0] * xImageOutput[b2]) + (ai[0] * xRealOutput[b2]);
		    
		    // The lower element takes the difference before the upper element is overwritten with
		    // the sum. Both lines read the old value at b, so this order matters.
		    xRealOutput[b2] = xRealOutput[b] - vr;
		    xImageOutput[b2] = xImageOutput[b] - vi;
		    xRealOutput[b] += vr;
		    xImageOutput[b] += vi;
		    
		    b += 1;
		}
	    }
	    blockEnd = blockSize;
	}
	if (inverse) {
	    // Dividing by n undoes the factor n that the forward transform brings in.
	    double temp = n; // Normalize
	    for (int i=0; i<n; i++) {
		xRealOutput[i] /= temp;
		xImageOutput[i] /= temp;
	    }
	}
    }
    
// return the position of the lowest set bit of "numberOfElem" (log2 for powers of two)
private int numberOfBitsNeeded(int numberOfElem) {
	int grow = 0;
	// For n = 0 or 1 no bits are used, so reverseBits returns 0 for every index.
	if (numberOfElem < 2) {
	    System.out.println(" Error in fft argument to numberOfBitsNeeded is too small");
	    return 0;
	}
	else {
	    // This ends for any n of 2 or more, since such an n has a set bit. For example, 8 gives 3
	    // and 12 gives 2.
	    while (true){
		if ((numberOfElem & (1 << grow)) != 0) return grow;
		grow++;
	    }
	}
}
private int reverseBits (int input, int numOfBit) {
	int i, rev = 0;
	for (i=0; i<numOfBit; i++) {
	    // The low bit of input is shifted into rev, so with 3 bits, 6 (110) becomes 3 (011).
	    rev = (rev << 1) | (input & 1);
	    input >>= 1;
	}
	return rev;
}

    /**
	 * zero padding before fft analysis
     * @param time the data to be added padding
     * @param frequency the array to store new data with padding
     * @param from number of samples copied from the original data
     * @param to the end point up to which zeros are written
	 */
    public void zeroPadding (float[] time, double[] frequency, int from, int to) {
        // The first from samples are widened to double, and indexes from to to−1 are zeroed. from
        // must not exceed either array length, and to must not exceed frequency.length. If to ≤
        // from, nothing is zeroed, and entries at or past to are never touched.
        for (int i = 0; i < from; i++) {
            frequency[i] = (double)time[i];
        }
        for (int i = from; i < to; i++) {
            frequency[i] = 0d;
        }
    }

    public double[] computeFFTMagnitude (int nfft, double[] real, double[] imag) {
	    // Only the first nfft/2 bins are kept, since a real input gives a mirrored upper half.
	    // This local array hides the field of the same name, so the field does not change. For
	    // example, real 3 and imag 4 give 5.
	    double[] magOut = new double[nfft/2];
	    for (int i = 0; i<(nfft/2); i++){
	        magOut [i] = Math.pow(real[i]*real[i] + imag[i]*imag[i], 0.5d);
	    }
	    return magOut;
    }

    /**
     * Spectrogram procedure from floating point data
     *
     * @param data floating point waveform data
     */
    public double[][] spectrogram (double[] data, int maxWaveFormLength, short winLength, int nfft, float overlapFactor,
                                                                      int frameRate, String windowType) {
        // The window must fit inside the FFT length, otherwise null is returned after the message
        // is printed.
        if (winLength > nfft) {
            System.out.println("");
            System.out.println("SignalProcessing.spectrogram(): ");
            System.out.println("winLength is greater than fftSize.");
            System.out.println("signalSize: "+data.length);
            System.out.println("winLength: "+winLength);
            System.out.println("");
            return null;
        }

        // The hop size in samples: winLength 512 with overlapFactor 0.5 gives 256.
        int nStep = (int) ((float) winLength * (1f - overlapFactor));
        int grid_pointer = 0;
        int wave_pointer = 0;

        // Frame count = floor((length − nfft) / nStep). For example, 10000 samples, nfft 1024 and
        // hop 256 give 8976/256 = 35. Data shorter than nfft gives a negative count, and when it
        // is not capped, the allocation of resultImage throws NegativeArraySizeException.
        int stftZWPSize = (int) ((float) (data.length - nfft) / (float)nStep);

        // The frame count is limited to maxWaveFormLength. In the other case the computed count
        // stays and the two lines are printed.
        if (maxWaveFormLength <= stftZWPSize) {
			stftZWPSize = maxWaveFormLength;
        } else {
            System.out.println("numOfFrames: "+stftZWPSize+", stftDataLength: "+stftZWPSize);
            System.out.println("frame length too big, using max length instead");
        }

        double[] xData = new double [winLength];
	    double[] zeroPaddingDataImag = new double [nfft];
	    double[] zeroPaddingDataReal = new double [nfft];
	    double[] temp2 = new double[nfft/2];
        // Indexed [bin][frame]: each column is one frame's half spectrum.
        double[][] resultImage = new double[nfft/2][stftZWPSize];
        double[] window;

        // The names must match exactly. Any other string, even with different case, gives the
        // rectangular window, and a null windowType throws.
        if (windowType.compareTo("hamming") == 0) {
            window = hammingWindow(winLength);
        } else if (windowType.compareTo("hanning") == 0) {
            window = hanningWindow(winLength);
        } else if (windowType.compareTo("blackman") == 0) {
            window = blackmanWindow(winLength);
        } else {
            window = rectangularWindow(winLength);
        }
        // Progress starts at 0 out of the frame count on every run.
        initTaskLength(stftZWPSize);
        resetCurrentTaskStatus();

        for (int frame=0; frame<stftZWPSize; frame++) {
            //exiting by returning null, this is done by checking the
            //TaskStatus  in the main class
            if (!updateAndCheckTaskStatus()) {
                return null;
            }
            // Each frame gets a fresh zero-padded copy starting at wave_pointer. The two output
            // arrays are reused across frames because the bit-reversal pass writes all nfft
            // entries of each.
            fftDouble(nfft, false, windowSignal (data, wave_pointer, window, winLength, 0, nfft), null,
                      zeroPaddingDataReal, zeroPaddingDataImag);
            double[] frameMag = computeFFTMagnitude(nfft, zeroPaddingDataReal, zeroPaddingDataImag);

            // The frame's magnitudes are copied into column grid_pointer, which always equals
            // frame.
            for (int k =0; k < nfft/2; k++) {
                  resultImage [k][grid_pointer] = frameMag[k];
            }
            grid_pointer++;
            // increment x pointer by the sample hop size
            wave_pointer += nStep;
        }
        System.out.println("done processing spectrogam");

	    return resultImage;
    }

    /**
     * generate hanning window
     *
     * @winLength - length of the window
     */
    public double[] hanningWindow ( short winLength ){
        // w(n) = 0.5(1 − cos(2πn/(N−1))), which is zero at both ends. N = 5 gives 0, 0.5, 1, 0.5,
        // 0. N = 1 divides 0 by 0 and gives NaN.
        double[] win = new double [winLength];
	    double PI= Math.PI;
        for (short count = 0; count < winLength; count++) {
	        win[count] = 0.5 * (1.0 - Math.cos(2 * PI * count / (winLength - 1)));
        }
        return win;
    }

    /**
     * generate hamming window
     * w(n) =  0.54 - 0.46 * cos(2px/M)
     *
     * @winLength - length of the window
     */
    public double[] hammingWindow ( short winLength ){
        double[] win = new double [winLength];
	    double PI= Math.PI;
        for (short count = 0; count < winLength; count++) {
            // Ends are 0.08 and the middle reaches 1.0, so the edges never go fully to zero.
            win[count] = 0.54 - 0.46 * Math.cos(2 * PI * count / (winLength - 1));
        }
        return win;
    }

    /**
     * generate blackman window
     *
     * @winLength - length of the window
     */
    public double[] blackmanWindow ( short winLength ){
        double[] win = new double [winLength];
        double PI= Math.PI;
        for ( short count = 0; count < winLength; count++) {
            // With N−1 in the denominator, both ends come to 0.42 − 0.5 + 0.08 = 0.
            win[count] = 0.42 - 0.5 * Math.cos(2 * PI * count / (winLength - 1)) + 0.08 * Math.cos(4 * PI * count / (winLength - 1));
        }
        return win;
    }

    /**
     * generate Rectangular window
     *
     * @winLength - length of the window
     */
    public double[] rectangularWindow (short winLength){
	    double[] win = new double [winLength];
        for ( short count = 0; count < winLength; count++) {
	        // All ones, so windowing leaves the samples unchanged.
	        win[count] = 1;
        }
        return win;
    }

     /**
     * window the signal with the specified window
     *
     * @param data - the sound signal
     * @param startPos - window at this position in the signal
     * @param window - the specified window
     * @param winLength - length of the window
     * @param offset - offset into both the signal chunk and the output
     * @param nfftSize - length of the zero padded output
     *
     */
    private double[] windowSignal
              ( double[] data, int startPos, double[] window,int winLength, int offset, int nfftSize) {
        // Entries not written by the loop stay zero, and they form the zero padding.
        double xData[] = new double [nfftSize];
        int count;
        for (int zwp = 0; zwp < nfftSize; zwp++) xData[zwp] = 0d;
        for (count = 0; count < winLength; count++) {
            // This reads data[startPos+offset ... startPos+offset+winLength−1] and needs
            // offset+winLength ≤ nfftSize. For example, winLength 400 with nfftSize 512 leaves 112
            // trailing zeros.
            xData [count + offset] =  data[count + startPos + offset] * window[count];
        }
        return xData;
    }

    /**
     * find the peaks of the magnitude data relative to its maximum
     */
    private int findPeaks (int peakRatio, int peakDeltaRatio, double[] magData,
						           int fftSize, double[] magOutP, double[] magOutAmp) {
        // Both thresholds scale with the frame's maximum. Maximum 100, peakDeltaRatio 10 and
        // peakRatio 20 give a drop of 10 and a rise of 5. The return value is the number of peaks
        // written to magOutP and magOutAmp.
        double peakInThisFrame = maxPosValue (magData, fftSize);         //find max peak value in the frame
	    float peakDeltaValue = (float)peakInThisFrame/(float)peakDeltaRatio;  //drop below a peak needed to accept it
	    float threshold = (float)peakInThisFrame / (float)peakRatio;     //rise above a valley needed to start a new peak
	    int n;
	    n = hillClimbing (magData, peakDeltaValue, threshold, fftSize,
                                     peakInThisFrame, magOutP, magOutAmp);
	    return n;
	}

    /**
     * the hill climbing algorithm that is used to
     * detect peaks in findPeaks(); a peak is stored once the data
     * falls dropThreshold below it, a new peak is searched once the
     * data rises riseThreshold above the following valley
     *
     */
    private int hillClimbing(double[] magData, float dropThreshold, float riseThreshold,
							 int fftSize, double magMax, double[] magOutP, double[] magOutAmp) {
	    boolean peak = false;       //current peak is stored, waiting for the next rise
	    boolean ascended = false;   //an ascending zone has been seen
	    int peakNumber = 0;
	    int peakLoc = 0;
	    int rLoop = 0;
	    double peakAmp = 0d;
	    double valleyAmp = 0d;
	    // kValue is the forward slope magData[i+1] − magData[i], so fftSize must be at least 2.
	    // The output arrays must have room for every stored peak, because no limit is checked.
	    double kValue = magData[rLoop + 1] - magData[rLoop];

	    // Trace with {0,5,10,4,1,6,2}, drop 3 and rise 3. The climb stops at index 2 (10). The
	    // descent passes 4, which is 6 below, so peak (2, 10) is stored and the valley is 1.
	    // Rising to 6 exceeds 1+3, which clears the stored state, and 6 becomes the candidate. The
	    // data then ends before it can drop, so 1 is returned.
	    while (true) {
		    if (kValue > 0) {
			    rLoop++;
			    // Stops once rLoop + 1 would pass the last sample, so a peak that never drops
			    // enough before the end is not counted.
			    if (rLoop > fftSize - 2) return peakNumber;

			    kValue = magData[rLoop + 1] - magData[rLoop];
			    if (peak && (magData[rLoop] > valleyAmp + riseThreshold)) {
				    peakAmp = 0d;
				    peak = false;
			    }
			    ascended = true;
		    } else {
			    // A candidate is taken only after some ascent, so a spectrum that falls from index
			    // 0 has no candidate until it first rises.
			    if (ascended && (magData[rLoop] > peakAmp)) {
				    peakLoc = rLoop;
				    peakAmp = magData[rLoop];
			    }

			    for (; kValue <= 0; kValue = magData[rLoop + 1] - magData[rLoop]) {
				    // The peak flag makes each candidate stored once, however long the descent
				    // lasts.
				    if (!peak && (peakAmp - magData[rLoop] > dropThreshold)) {
					    peak = true;
					    magOutP[peakNumber] = peakLoc;
					    magOutAmp[peakNumber] = peakAmp;
					    peakNumber++;
				    }
				    rLoop++;
				    if (rLoop > fftSize - 2) return peakNumber;
			    }

			    // The bottom of the descent becomes the reference the next rise must clear before
			    // a new peak may start.
			    if (peak) valleyAmp = magData[rLoop];
		    }
	    }
    }

    private int evalProminentPeaks (double[] peakLoc, double[]  peakAmp, float peakAmpRatio, int maximumPeakNo) {
        int score = 0;

        // Zero marks an unused location, so a zero at index 1 means at most one peak. The arrays
        // stay as they are and 1 is returned.
        if (peakLoc[1] == 0) return ++score;

        double[]  leftLoc = new double[maximumPeakNo];
        double[]  leftAmp = new double[maximumPeakNo];
        double[]  leftLocTmp = new double[maximumPeakNo];
        double[]  leftAmpTmp = new double[maximumPeakNo];
        double[]  rightLoc = new double[maximumPeakNo];
        double[]  rightAmp = new double[maximumPeakNo];

        for (int jjj = 0; jjj < maximumPeakNo; jjj++) {
            leftLoc[jjj]=0d;
            leftAmp[jjj]=0d;
            leftLocTmp[jjj]=0d;
            leftAmpTmp[jjj]=0d;
            rightLoc[jjj]=0d;
            rightAmp[jjj]=0d;      
	    }

        double peakAmpMax = 0;
        int rLoop=0;
        int indexMax=-1;
        int kLoop=-1;

        // peakAmpRatio is a percentage: 50 gives 0.5.
        float threshold = peakAmpRatio / 100f;
        // The strict comparison keeps the first of equal maxima. If no amplitude is positive,
        // kLoop stays −1 and nothing is kept.
        for (rLoop = 0; rLoop < maximumPeakNo; rLoop++) {
            if (peakAmp[rLoop] > peakAmpMax) {
                peakAmpMax = peakAmp[rLoop];
                indexMax = (int)peakLoc[rLoop];
                kLoop = rLoop;
            }
        }

        double serial=peakAmpMax;
        int n2=0;
        // Walking left from the maximum, a peak is kept when it exceeds the threshold times the
        // last kept amplitude. With amps {2,8,3,10,1} and 0.5, this keeps 10 and then 8 (3 ≤ 5, 2
        // ≤ 4). The maximum itself is included only when the ratio is below 100.
        for (rLoop=kLoop;rLoop>=0;rLoop--) {
            if (peakAmp[rLoop] > serial * threshold) {
                leftAmp[n2] = peakAmp[rLoop];
                leftLoc[n2] = peakLoc[rLoop];
                serial = peakAmp[rLoop];
                n2++;
            }
        }

        if (n2 > 0) {
            // The left chain was gathered right to left, so reversing it restores ascending
            // location order, here [8,10].
            for (int dd=0; dd<n2; dd++) {
                leftAmpTmp[n2-1-dd]=leftAmp[dd];
                leftLocTmp[n2-1-dd]=leftLoc[dd];
            }
        }

        int n3=0;
        serial = peakAmpMax;
        for (rLoop = kLoop + 1;rLoop < maximumPeakNo; rLoop++) {
            if (peakAmp[rLoop] > serial * threshold) {
                rightAmp[n3] = peakAmp[rLoop];
                rightLoc[n3] = peakLoc[rLoop];
                serial = peakAmp[rLoop];
                n3++;
            }
        }

        // The arrays are rewritten only when something was kept. Otherwise they stay as they are
        // and 0 is returned.
        if ((n2 > 0) || (n3 > 0)) {
            for (kLoop = 0; kLoop < maximumPeakNo; kLoop++) {
                peakLoc[kLoop]=0d;
                peakAmp[kLoop]=0d;
            }

            int nnn=0;
            for (kLoop=0;kLoop<n2;kLoop++) {
                peakAmp[kLoop] = leftAmpTmp[kLoop];
                peakLoc[kLoop] = leftLocTmp[kLoop];
                nnn++;
                score++;
            }

            for (rLoop = 0; rLoop < n3; rLoop++) {
                // The right chain goes straight after the n2 left entries, and the slots after it
                // stay zeroed.
                peakAmp[nnn + rLoop] = rightAmp[rLoop];
                peakLoc[nnn + rLoop] = rightLoc[rLoop];
                score++;
            }
        }
	    return score;
    }

    private int findHarmonicBreaks (double sigmaLowLimit, double sigmaHighLimit,
				                            double[] magData, float pssProminencePercentage, 
                                            float peakRatio,
				                            float peakDeltaRatio, 
                                            float prominenceAccuracy,
                                            float prominenceFactor,
				                            double[] peakLoc, double[] peakAmp) {
        float threshold = pssProminencePercentage/100f;
        float prominenceAccuracyFloat = prominenceAccuracy / 100f;
	    int tag =0;
	    int n1 = 0;
	    int i = 0;
	    int ttt = 0;

	    while ((n1 < maximumNumberOfPeaks) && (peakLoc[n1] != 0)) n1 ++;

        if (n1 == 0) return n1;

        // −1 marks an unused slot, and the scan for ttt below relies on it.
        double[] diffPeakLoc = new double[maximumNumberOfPeaks];
        double[] tmpt3b = new double[maximumNumberOfPeaks];
        double[] tmpt3c = new double[maximumNumberOfPeaks];
	    for (int jjj = 0; jjj < maximumNumberOfPeaks; jjj++) {
            diffPeakLoc[jjj] = -1d;
            tmpt3b[jjj] = -1d;
            tmpt3c[jjj] = -1d;
	    }

        for (int k=0; k<n1-1; k++) {
            diffPeakLoc[k] = peakLoc[k+1] -peakLoc[k];
        }
               
        double mean = mean (diffPeakLoc, n1 - 1);
        for (int k = 0; k < n1 - 1; k++) {
            // A gap is taken when its spacing lies strictly between the two limits times the mean.
            // Locations 10, 20, 40, 50 give spacings 10, 20, 10 with mean 13.3. With limits 1.2
            // and 2 only 20 fits, so bins 21 to 39 are searched.
            if ((diffPeakLoc[k] > sigmaLowLimit * mean) && (diffPeakLoc[k] < sigmaHighLimit * mean)) {
                tmpt3b[i] = peakLoc[k] + 1.0;
                tmpt3c[i] = peakLoc[k + 1] - 1.0;
                tag =1;
                i++;
            }            
        }

        // No gap qualified, so the peak count comes back unchanged.
        if (tag == 0) return n1;
        double[] sub_peakLoc = new double[maximumNumberOfPeaks];
        double[] sub_peakAmp = new double[maximumNumberOfPeaks];

       	// ttt takes the index of the first −1 slot among the first n1−1, which is the number of
       	// gaps stored before it. It stays 0 when no such slot is found.
       	for (int k=0; k< n1 - 1; k++) {
            if (tmpt3b[k] < 0) {
       	    	ttt = k;
                break;
            }
        }

        //find inharmonic peaks between the gaps
        for (int rLoop = 0; rLoop < ttt; rLoop++) {
            double[] input =
                new double[(int)(tmpt3c[rLoop] - tmpt3b[rLoop] + 1)];

            // The magnitudes between the gap bounds are copied, so the sub-search sees
            // gap-relative bins that start at 0.
            for (int k=0; k<=(int)(tmpt3c[rLoop] - tmpt3b[rLoop]); k++) {
                input[k] = magData[k + (int) tmpt3b[rLoop]];
            }

            for (int k = 0; k < n1 - 1 ; k++) {
                sub_peakLoc[k] = 0;
                sub_peakAmp[k] = 0;
            }

            // The peak ratios are scaled by the percentage and truncated, so 20 at 50 percent
            // becomes 10, which sets lower thresholds inside the gap.
            if (findPeaks (( short) (peakRatio * threshold),
                             (short) (peakDeltaRatio * threshold),
                             input, (int) (tmpt3c[rLoop] - tmpt3b[rLoop] + 1),
                             sub_peakLoc, sub_peakAmp) > 0) { //ie: found a peak
                int s1 = evalProminentPeaks (sub_peakLoc, sub_peakAmp, prominenceAccuracyFloat * 
                                                    prominenceFactor, maximumNumberOfPeaks);
              
                if (s1 > 0) { 
                    // The sub-peak locations are gap-relative, so adding the gap start turns them
                    // into full-spectrum bins.
                    for (int k = 0; k < s1; k++) sub_peakLoc[k] += tmpt3b[rLoop];
                    insertPartials (sub_peakLoc, sub_peakAmp, s1, peakLoc, peakAmp, n1); 
                    // insertPartials does not report back, so the count is raised here by the
                    // number inserted.
                    n1 +=s1;
                }
            }
        }
        return n1;
    }

    private void insertPartials (double[] bumps, double[] bump_peaks, int total, 
                                        double[] loc,  double[] peakAmp, int n1) {
        int posC = -1;
        int harmonicBreaks = -1;        
        int l;
        double[] loc_tmp2= new double[maximumNumberOfPeaks];
        double[] peakAmp_tmp2 = new double[maximumNumberOfPeaks];
        int ccc = 0;

        // The insertion point is the first existing location above the first new one. If there is
        // none, posC stays −1 and the arrays are left unchanged.
        for (int k = 0; k < maximumNumberOfPeaks; k++) {
            if (bumps[0] < loc[k]) {
            	posC = k;
                break;
            }
        }
 
        if (posC == -1) {
            System.out.println("bug in insertPartials ... this should not happen.");
            return;
        }

        // The tail from posC is saved, up to n1 entries or through the first zero, so it can be
        // moved after the insert.
        for(l = posC; l < n1; l++){
            loc_tmp2[l-posC] = loc[l];
            peakAmp_tmp2[l-posC] = peakAmp[l];
            ccc++;
            if (loc[l] == 0) break;
        }

        // This n1 is a local copy that now marks where the saved tail restarts. The caller keeps
        // its own count.
        n1 = total + posC;

        for (l=0; l < total; l++) {
            loc[l+posC] = bumps[l];
            peakAmp[l+posC] = bump_peaks[l];
        }

        // Example: loc {10,20,40,0}, bumps {28,33} and n1 = 3 give posC 2 and the result
        // {10,20,28,33,40}. The arrays need room for the shift.
        for (l=0; l<ccc; l++) {
            loc[n1+l] = loc_tmp2[l];
            peakAmp[n1+l] = peakAmp_tmp2[l];
        }
        return;
    }

    private int harmonicAnalysis (double[] PeakLoc, double[] PeakEnv,
                    float harmonicBreaksAccuracy, int maximumPeakNo,
                    int SIGNAL_LENGTH) {
        return(normalDistMethod (PeakLoc, PeakEnv, harmonicBreaksAccuracy, maximumPeakNo, SIGNAL_LENGTH));
    }

    /**
     * find harmonicity based on whether the frequency differences 
     * are similar to each other (sd). Any peak whose distance to the
     * nearest multiple of the mean interval is bigger than the scaled sd
     * is flagged as hit and its position is deleted
     *
     */
    private int normalDistMethod (double[] PeakLoc, double[] PeakEnv,
                final float harmonicBreaksAccuracy, int maximumPeakNo, int SIGNAL_LENGTH) {
        double mean_sd =0;
        double sd = 0;
        int l;
        double PeakIntv_Mean = 0;
        int hit = 0;
        double diffFreq=0;
        int[] inhar_hit_pos = new int[maximumPeakNo];
        double[] peakIntvArray = new double[SIGNAL_LENGTH];
        double[] tmptPeakLoc = new double[maximumPeakNo];

        // SIGNAL_LENGTH counts the intervals used. It is cut to maximumPeakNo−1 so that
        // PeakLoc[l+1] stays in range, and a single peak returns 1 unchanged. peakIntvArray was
        // sized first, so it stays large enough.
        if (SIGNAL_LENGTH >= maximumPeakNo) {
            if (maximumPeakNo == 1) return (maximumPeakNo);
            SIGNAL_LENGTH = maximumPeakNo-1;
        }

        /*compute the mean and SD of the peak intervals*/
        for (l =0; l < SIGNAL_LENGTH; l++) {
            peakIntvArray[l] = PeakLoc[l+1]-PeakLoc[l];
        }
        PeakIntv_Mean= mean(peakIntvArray, SIGNAL_LENGTH);

        for (l=0;l<SIGNAL_LENGTH;l++) mean_sd = mean_sd + 
                                Math.pow ((peakIntvArray[l]-PeakIntv_Mean), 2.0); 
        // This is the population SD of the intervals times the accuracy factor. Intervals 100,
        // 110, 90 give mean 100 and SD √(200/3) ≈ 8.16.
        sd = Math.pow (mean_sd/SIGNAL_LENGTH, 0.5) * harmonicBreaksAccuracy;

        double firstPeak = PeakLoc[0];
        hit=0;
        l=0;
        int k=0;     

        // l walks the peaks and k walks the ideal harmonic grid firstPeak + k·mean. A positive
        // diffFreq means the peak lies below its expected harmonic.
        while (l < maximumPeakNo) {
            diffFreq = firstPeak + k * PeakIntv_Mean - PeakLoc[l];
            if (Math.abs(diffFreq)>sd) {
                // Near but off the grid: a peak below its harmonic is flagged and the same
                // harmonic is kept, while a peak above is flagged and the harmonic moves on. With
                // first peak 100, mean 100 and SD 8.16, a peak at 310 compared with 300 gives −10,
                // so it is flagged and the next target is 400.
                if (Math.abs(diffFreq)<(PeakIntv_Mean * 0.8)) {
                    if (diffFreq>0) {   //l is inharmonic peak
                        inhar_hit_pos [hit] =(int)PeakLoc[l];
                        l++;            //detect next loop
                        hit++;
                    }
                    else {
                        inhar_hit_pos [hit] =(int)PeakLoc[l];
                        l++;
                        k++;
                        hit++;
                    }
                } else { 
                    if (diffFreq>0) { 
                        inhar_hit_pos [hit] =(int)PeakLoc[l];
                        l++;
                        hit++;
                    }
                    // When the peak is far above its harmonic, only k moves, so the same peak is
                    // checked against the next harmonic.
                    k++;
                }
            }
            else {//probably it is a harmonic peak
                // Within tolerance, if the next peak is closer to this harmonic, the current one
                // is flagged and the next is stepped over as the harmonic. This reads
                // PeakLoc[l+1], so the array must hold one entry past the one being checked.
                if (Math.abs(diffFreq)>Math.abs(firstPeak + k * PeakIntv_Mean - PeakLoc[l+1])) {
                                                              //Is  there a closer harmonic frequency?
                    inhar_hit_pos [hit] =(int)PeakLoc[l];
    	            l++;
    	            hit++;  
                }
                l++;
                k++;
            }
        }//end of while
        deleteInharmonics (inhar_hit_pos, PeakLoc, PeakEnv, maximumPeakNo);
        // The count of peaks left after removal.
        return (maximumPeakNo-hit);
    }

    private int deleteInharmonics
                  (int[] inhar_hit_pos, double[] PeakLoc,  double[] PeakEnv, int SIGNAL_LENGTH) {
        int p=0;
        int k=0;
        for (int l=0; l<SIGNAL_LENGTH; l++) {
            // The hits were recorded in ascending l order, so one forward pointer p is enough.
            // Unfilled hit slots hold 0, so once the hits are used up, a location of exactly 0 is
            // dropped too.
            if (PeakLoc [l]==inhar_hit_pos [p] ) {
                // deleting those inharmonic peaks
       	        p++;
		    } else {//for those harmonic peaks
	    	    PeakLoc[k] = PeakLoc[l];
		        PeakEnv[k++] = PeakEnv[l];
	        }
        }
	
	    /*fill the rest of PeakLoc with 0*/
	    for (int l =k; l < maximumNumberOfPeaks; l++) PeakLoc[l] = 0;
	    // Example: locations {100,200,310,400} with hit {310} become {100,200,400,0}, and 3 is
	    // returned. PeakEnv past k is left as it was.
	    return (SIGNAL_LENGTH-p);
	}

    /*
     * find the maximum of the magnitude
     *@param data the magnitude data
     *@param SIGNAL_LENGTH number of values to search
     *@return maximum of the data
     */
    public double maxPosValue (double[] data, int SIGNAL_LENGTH) {
	    // Double.MIN_VALUE is the smallest positive double, so data with no positive value, or an
	    // empty range, returns that tiny positive number.
	    double maximum = Double.MIN_VALUE;	
	    for(int count1 = 0; count1 < SIGNAL_LENGTH; count1++) {
		    if((data[count1]) > maximum) maximum = data[count1];
	    }
	    return maximum;
    }
    
    public double minNegValue (double[] data, int SIGNAL_LENGTH) {
        // An empty range returns Double.MAX_VALUE.
        double minimum = Double.MAX_VALUE;  
        for(int count1 = 0; count1 < SIGNAL_LENGTH; count1++) {
            if((data[count1]) < minimum) minimum = data[count1];
        }
        return minimum;
    }
    
    public double minValue (double[] data) {
        double minimum = Double.MAX_VALUE;
        for (int i = 0; i < data.length; i++) {
            if (data[i] < minimum) minimum = data[i];
        }
        return minimum;
    }

    public float minValue (float[] data) {
        float minimum = Float.MAX_VALUE;
        for (int i = 0; i < data.length; i++) {
            if (data[i] < minimum) minimum = data[i];
        }
        return minimum;
    }

    public double maxPosValue (double[] data, int from, int till) {
	    double maximum = Double.MIN_VALUE;	
	    for(int count1 = from; count1 < till; count1++) {
		    if((data[count1]) > maximum) maximum = data[count1];
	    }
	    return maximum;
    }

    public int maxPosIndex (double[] data, int from, int till) {
        int index=0;
        // Starts at index 0 rather than from, so a range with no positive value reports index 0.
        double maximum = Double.MIN_VALUE;  
        for(int count1 = from; count1 < till; count1++) {
            if((data[count1]) > maximum) {
                index = count1;
                maximum = data[count1];
            }
        }
        return index;
    }
    
    /**
     * find the maximum magnitude array
     *
     * @param data the magnitude array
     * @param from start from "from"
     * @param till end at "till"
     */
    public double maxValue (double[] data, int from, int till){
	    double maximum = Double.MIN_VALUE;	
	    for(int count = from; count < till; count++){
		    if((data[count]) > maximum) maximum = data[count];
	    }
	    return maximum;
    }

    public int maxValueIndex (double[] data, int from, int till){
        int index=0;
        // Like maxPosIndex, the result is 0 when no value in the range is positive.
        double maximum = Double.MIN_VALUE;  
        for(int count = from; count < till; count++){
            if((data[count]) > maximum) {
                index = count;
                maximum = data[count];
            }
        }
        return index;
    }

    /**
     * find the maximum magnitude array
     *
     * @param data the magnitude array
     */
    public double maxValue (double[] data){
	    double maximum = Double.MIN_VALUE;	
	    int count1 = 0;
	    for(int count = 0; count < data.length; count++){
		    if((data[count]) > maximum) maximum = data[count];
        }
        return maximum;
    }

    public float maxValue (float[] data){
	    // Float.MIN_VALUE is the smallest positive float, so all-nonpositive input returns it.
	    float maximum = Float.MIN_VALUE;	
	    int count1 = 0;
	    for(int count = 0; count < data.length; count++){
                    if((data[count]) > maximum) maximum = data[count];
	    }
	    return maximum;
    }

    public double maxAbsValue (double[] data){
	    double maximum = Double.MIN_VALUE;	
	    int count1 = 0;
	    for(int count = 0; count < data.length; count++){
            // Compares magnitudes, so −5 beats 3. All-zero input returns Double.MIN_VALUE.
            if(Math.abs(data[count]) > maximum) maximum = Math.abs(data[count]);
	    }
	    return maximum;
    }

    public void write2DiskFloat(String fileName, float[] outputArray, int dataLength) {

    // Each float's IEEE bits are written byte by byte, least significant first, which is
    // little-endian, unlike DataOutputStream.writeFloat. For example, 1.0f (0x3F800000) becomes 00
    // 00 80 3F. The file is created or overwritten. Write errors are dropped silently, and the
    // stream is closed in finally either way.
    DataOutputStream out = null;
    try {
                out = new DataOutputStream(
                          new FileOutputStream(fileName));
                for (int i = 0; i < dataLength; i++) {
                    long v = Float.floatToIntBits(outputArray[i]);
                    out.writeByte((int)(0xFF & v)); //lower order byte
                    out.writeByte((int)(0xFF & (v >> 8)));
                    out.writeByte((int)(0xFF & (v >> 16)));
                    out.writeByte((int)(0xFF & (v >> 24))); //higher order byte
                }
        } catch (IOException iox) {
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException iox1) {
            }
            out = null;
        }
        return;
    }

    public float[] double2Float (double[] input, int dataLength){
	    // Only the first dataLength values are converted. Magnitudes beyond float range become
	    // infinity.
	    float[] newData = new float[dataLength];
	    int count1 = 0;
	    for(int count = 0 ; count < dataLength; count++){
		    newData[count] = (float) input[count];
	    }
	    return newData;
    }

    public double mean(double[] value, int SIGNAL_LENGTH){
	    double output=0;
	    for(int count = 0;count<(SIGNAL_LENGTH);count++) output +=value[count];
	    // SIGNAL_LENGTH 0 gives 0/0, which is NaN.
	    return output/SIGNAL_LENGTH;
    }

    public double [] getStftBins () {
	    // Returns the field's own array, so changes made by the caller show up in this object.
	    return (binOut);
    }
    
    public double [] getStftMags () {
	    return (magOut);
    }
    
    public double [] getLpcResidual () {
       return residue;
    }

    int getCurrentTaskStatus(){
       return currentTaskStatus;
    }

    public void resetCurrentTaskStatus(){
       currentTaskStatus = 0;
    }

    public void setCurrentTaskStatus(int taskStatus){
       // Setting this to lengthOfTask or above makes the running spectrogram stop at its next
       // frame.
       currentTaskStatus = taskStatus;
    }

    private void initTaskLength(int length){
       lengthOfTask = length;
    }

    /**
     * update the current task status (currentTaskStatus).
     * If the current task status is greater than the length of
     * the whole task (lengthOfTask), the task status
     * will be set to lengthOfTask, and function will
     * return false. The main class should check the return value
     * of this function, and shutdown this task if it returns false.
     */
    private boolean updateAndCheckTaskStatus(){
       // The message counts frames finished before this call. With lengthOfTask 35, each of 35
       // calls returns true, and a 36th would give 36, clamp to 35 and return false.
       boolean taskRunning = true;
       statMessage = "Completed "+currentTaskStatus+" frames out of "+lengthOfTask+".";
       currentTaskStatus++;
       if ( currentTaskStatus > lengthOfTask ) {
            currentTaskStatus = lengthOfTask;
            taskRunning = false;
       }
       return taskRunning;
    }

    int getLengthOfTask(){
       return lengthOfTask;
    }

    String getMessage(){
       return statMessage;
    }
}
