/*
 * An ImageJ image window with a right-aligned panel holding two buttons. Invert inverts the
 * image's pixels and Flip flips the image vertically; each one then redraws and hands keyboard
 * focus back to the canvas. After packing, the canvas zooms out one step if the window would run
 * past the bottom of the screen.
 */
package dalvaRex;

import ij.ImagePlus;
import ij.gui.ImageCanvas;
import ij.gui.ImageWindow;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SSCustomWindow extends ImageWindow
	implements ActionListener {

	private Button invertButton, flipButton;
	final Spectrogram owner;
	
	SSCustomWindow(Spectrogram owner, ImagePlus imp, ImageCanvas ic) {
		super(imp, ic);
		this.owner = owner;
		buildPanel();
	}

	void buildPanel() {
	    Panel panel = new Panel();
	    panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		invertButton = new Button(" Invert "); 
		invertButton.addActionListener(this);
		panel.add(invertButton);
		flipButton = new Button(" Flip "); 
		flipButton.addActionListener(this);
		panel.add(flipButton);
		add(panel);
	    pack();
	    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Point loc = getLocation();
		Dimension size = getSize();
		// Only the bottom edge is checked, and one zoom step is taken however far the window
		// overshoots.
		if ((loc.y+size.height) > screen.height)
			getCanvas().zoomOut(0,0);
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==invertButton){
			imp.getProcessor().invert();
			imp.updateAndDraw();
		}
		else {
			imp.getProcessor().flipVertical();
			imp.updateAndDraw();
		}
		ImageCanvas ic = imp.getCanvas();
		if (ic!=null) ic.requestFocus();
	}
}
