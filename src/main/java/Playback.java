import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Playback class plays double[] data or sound File.
 */
public class Playback implements Runnable
{
    private AudioInputStream audioInputStream;
    private AudioFormat audioFormat;
    private SourceDataLine sourceDataLine;
    private File file = null;
    // Both are set on one thread and read on another: stop() is called on the event thread while
    // the playback thread plays.
    private volatile boolean stopped = true;
    private volatile Thread thread = null;
    private LineListener lineListener = null;
    private DataLine.Info info;

    public Playback() { }
	/**
	 * If the file format cannot be read, the error is printed and audioFormat stays null; there is
	 * then no stream, so start() plays nothing and getData() gives null.
	 */
	public Playback( File f ) {
		this.file = f;
	    try {
			audioFormat = AudioSystem.getAudioFileFormat( f ).getFormat();
		} catch ( UnsupportedAudioFileException e ) {
			System.out.println( e );
		} catch ( IOException e ) {
			System.out.println( e );
		}
	    init( null );
	}
	
    public Playback( File f, LineListener ll ) {
		this.file = f;
		this.lineListener = ll;
	    try {
			audioFormat = AudioSystem.getAudioFileFormat( f ).getFormat();
		} catch ( UnsupportedAudioFileException e ) {
			System.out.println( e );
		} catch ( IOException e ) {
			System.out.println( e );
		}
	    init( null );
	}
	
    public Playback( double[] sampled_sound, AudioFormat a ) {
		this.audioFormat = a;
	    init( sampled_sound );
	}
	
    /**
     * The two channels are interleaved into one array before conversion.
     */
    public Playback( double[] left_sampled_sound, double[] right_sampled_sound, AudioFormat a ) {
		this.audioFormat = a;
	    init( conv_tools.interleave( left_sampled_sound, right_sampled_sound ) );
	}
	
    /**
     * A null file means the in-memory path: samples are normalized and converted to bytes at the
     * format's sample size. If the line is unsupported, the method returns early and leaves
     * audioInputStream unset.
     */
    private void init( double[] sampled_sound ) {
	    try {
			info = new DataLine.Info( SourceDataLine.class, audioFormat );
			if( !AudioSystem.isLineSupported( info ) ) {
			    System.out.println( "Line not supported." );
			    return;
			}
			if( file == null ) {
			    audioInputStream = new AudioInputStream(
		    		new ByteArrayInputStream(
						conv_tools.short_to_byte(
							conv_tools.double_to_short(
								conv_tools.normalize( sampled_sound ),
								audioFormat.getSampleSizeInBits() ),
							audioFormat.getSampleSizeInBits() ) ),
				audioFormat,
				Array.getLength( sampled_sound ) / audioFormat.getChannels() );
			} else {
			    audioInputStream = AudioSystem.getAudioInputStream( file );
			    audioFormat = audioInputStream.getFormat();
			}
            // The mark covers the whole stream, so reset() in stop() and getData() rewinds to the
            // start and the sound can be replayed.
            audioInputStream.mark( Integer.MAX_VALUE );
	    } catch ( UnsupportedAudioFileException uae ) {
			System.out.println( "Playback: " + uae );
			uae.printStackTrace();
		} catch ( IOException ie ) {
			System.out.println( "Playback: " + ie );
			ie.printStackTrace();
		}
	   
	}
	
    /**
     * Starts a thread only when stopped, once the last thread has let go of the line, and only
     * with a stream to play, so repeated calls during playback do nothing.
     */
    public void start() {
	    if( stopped && thread == null && audioInputStream != null ) {
	    	this.stopped = false;
		    thread = new Thread( this, "Playback" );
		    thread.start();
		}
	}
	
