/*
 * Adds Tiff, PNG, Raw and Plot buttons and a status field below the spectrogram stack, and routes
 * every button press through actionPerformed. Each press first refreshes the owner if it is
 * flagged, then acts on the current image. Tiff and Raw visit every slice and keep only those
 * where hasData is true, labelling the last one "Total". PNG saves the shown image, and Plot
 * graphs two angle rows of the current slice against time.
 */
package dalvaRex;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.ImageCanvas;
import ij.gui.Plot;
import ij.gui.StackWindow;
import ij.io.FileSaver;
import ij.measure.Calibration;
import ij.process.ImageProcessor;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SSCustomStackWindow extends StackWindow
	implements ActionListener {

	private Button tiffButton, pngButton, rawButton, plotButton;
	final Spectrogram owner;
	
	SSCustomStackWindow(Spectrogram owner, ImagePlus imp, ImageCanvas ic) {
		super(imp, ic);
		this.owner = owner;
		buildPanel();
	}

	void buildPanel() {	
	    Panel panel = new Panel();
	    panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		tiffButton = new Button("Tiff"); 
		tiffButton.addActionListener(this);
		panel.add(tiffButton);
		pngButton = new Button("PNG"); 
		pngButton.addActionListener(this);
		panel.add(pngButton);
		rawButton = new Button("Raw"); 
		rawButton.addActionListener(this);
		panel.add(rawButton);
		plotButton = new Button("Plot"); 
		plotButton.addActionListener(this);
		panel.add(plotButton);

		// The text field is stored on the owner, so the owner's code can write status messages
		// into it.
		owner.statusField = new TextField("",15);
		owner.statusField.setFont(owner.font);
		panel.add(owner.statusField);
		add(panel);
	    // After packing, the canvas zooms out once if the window's bottom edge would fall below
	    // the screen.
	    pack();
	    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Point loc = getLocation();
		Dimension size = getSize();
		if ((loc.y+size.height) > screen.height)
			getCanvas().zoomOut(0,0);
	}
	
	public void actionPerformed(ActionEvent e) {
		Object b = e.getSource();
		// The refresh runs before any button's action, so saved or plotted data reflects the
		// latest state.
		if (owner.needsRefresh) owner.refresh();
		if (b==tiffButton) {
			int slice = imp.getSlice(); 
			int nSlices = imp.getStackSize();
			ImageStack saveStack = new ImageStack(imp.getWidth(), imp.getHeight());
			for (int i=1; i<=nSlices; i++) {
				// Changing the slice is needed so that hasData and updateImage work on slice i.
				imp.setSlice(i); 
				if (((CustomImagePlus)imp).hasData(i)) {

					// updateImage redraws slice i into the shared processor. The duplicate keeps a
					// separate copy, because the next slice overwrites that processor.
					imp.updateImage(); 
					String aTitle = "Source "+i;
					if (i==nSlices) aTitle = "Total";
					saveStack.addSlice(aTitle, imp.getProcessor().duplicate());
				}
			}
			// The slice that was shown before the export is restored afterwards.
			imp.setSlice(slice);
			imp.updateImage(); 
			if (saveStack.size()>0) {
				ImagePlus saveImp = new ImagePlus(imp.getTitle(), saveStack);
				new FileSaver(saveImp).saveAsTiff();
			}
			ImageCanvas ic = imp.getCanvas();
			if (ic!=null) ic.requestFocus();
		}
		else if (b==pngButton) {
			new FileSaver(imp).saveAsPng();
			ImageCanvas ic = imp.getCanvas();
			if (ic!=null) ic.requestFocus();
		}
		else if (b==rawButton) {
			// Raw export uses the float data of owner.imageStack, not the RGB display, so the
			// saved stack takes that stack's size.
			ImageStack saveStack = new ImageStack(owner.imageStack.getWidth(), owner.imageStack.getHeight());
			int nSlices = imp.getStackSize();
			int slice = imp.getSlice();
			for (int i=1; i<=nSlices; i++) {
				imp.setSlice(i); 
				if (((CustomImagePlus)imp).hasData(i)) {
					String aTitle = "Source "+i;
					if (i==nSlices) aTitle = "Total";
					saveStack.addSlice(aTitle, owner.imageStack.getProcessor(i));
				}
			}
			imp.setSlice(slice);
			if (saveStack.size()>0) {
				ImagePlus saveImp = new ImagePlus(owner.sourceImage.getTitle()+"_Raw", saveStack);
				Calibration cal = owner.calibration.copy();
				// The y origin is placed on the last row of the source image.
				cal.yOrigin = owner.sourceImage.getHeight()-1;
				saveImp.setCalibration(cal);
				ImageProcessor ip = saveImp.getProcessor();
				ip.setMinAndMax(owner.displayMin,owner.displayMax);
				LutCreator lutCreator = new LutCreator(owner);
				// This also replaces owner.colorModel, which draw() applies to later displays.
				owner.colorModel = lutCreator.create(Spectrogram.lutNames[owner.lutIndex]);
				ip.setColorModel(owner.colorModel);
				new FileSaver(saveImp).saveAsTiff();
			}
			ImageCanvas ic = imp.getCanvas();
			if (ic!=null) ic.requestFocus();
		}
		else {
			int plane = imp.getSlice();
			// The slice after totalSliceIndex holds the total spectrogram and has no angle rows,
			// so it is rejected.
			if (plane == owner.totalSliceIndex + 1) {
				IJ.showMessage("This slice is a total spectrogram. No angles to plot");
				return;
			}
			ImageProcessor ip = owner.imageStack.getProcessor(plane);
			float[] pixels = (float[])ip.getPixels();
			float[] xpoints = new float[owner.angleCount];
			float[] ypointsT = new float[owner.angleCount];
			float[] ypointsF = new float[owner.angleCount];
			// Times start at the source x origin. For example, xOrigin 100 and frameRate 50 give
			// an offset of 2, and index 50 plots at 3.0.
			double offset = (int)owner.sourceImage.getCalibration().xOrigin/owner.frameRate;
			for (int index=0; index < owner.angleCount; index++) {
				xpoints[index] = (float)(offset+index/owner.frameRate);
				ypointsT[index] = pixels[index];		// theta
				ypointsF[index] = pixels[index+owner.angleCount];	// phi
			}
			Plot plot = new Plot(owner.labels.translate("Track " + plane), owner.labels.translate("Time"), owner.labels.translate("deg."));
			// The y axis is fixed at 0..360 degrees whatever the data range.
			plot.setLimits(offset, offset+owner.angleCount/owner.frameRate, 0.0, 360);
			
			
			plot.setBackgroundColor(Color.black);
			plot.setColor(Color.red);
			plot.addPoints(xpoints, ypointsT, Plot.LINE);
			plot.setColor(Color.green);
			plot.addPoints(xpoints, ypointsF, Plot.LINE);
			
			String labels = "Theta\tPhi";
			plot.setColor(Color.black);

			plot.setLegend(labels, Plot.LEGEND_TRANSPARENT | Plot.TOP_RIGHT);
			plot.show();
		}
	}
	
}
