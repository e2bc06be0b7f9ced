import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * The PlayButton class, registered for SourceDataLine.OPEN and CLOSE events
 * to toggle Icon.
 */

public class PlayButton extends JButton implements LineListener
{
	/**
	 * update method, part of LineListener interface.
	 * swaps the button icon between play and stop based
	 * on open and close type events.
	 */
	public void update( LineEvent e ) {
		// OPEN shows the stop icon and CLOSE restores the play icon; START, STOP and other events
		// leave the icon unchanged.
		if( e.getType() == LineEvent.Type.OPEN ) {
			super.setIcon( new ImageIcon( ClassLoader.getSystemResource( "img/stop.gif" ) ) );
		}
		if( e.getType() == LineEvent.Type.CLOSE ) {
			super.setIcon( new ImageIcon( ClassLoader.getSystemResource( "img/play.gif" ) ) );
		}
	}
}
