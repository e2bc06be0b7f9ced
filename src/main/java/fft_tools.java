import java.lang.reflect.Array;

public class fft_tools {

    /** Calculate windowed FFT on a whole soundfile's worth of data, using
    Hamming windows, advancing by hopratio of a window each time, + zero-padding the end of the input signal */
	
    public static void windowed_FFT(int FFTsize, double hopratio, boolean inverse, double[] input_real, double[] input_imag, double [] output_real, double[] output_imag){

	double[] tmp_hwindow;
	double[]  tmp_fft_real =new double[FFTsize]; 
	double[]  tmp_fft_imag =new double[FFTsize]; 
	double[]  tmp_input_real =new double[FFTsize];
	double[]  tmp_input_imag =new double[FFTsize];
		
	int i,j;
	/* Set up the window and constants */

	tmp_hwindow = hammingWindow((short) FFTsize);
		
	for(i=0;i<Array.getLength(input_real)/2;i++) {
	    output_real[i]=0.0;
	    output_imag[i]=0.0;
	}
	    
		
	// Frame count is input length over hop size; e.g. 4096 samples, FFTsize 1024 and hopratio 0.5
	// give 8 frames.
	int iter = (int) (StrictMath.round(Array.getLength(input_real))/(FFTsize*hopratio));

	int input_i=0, output_i=0;

	for(j=0;j<iter;j++) { /* Outer loop (read frames) */
	    for(i=0;i<FFTsize;i++,input_i++) { /* Inner loop (read within frame) */
		// Reads past the end of the input are padded with zeros.
		if (input_i < Array.getLength(input_real)){
		    tmp_input_real[i] = input_real[input_i];
		    tmp_input_imag[i] = input_imag[input_i];	      
		} else {
		    tmp_input_real[i] = 0.0;
		    tmp_input_imag[i] = 0.0;
		}
	    }
	    
	    fftdouble(FFTsize, inverse, tmp_input_real, tmp_input_imag, tmp_fft_real, tmp_fft_imag);

	    /* Add in the frame */

	    for(i=0;i<FFTsize && output_i < Array.getLength(output_real);i++,output_i++) {
		// The window is applied to each frame's FFT result, and overlapping frames are summed into
		// the output.
		output_real[output_i] += tmp_fft_real[i]*tmp_hwindow[i];
		output_imag[output_i] += tmp_fft_imag[i]*tmp_hwindow[i];
	    }
	
	    /* Move the soundfile pointers back down, so the next frame starts a hop after this one */
	    input_i -= (int) (FFTsize*(1-hopratio));
	    output_i -= (int) (FFTsize*(1-hopratio));

	}
    } /* END OF FFT function */


    /** 
	Array-passing fft function. The sign of the angle is flipped and the
	result divided by n when inverting.
    */

    final static double twoPi = 2 * Math.PI;
    
    /**
     * n must be a power of two of at least 2; ai may be null and is then read as zeros.
     */
    public static void fftdouble(int n, boolean invert, double[] ar, 
				     double[] ai, double[] or, double[] oi)  {
		
	double tr,ti;
	double angle;
	if(invert==true) {
	    angle=-twoPi;
	} else {
	    angle=twoPi;
	}
	int i,j;
	
	int bitsNeeded = numberOfBitsNeeded (n);
	for (j=0; j < n ; j++)
	    {
		// Bit-reversed placement; e.g. with n 8, index 1 (001) goes to 4 (100).
		i = reverseBits (j, bitsNeeded);
		or[i] = ar[j];
		oi[i] = (ai == null) ? 0.0 : ai[j];
	    }
	
	for (int bit=1, bitm=2; bitm <= n; bit=bitm,bitm<<=1)
	    {
		double theta = angle / bitm; // 2*PI / m, negated for the inverse
		
		double tmp;
		double wtemp = Math.sin(-2 * theta);
		double wpi = Math.sin (-theta);

		tmp = Math.cos(-2 * theta);
		double wpr = Math.cos (-theta);
		double twoWpr = 2 * wpr;
				
		double[] 		wr = new double[3];
		double[] 		wi = new double[3];
				
		
		for (int k=0; k< n; k += bitm)
		    {
			wr[2] = tmp; 
			wr[1] = wpr;
			wi[2] = wtemp; 
			wi[1] = wpi;
			for (i=k, j=0; j < bit; j++, i++)
			    {
				int	m = i + bit;
					
				// Chebyshev recurrence: seeding with angles -2θ and -θ makes the first twiddle cos
				// 0 = 1, sin 0 = 0.
				wr[0] = twoWpr * wr[1] - wr[2];
				wr[2] = wr[1]; 
				wr[1] = wr[0];

				wi[0] = twoWpr * wi[1] - wi[2];
				wi[2] = wi[1];
				wi[1] = wi[0];
					
				tr = wr[0] * or[m] - wi[0] * oi[m];
				ti = wr[0] * oi[m] + wi[0] * or[m];
				
				or[m] = or[i] -tr;
				oi[m] = oi[i] -ti;

				or[i] += tr;
				oi[i] += ti;
			    }		
		    }
	    }
	
	if (invert){
	    double norm = n; 
	    
	    for (i=0; i < n; i++)
		{
		    or[i] /= norm; 
		    oi[i] /= norm;
		}
	}
    }
    
