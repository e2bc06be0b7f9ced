/*
 * Fixed-size filler for a GridBagLayout: each constructor registers the given constraints with the
 * layout, sets preferred and minimum size to one dimension, and fills the panel with the given
 * color.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

class EmptyJPanel extends JPanel {
  Dimension size;
  int theInt;
  Color theColor;

	public EmptyJPanel(Dimension sizeIn, GridBagLayout theGBL, GridBagConstraints theGBC, Color aColor, String theString) {

    this.size = sizeIn;
    this.theColor = aColor;

    theGBL.setConstraints(this, theGBC);
    setPreferredSize(this.size);
    // Matching minimum to preferred size stops GridBagLayout shrinking the panel when space runs
    // short.
    setMinimumSize(this.size);
	setBackground(this.theColor);
  }

	public EmptyJPanel(Dimension sizeIn, GridBagLayout theGBL, GridBagConstraints theGBC, Color aColor)  {

    this.size = sizeIn;
    this.theColor = aColor;
        
    theGBL.setConstraints(this, theGBC);
    setPreferredSize(this.size);
    setMinimumSize(this.size);
    setBackground(this.theColor);
  }
	
	protected void paintComponent (Graphics g) {
    	super.paintComponent(g);

    	

  	}
  }
