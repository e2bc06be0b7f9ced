/*
 * Runs a generated audio script one sample at a time and turns the result into a playable or
 * writable signal. A subclass supplies script(), which reads and writes the shared fields y, left
 * and right for the current index t. run() loads each input sample into those fields, calls
 * script(), then stores them into the output arrays. The constructor fixes the array lengths and
 * the mono or stereo paths from the input file and audio format. writeSoundFile() does nothing
 * until run() has finished and created the Playback.
 */
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/*
 * jeinKernel is the abstract superclass of any composition
 * resulting from jein code.  The script() and init() methods
 * are abstracted to ensure a place for generated code to be
 * inserted.
 */
public abstract class jeinKernel {

	/* constants */
	protected double two_PI = 2 * Math.PI;
	
	/* internal variables */
	private Playback playback = null;

	/**
	 * Index of the sample being computed, visible to script(); run() resets it to 0 and counts it
	 * up to nsamps.
	 */
	protected int t;
	protected int nsamps;

	/**
	 * As fields, these keep their last value between samples, so a sample that script() does not
	 * set repeats the previous one.
	 */
	protected double y;
	protected double left;
	protected double right;
	protected double sr;

	protected double inputsig;
	protected double left_inputsig;
	protected double right_inputsig;

	private double[] 		output_sig;
	private double[] 		L_output_sig;
	private double[] 		R_output_sig;
	private double[] 		input_sig;
	private double[] 		L_input_sig;
	private double[] 		R_input_sig;
	
	private File 			outputFile;
	private AudioFormat 	audioFormat;
	private File			inputFile;
	private boolean 		outputStereo;
	private boolean 		inputStereo;
	private int				inputStart;
	private int				inputEnd;
	private boolean 		useInput;
	private boolean 		isRunning;
	private boolean 		hasRun;
	
	public jeinKernel(Integer numSamples, Integer start, Integer end, File inputFile, AudioFormat audioFormat)
			throws UnsupportedAudioFileException, IOException{

		this.nsamps = numSamples;

		if(inputFile != null) {
			this.inputStart = start;
			this.inputEnd = end;
			// The file's channel count picks the reader. Both fill arrays of nsamps from start to
			// end with the file from its beginning, and leave the rest zero.
			if(AudioSystem.getAudioFileFormat(inputFile).getFormat().getChannels() == 1) {
				double[] file_sig = conv_tools.soundfile_to_double(inputFile);
				input_sig = new double[nsamps];
				// With start 100, end 500, nsamps 300 and a 1000-sample file, indices 100 to 299
				// receive file samples 0 to 199; the three bounds keep i inside both arrays.
				for(int i = inputStart; i < inputEnd && i < nsamps && i - inputStart < file_sig.length; i++)
					input_sig[i] = file_sig[i - inputStart];
				inputStereo = false;
			} else {
				L_input_sig = new double[nsamps];
				R_input_sig = new double[nsamps];
				conv_tools.soundfile_to_double(inputFile, L_input_sig, R_input_sig, inputStart, Math.min(inputEnd, nsamps), nsamps);
				inputStereo = true;
			}
			this.inputFile = inputFile;
			this.useInput = true;
		}

		this.audioFormat = audioFormat;
		this.sr = audioFormat.getSampleRate();
		if(audioFormat.getChannels() == 1){
			outputStereo = false;
			output_sig = new double[nsamps];
		} else {
			outputStereo = true;
			L_output_sig = new double[nsamps];
			R_output_sig = new double[nsamps];
		}
		
		y = 0.0;
		left = 0.0;
		right = 0.0;
		hasRun = false;
	}

	public final void tap(Delay buffer, int delayNSamps){
		// Passes the current mono sample y and the delay length to the buffer; left and right are
		// not passed.
		buffer.set(y, delayNSamps);
	}

	public abstract void init(); //method signature to be overrided in generated Java code
	
	public abstract void script(); //method signature to be overrided in generated Java code

	public final void run() throws IOException{
		// Blocks a second run while one is active; if script() throws, the flag stays true and
		// later calls return at once.
		if(isRunning == true)
			return;
		isRunning = true;
		t = 0;
		while(t < nsamps){
			
			if(useInput) {
				// A mono input fills only y, so with stereo output script() must copy it into left
				// and right itself.
				if(inputStereo) {
					left = L_input_sig[t];
					right = R_input_sig[t];
				} else {
					y = input_sig[t];
				}
			}
		
			script(); //compute the user defined sample calculations
			
			if(outputStereo) {
				L_output_sig[t] = left;
				R_output_sig[t] = right;
			} else {
				output_sig[t] = y;
			}
			t++;
		}

		// Playback is built only after the loop, so getPlayback() returns null until a run
		// completes.
		if(outputStereo){
			playback = new Playback(L_output_sig, R_output_sig, audioFormat);
		} else {
			playback = new Playback(output_sig, audioFormat);
		}
		isRunning = false;
	}

	public final Playback getPlayback(){
		return playback;
	}

	public final void writeSoundFile(File file, AudioFileFormat.Type fileType) throws IOException{
		if (playback == null)
			return;
		System.out.println("writeSoundFile method.");
		System.out.println("file: " + (file == null ? null : file.getName()));
		System.out.println("fileType: " + fileType.toString());
		if(file != null){
			System.out.println("writing soundfile...");
			// Each channel is normalized with the other channel passed alongside, then converted
			// at the format's sample size; the frame count written is nsamps.
			if(outputStereo){
				conv_tools.writeSoundFile(
						file, 
						new AudioFileFormat(fileType, audioFormat, nsamps), 
						conv_tools.double_to_short(
								conv_tools.normalize(L_output_sig, R_output_sig),
								audioFormat.getSampleSizeInBits()), 
								conv_tools.double_to_short(
										conv_tools.normalize(R_output_sig, L_output_sig),
										audioFormat.getSampleSizeInBits()
										)
										);
			} else {
				conv_tools.writeSoundFile(
						file, 
						new AudioFileFormat(fileType, audioFormat, nsamps), 
						conv_tools.double_to_short(
								conv_tools.normalize(output_sig),
								audioFormat.getSampleSizeInBits()
								)
								);
			}
		}
	}

}
