/*
 * A PlotWindow that shows a SpectrumPlot over the given image and keeps a reference to its BX
 * owner.
 */
package dalvaRex;

import ij.ImagePlus;
import ij.gui.PlotWindow;

class SpectrumPlotWindow extends PlotWindow
{
    final BX bx;

    SpectrumPlotWindow(BX bx_p, ImagePlus imp, SpectrumPlot plot){
        super(imp, plot);
        bx=bx_p;
        System.out.println("Devon creating SpectrumPlotWindow");
    	
    }


}
