import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/** All kinds of utility conversion routines */

public class conv_tools {

    /** Convert from short to float, scaled between -1 and 1 */
    public static float[] short_to_scaled_float(short arr[]) {
	float fout[] = new float[Array.getLength(arr)];
	
	for (int i = 0; i < Array.getLength(arr); i++){
	    // Dividing by 32768 maps -32768..32767 onto -1.0 up to just under 1.0; e.g. 16384 becomes
	    // 0.5.
	    fout[i] = (float) (1.0*arr[i]/(1.0*32768.0));}
	return fout;	  
    }
    
    /** Convert from float, scaled between -1 and 1, to short */
    public static short[] float_scaled_to_short(float arr[]) {
	short sout[] = new short[Array.getLength(arr)];
	
	for (int i = 0; i < Array.getLength(arr); i++){
	    // Inputs must stay below 1.0 in magnitude to fit a short; e.g. 0.5 becomes 16384.
	    sout[i] = (short) (arr[i]*32768);}
	return sout;	  
    }
    
   /** Convert from short to float, no scaling */
    public static float[] short_to_float(short arr[]) {
	float fout[] = new float[Array.getLength(arr)];
	
	for (int i = 0; i < Array.getLength(arr); i++){
	    fout[i] = new Short(arr[i]).floatValue();}
	return fout;	  
    }
    
    /** Convert from short to double, no scaling */
    public static double[] short_to_double(short arr[]) {
	double fout[] = new double[Array.getLength(arr)];
	
	for (int i = 0; i < Array.getLength(arr); i++){
	    fout[i] = new Short(arr[i]).doubleValue();}

	return fout;	  
    }

    /** Convert from short to double, no scaling */
    public static double short_to_double(short sarr) {

	return (new Short(sarr)).doubleValue();
    }
    
    /** Convert from float to short, with scaling between -1 and 1 */
    public static short[] float_to_short(float arr[], int datasize) {
	short sout[] = new short[Array.getLength(arr)];
	
	for (int i = 0; i < Array.getLength(arr); i++){
	    // Full scale is 2^(datasize-1)-1, e.g. 32767 for 16 bits; the cast truncates toward zero,
	    // so 0.5 becomes 16383.
	    sout[i] = (short) (arr[i]*(StrictMath.pow(2.0,datasize-1)-1));}
	return sout;	  
    }
    
    /** Convert from double to short, scaled to the given data size */
    public static short[] double_to_short(double arr[], int datasize) {
	short sout[] = new short[Array.getLength(arr)];
	
	for (int i = 0; i < Array.getLength(arr); i++){
	    // Same scaling as float_to_short; e.g. datasize 8 maps 1.0 to 127.
	    sout[i] = (short) (arr[i]*(StrictMath.pow(2.0,datasize-1)-1));}
	return sout;	  
    }


    /** Read a soundfile audio file, and return a short array
    */
    public static short[] soundfile_to_short(File file) throws UnsupportedAudioFileException, IOException {

	AudioInputStream  audioInputStream = AudioSystem.getAudioInputStream(file);
	AudioFormat audioFormat = audioInputStream.getFormat();

	// Length is file bytes over frame size; e.g. a 2000-byte file with 2-byte frames gives 1000
	// entries. The header is counted too, so the entries past the end of the sound stay zero.
	short data[] = new short[(int) file.length() / audioFormat.getFrameSize()];
	byte buf[] = new byte[audioFormat.getFrameSize()];
    
	for (int i = 0; i < file.length() / audioFormat.getFrameSize(); i++){
	    if (audioInputStream.read(buf, 0, audioFormat.getFrameSize()) == -1)
		break;
	    // Only the first two bytes of each frame are used, low byte first, so frames must be at
	    // least two bytes.
	    data[i] = byte_to_short(buf);
	}
	audioInputStream.close();
	
	return data;
    }

    /** Read a soundfile audio file, and return a float array
    */
    public static float[] soundfile_to_float(File file,  int datastart, int dataend,  int arraysize) throws UnsupportedAudioFileException, IOException {

	AudioInputStream  audioInputStream = AudioSystem.getAudioInputStream(file);
	AudioFormat audioFormat = audioInputStream.getFormat();

	float data[] = new float[(int) file.length() / audioFormat.getFrameSize()];
	byte buf[] = new byte[audioFormat.getFrameSize()];
    
	// One frame for each index, until dataend or the end of the sound.
	for (int i = datastart; i < dataend; i++){
	    if (audioInputStream.read(buf, 0, audioFormat.getFrameSize()) == -1)
		break;
	    data[i] = byte_to_short(buf);
	}
	audioInputStream.close();
	// Entries from dataend up to arraysize are set to zero.
	for(int i = dataend; i < arraysize; i++){
	    data[i] = 0;
	}
	return data;
    }

