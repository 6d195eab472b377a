/*
 * An ImageJ window whose subtitle shows the owner's frame rate and whose canvas refits to the
 * window on each resize.
 */
package dalvaRex;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.ImageWindow;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

public class SpectrogramWindow extends ImageWindow implements ComponentListener {

	final Spectrogram owner;
	
	SpectrogramWindow(Spectrogram owner, ImagePlus imp) {
		super(imp);
		this.owner = owner;
		this.addComponentListener(this);
		repaint(); // a first paint may have come before owner was set
	}
	
	public String createSubtitle() {
		// owner is still null while the superclass constructor runs, so the default subtitle is
		// used until then.
		if (owner == null)
			return super.createSubtitle();
		return IJ.d2s(owner.frameRate,1) + " fps";
	}

	/* Listener methods */
	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentResized(ComponentEvent e) {
		// The image is rescaled to the new window size before repainting.
		getCanvas().setScaleToFit(true);
		getSize();
		repaint();
	}

	public void componentShown(ComponentEvent e) {
	} 

}
