package dalvaRex;

import ij.ImagePlus;
import ij.gui.Plot;
import ij.gui.PlotWindow;
import ij.process.ByteProcessor;

/// Plot whose windows are created as SpectrumPlotWindow instances.
class SpectrumPlot extends Plot
{
    private ImagePlus image=null;
    final BX bx;

    /**
     * BX makes its spectrum plot with the title and axis labels, then adds its curve.
     */
    private  SpectrumPlot(BX bx_p, String title, String xLabel, String yLabel, float[] xValues, float[] yValues){
        super(title, xLabel, yLabel, xValues, yValues);
        bx=bx_p;
    }

    SpectrumPlot(BX bx_p, String title, String xLabel, String yLabel){
        super(title, xLabel, yLabel);
        bx=bx_p;
        
    }

    private PlotWindow showPlot()
    {
        return show();
    }

    /**
     * Builds a blank width-by-height byte image, keeps it in image, and returns a SpectrumPlotWindow
     * that shows this plot over it.
     */
    SpectrumPlotWindow createWindow(int width, int height)
    {
        ByteProcessor bp = new ByteProcessor(width,height);
        image = new ImagePlus("myname",bp);
        return new SpectrumPlotWindow(bx, image, this);
    }
}