    /** Read a soundfile audio file, and return a double array
    */
    public static double[] soundfile_to_double(File file) throws UnsupportedAudioFileException, IOException {

	AudioInputStream  audioInputStream = AudioSystem.getAudioInputStream(file);
	AudioFormat audioFormat = audioInputStream.getFormat();

	double data[] = new double[(int) file.length() / audioFormat.getFrameSize()];
	byte buf[] = new byte[audioFormat.getFrameSize()];
    
	// As in soundfile_to_short, the entries past the end of the sound stay zero.
	for (int i = 0; i < file.length() / audioFormat.getFrameSize(); i++){
	    if (audioInputStream.read(buf, 0, audioFormat.getFrameSize()) == -1)
		break;
	    data[i] = byte_to_short(buf);
	}
	audioInputStream.close();
	
	return data;
    }

    /** Read a soundfile audio file into left and right short arrays
    */
    public static void soundfile_to_short(File file, short left[], short right[]) throws UnsupportedAudioFileException, IOException {

	AudioInputStream  audioInputStream = AudioSystem.getAudioInputStream(file);
	AudioFormat audioFormat = audioInputStream.getFormat();

	byte buf[] = new byte[audioFormat.getFrameSize()];

	// One frame for each index, until the end of the sound: the left sample in its bytes 0-1, the
	// right one in bytes 2-3, so both arrays need an entry a frame.
	for (int i = 0; i < file.length() / audioFormat.getFrameSize(); i++){
	    if (audioInputStream.read(buf, 0, audioFormat.getFrameSize()) == -1)
		break;
	    left[i] = byte_to_short(buf);
	    right[i] = byte_to_short(new byte[] {buf[2], buf[3]});
	}
	audioInputStream.close();
    }


/** Read a soundfile audio file into left and right float arrays
    */
    public static void soundfile_to_float(File file, float left[], float right[], int datastart, int dataend, int arraysize) throws UnsupportedAudioFileException, IOException {

	AudioInputStream  audioInputStream = AudioSystem.getAudioInputStream(file);
	AudioFormat audioFormat = audioInputStream.getFormat();

	byte buf[] = new byte[audioFormat.getFrameSize()];

	// One frame for each index, as in the double reader below.
	for (int i = datastart; i < dataend; i++){
	    if (audioInputStream.read(buf, 0, audioFormat.getFrameSize()) == -1)
		break;
	    left[i] = new Short(byte_to_short(buf)).floatValue();
	    right[i] = new Short(byte_to_short(new byte[] {buf[2], buf[3]})).floatValue();

	}
	audioInputStream.close();
	for(int i = dataend; i < arraysize; i++){
	    left[i] = 0;
	    right[i] = 0;
	}
    }


    /** Read a soundfile audio file into left and right double arrays
    */
    public static void soundfile_to_double(File file, double left[], double right[], int datastart, int dataend, int arraysize) throws UnsupportedAudioFileException, IOException {

	AudioInputStream  audioInputStream = AudioSystem.getAudioInputStream(file);
	AudioFormat audioFormat = audioInputStream.getFormat();

	byte buf[] = new byte[audioFormat.getFrameSize()];

	// One frame for each index, until dataend or the end of the sound: the left sample in its
	// bytes 0-1, the right one in bytes 2-3. Entries from dataend up to arraysize are set to zero.
	for (int i = datastart; i < dataend; i++){
	    if (audioInputStream.read(buf, 0, audioFormat.getFrameSize()) == -1)
		break;
	    left[i] = byte_to_short(buf);
	    right[i] = byte_to_short(new byte[] {buf[2], buf[3]});

	}
	audioInputStream.close();
	for(int i = dataend; i < arraysize; i++){
	    left[i] = 0;
	    right[i] = 0;
	}
    }


    /** Convert from short array to byte array */
    /* (shorts/bytes are stored least significant bytes first) */
    public static byte[] short_to_byte(short sarr[]) {
	// Two bytes per short, low byte first; e.g. 0x1234 becomes 0x34, 0x12.
	byte barr[] = new byte[2*Array.getLength(sarr)];

	for(int i = 0; i < Array.getLength(sarr); i++){
	    barr[i*2] = (byte) ((sarr[i]) & 0xFF);
	    // The shift works on the int-promoted value; masking with 0xFF keeps only bits 8 to 15, so
	    // sign extension has no effect.
	    barr[i*2+1] = (byte) ((sarr[i]>>>8) & 0xFF);
	}
	return barr;
    }
    
    /** Convert from short array to byte array of datasize-bit samples: one byte a sample for
	8 bits, two otherwise as short_to_byte(short[]) */
    public static byte[] short_to_byte(short sarr[], int datasize) {
	if (datasize != 8)
	    return short_to_byte(sarr);
	byte barr[] = new byte[Array.getLength(sarr)];
	for(int i = 0; i < Array.getLength(sarr); i++){
	    barr[i] = (byte) sarr[i];
	}
	return barr;
    }
    
