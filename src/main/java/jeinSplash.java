/*
 * Shows the jein logo in a borderless window centred on the screen and closes it after waitTime
 * milliseconds or at the first mouse press. The constructor makes the window visible itself and
 * starts a background thread that sleeps, then hands the close to the Swing event thread.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class jeinSplash extends JWindow{
	public jeinSplash(Frame f, final int waitTime){

		super(f);
		JLabel l = new JLabel(new ImageIcon(ClassLoader.getSystemResource("img/jeinlogo.gif")));

		getContentPane().add(l, BorderLayout.CENTER);
		pack();

		//Center Window on Screen

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension labelSize = l.getPreferredSize();
		// Half the screen minus half the image: a 1920x1080 screen and a 400x200 image give
		// 760,440.
		setLocation(screenSize.width/2 - (labelSize.width/2),
				screenSize.height/2 - (labelSize.height/2));

		addMouseListener(new MouseAdapter(){
				public void mousePressed(MouseEvent e){
					setVisible(false);
					dispose();
				}
			}
		);

		final Runnable closerRunner = new Runnable(){
				public void run(){
					setVisible(false);
					dispose();
				}
			};
		
		Runnable waitRunner = new Runnable(){
				public void run(){
					try {
						Thread.sleep(waitTime);
						// invokeAndWait runs the close on the event dispatch thread and blocks
						// this thread until it has finished.
						SwingUtilities.invokeAndWait(closerRunner);
					}
					catch(InterruptedException ie){
						System.out.println(ie);
					}
					catch(InvocationTargetException ite){
						System.out.println(ite);
					}
				}
			};
		
		this.setVisible(true);
		Thread splashThread = new Thread(
				waitRunner, "SplashThread"
		);
		
		splashThread.start();
		
	}
}