    private static int numberOfBitsNeeded (int i)
    {
	if (i < 2) { 
	    System.out.println(" Error in fft argument to numberOfBitsNeeded is too small");
	    return 0; }
			
	// Returns the lowest set bit's index, which equals log2(i) for a power of two; e.g. 1024 gives
	// 10.
	for (int j=0;;j++) {
	    if ((i & (1 << j)) != 0)
		return j;
	}
    }


    private static int reverseBits (int v, int numBits)
    {
	int m = 0;
	for (int i=0; i<numBits; i++) 
	    {
		// e.g. v 6 (110) over 3 bits gives 3 (011).
		m = (m << 1) | (v & 0x1);
		v >>= 1;
	    }
	return m;
    }

    /** Compute the magnitude of the FFT */

    public static double[] computeFFTMagnitude(int FFTsize, double[] fft_output_real, double[] fft_output_imag){
	double[] fft_dB = new double[Array.getLength(fft_output_real)];
		
	for(int i=0;i<Array.getLength(fft_output_real);i++) {
	    // Each entry is sqrt(re² + im²); e.g. 3 and 4 give 5.
	    fft_dB[i] = Math.pow(fft_output_real[i]*fft_output_real[i] + fft_output_imag[i]*fft_output_imag[i],0.5);
	}
	return fft_dB;
    }


    private static double[] hammingWindow(short m){ 

	double[] h_window = new double[m];

	short L=(short)(m-1);

	short n;
	

	for(n=0;n<m;n++) {
	    // Dividing by m-1 makes both ends 0.54 - 0.46 = 0.08; the short argument limits m to
	    // 32767.
	    h_window[n] = 0.54-0.46*Math.cos(2*Math.PI*n/L);
	}
	
	return h_window;

    }

    public static double spectralCentroid(int sample_rate,int ffsize, double[] fft_dB){
	double top=0,bottom=0,frq=0;
	// Bin spacing; e.g. 44100 over 1024 is about 43.07 Hz. Only bins below half the size are
	// summed, and an all-zero spectrum gives NaN.
	double inc=sample_rate/(double)ffsize;

	for(int i=0;i<ffsize/2;i++,frq+=inc) {
	    top += frq*fft_dB[i];
	    bottom += fft_dB[i];
	}

	return top/bottom;
    }


    /** return the value of the minimum element */
	
    public static double minValue(double[] n){
	// An empty array returns Double.MAX_VALUE.
	double min = Double.MAX_VALUE;

	for(int i = 0; i < n.length;i++) {
	    if(n[i] < min) {
		min = n[i];
	    }
	}

	return min;


    }
	
    /** Copy the array with all its elements inverted and shifted so the smallest
	is zero, and return the minimum of the inverted values. If all elements
	are equal, nothing is copied and 0 is returned. */

    public static double copyAndInvert(double[] copy, double[] original){
		
	double min = 0;
	boolean notImage = false;
		
	// Fewer than two elements never set notImage, so 0 is returned and copy is left untouched.
	for(int i = 0; i < original.length - 1; i++) {
	    if(original[i] != original[i + 1]) {
		notImage = true;
		break;
	    }
	}

	if (!notImage) {
	    return min;
	}
	
    
	for(int i = 0; i < original.length; i++) {
	    copy[i] = -1.0 * original[i];
	}
		
	
	
	min = minValue(copy);
	

	for(int i = 0; i < copy.length; i++) {
	    // Shifting by -min makes the smallest element zero; e.g. {1, 3} inverts to {-1, -3}, min
	    // is -3, and copy becomes {2, 0}.
	    copy[i] += -min;
	}
	return min;
    }
    

}
