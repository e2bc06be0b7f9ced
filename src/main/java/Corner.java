/*
 * Paints its whole area light gray, matching the header rulers' background.
 */
import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

public class Corner extends JComponent {
   
	public void paintComponent(Graphics g) {
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(0,0, getWidth(), getHeight());
	}
}