    /** Convert from byte[2] to short (used when reading 
    soundfile); a byte[1] holds an 8-bit sample */
    /* (shorts/bytes are stored least significant bytes first) */
    public static short byte_to_short(byte arr[]) {
	short sout;
	if (arr.length == 1)
	    return arr[0];
	// Masking each byte with 0xFF stops its sign from spreading into the high bits; e.g. {0x34,
	// 0x12} gives 0x1234 and {0xFF, 0xFF} gives -1.
	sout = (short) ((arr[0] & 0xFF) | (arr[1]& 0xFF) << 8);
	return sout;
    }

    /** Write a sample array to file  */


    public static void writeSoundFile(File outputfile, AudioFileFormat aff, short data[]) throws IOException{

	byte[] bdata = conv_tools.short_to_byte(data, aff.getFormat().getSampleSizeInBits());
	ByteArrayInputStream bis = new ByteArrayInputStream(bdata);
	// Frames are counted as bytes per sample, so this fits single-channel data; e.g. 16 bits and
	// 2000 bytes give 1000 frames.
	int numSampleFrames =  bdata.length/(aff.getFormat().getSampleSizeInBits()/8);
	javax.sound.sampled.AudioInputStream ais = new javax.sound.sampled.AudioInputStream(bis, aff.getFormat(), numSampleFrames);
	javax.sound.sampled.AudioSystem.write(ais, aff.getType(), outputfile);
    }
    
    /** Write a stereo sample array (short[L/R.length]) to file  */
    public static void writeSoundFile(File outputfile, AudioFileFormat aff, short data_left[], short data_right[]) throws IOException{

	short d[] = interleave(data_left,data_right);
	byte[] bdata = conv_tools.short_to_byte(d, aff.getFormat().getSampleSizeInBits());
	ByteArrayInputStream bis = new ByteArrayInputStream(bdata);
	// Frame size covers both channels; e.g. 16-bit stereo has 4-byte frames, so 4000 bytes give
	// 1000 frames.
	int numSampleFrames = bdata.length / aff.getFormat().getFrameSize();
	javax.sound.sampled.AudioInputStream ais = new javax.sound.sampled.AudioInputStream(bis, aff.getFormat(), numSampleFrames);
	javax.sound.sampled.AudioSystem.write(ais, aff.getType(), outputfile);
    }



    /** Interleave left[] and right[] short arrays */
    public static short[] interleave(short left[], short right[]) {
	// The loop runs over left only, so right must be at least as long; output alternates left,
	// right.
	short[] d = new short[Array.getLength(left)+Array.getLength(right)];
	for (int i = 0;i < Array.getLength(left);i++) {
	    d[2*i] = left[i];
	    d[2*i+1] = right[i];
	}
	return d;
    }

    /** Interleave left[] and right[] double arrays */
    public static double[] interleave(double left[], double right[]) {
	double[] d = new double[Array.getLength(left)+Array.getLength(right)];
	for (int i = 0;i < Array.getLength(left);i++) {
	    d[2*i] = left[i];
	    d[2*i+1] = right[i];
	}
	return d;
    }

    /** Normalize the array */

    public static float[] normalize(float[] in) {
	float max = 0;
	float[] out = new float[Array.getLength(in)]; 
	
	for(int i = 0; i < Array.getLength(in);i++){
	    // Divides by the largest absolute value, so results lie in -1..1; e.g. {2, -4} becomes
	    // {0.5, -1}.
	    if (StrictMath.abs(in[i])>max){max=StrictMath.abs(in[i]);}
	}

	// All-zero or empty input returns the same array, not a copy.
	if (max == 0) {
	    return in;
	}

	for(int i = 0; i < Array.getLength(in);i++){
	    out[i] = in[i]/max;
	    
	}
	return out;
    }

    public static double[] normalize(double[] in) {
	double max = 0;
	double[] out = new double[Array.getLength(in)]; 
	
	for(int i = 0; i < Array.getLength(in);i++){
	    // Divides by the largest absolute value, as the float version does; e.g. {2, -4} becomes
	    // {0.5, -1}.
	    if (StrictMath.abs(in[i])>max){max=StrictMath.abs(in[i]);}
	}

	if (max == 0) {
	    return in;
	}

	for(int i = 0; i < Array.getLength(in);i++){
	    out[i] = in[i]/max;
	    
	}
	return out;
    }

    /** Find the max of these two arrays, and return the first array divided
	by that maximum */
    public static double[] normalize(double[] in_1,double[] in_2){
    // in_2 must be at least as long as in_1; only its first in_1.length entries are checked.
    double max = 0;
    double[] out_1 = new double[Array.getLength(in_1)];

	 for(int i = 0; i < Array.getLength(in_1);i++){
		 // the largest absolute value of either
		 if (StrictMath.abs(in_1[i])>max){
			 max=StrictMath.abs(in_1[i]);
		 }
		 if(StrictMath.abs(in_2[i]) >max){
			 max=StrictMath.abs(in_2[i]);
		 }
	 }

	 if (max == 0) {
		 return in_1;
	 }

	 for(int i = 0; i < Array.getLength(in_1);i++){
		 out_1[i] = in_1[i]/max;
	 }
	 return out_1;

    }

}