    public void run() {
	    // Runs only on the thread created by start(); a direct call before start() does nothing.
	    if( thread == null ) {
			return;
		}
	    try {
			sourceDataLine = ( SourceDataLine ) AudioSystem.getLine( info );
			sourceDataLine.addLineListener( lineListener );
		    sourceDataLine.open( audioFormat, sourceDataLine.getBufferSize() );
		    // For example, 4-byte frames (16-bit stereo) times 44100 frames gives 176400 bytes.
		    int bytes_to_read = ( int ) ( audioFormat.getFrameSize() * audioInputStream.getFrameLength() );
		    byte[] ba = new byte[sourceDataLine.getBufferSize()];
		    int total_bytes_read = 0;
		    sourceDataLine.start();
		    while( total_bytes_read < bytes_to_read && !stopped ) {
				int bytes_read = audioInputStream.read( ba, 0, sourceDataLine.getBufferSize() );
				// The stream may end before its stated length, e.g. a file cut short.
				if( bytes_read == -1 ) {
					break;
				}
				total_bytes_read += bytes_read;
				sourceDataLine.write( ba, 0, bytes_read );
		    }
		    // let the sourceDataLine play out its buffer, unless playback was stopped
		    if( sourceDataLine != null && !stopped ) {
				sourceDataLine.drain();
		    }
		    // Closing the line fires CLOSE to the listener, which lets PlayButton restore its
		    // icon, and rewinds the stream for the next play.
		    stop();
	    } catch ( IOException ie ) {
			ie.printStackTrace();
			stop();
	    } catch ( LineUnavailableException lie ) {
			lie.printStackTrace();
			stop();
	    }
	}
	
    public void stop() {
	    stopped = true;
	    if( sourceDataLine != null ) {
	    	sourceDataLine.stop();
	    }
	    // Called from another thread while the playback thread runs, this only stops the line, so
	    // that a write in progress returns; the playback thread then closes the line and rewinds
	    // the stream itself.
	    if( thread != null && thread.isAlive() && thread != Thread.currentThread() ) {
	    	return;
	    }
	    if( sourceDataLine != null ) {
	    	sourceDataLine.close();
	    }
	    sourceDataLine = null;
	    thread = null;
	    try {
			if( audioInputStream != null ) {
				audioInputStream.reset();
			}
	    } catch ( IOException ie ) {
	    	ie.printStackTrace();
	    }
	}
	
    public boolean isStopped() {
	    return ( stopped );
	}
	
    public void addLineListener( LineListener ll ) {
	    this.lineListener = ll;
	}
	
    /**
     * Reads one frame at a time and assumes 2-byte samples, or 1-byte in mono; stereo output is
     * interleaved left and right, so it holds frames times channels values. The stream is rewound
     * afterward so playback still starts at the beginning.
     */
    public double[] getData() {
	
	    if( audioInputStream == null ) {
			return null;
	    }
	    try {
			byte[] ba = new byte[audioFormat.getFrameSize()];
			double[] sampled_sound = new double[( int ) ( audioInputStream.getFrameLength() * audioFormat.getChannels() )];
			int frame = 0;
			while( frame < audioInputStream.getFrameLength() && audioInputStream.read( ba, 0, audioFormat.getFrameSize() ) != -1 ) {
			    if( audioFormat.getChannels() == 2 ) {
					sampled_sound[2 * frame] = conv_tools.short_to_double( conv_tools.byte_to_short( new byte[] {ba[0], ba[1]} ) );
					sampled_sound[2 * frame + 1] = conv_tools.short_to_double( conv_tools.byte_to_short( new byte[] {ba[2], ba[3]} ) );
			    } else {
					sampled_sound[frame] = conv_tools.short_to_double( conv_tools.byte_to_short( ba ) );
			    }
				frame++;
			}
			audioInputStream.reset();
			return sampled_sound;
	    } catch ( IOException e ) {
			System.out.println( e );
			return null;
	    }
	}
	
    public boolean isStereo() {
	    if( audioFormat.getChannels() == 1 ) {
			return false;
		}
		return true;
	}
	
    /**
     * Truncates the frame rate, so 44100.0 gives 44100.
     */
    public int getSampleRate() {
	    return ( ( int ) audioFormat.getFrameRate() );
	}
}
