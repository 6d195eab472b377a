/*
 * Shows the spectrogram image in an ImageJ window and passes window events back to the owning
 * Spectrogram. Closing the window calls owner.closeDisplay, resizing recomputes
 * owner.displayScale, and the subtitle is built from owner's settings.
 */
package dalvaRex;

import ij.ImagePlus;
import ij.gui.ImageCanvas;
import ij.gui.ImageWindow;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

//-----------------------------------------------------------------------------
// Window that displays the spectrogram image
//-----------------------------------------------------------------------------
public class DisplayWindow extends ImageWindow implements ComponentListener, WindowListener
{
  final Spectrogram owner;

  DisplayWindow(Spectrogram owner, ImagePlus imp, ImageCanvas canvas)
  {
    super(imp, canvas);
    this.owner = owner;
    addWindowListener(this);
    addComponentListener(this);
    repaint();  // a first paint may have come before owner was set
  }


  public String createSubtitle()
  {
    // owner is still null if this runs from within the superclass constructor, so the default
    // subtitle is used then.
    if (owner == null)
    {
      return super.createSubtitle();
    }
    String s = null;
    if (owner.hideSubtitle)
    {
      s="";
    }
    else
    {
      s="ACAM " + owner.acamName ;
    }
    return s;
  }


  @Override
  public void windowActivated(WindowEvent e)
  {
  }


  @Override
  public void windowClosed(WindowEvent e)
  {
    owner.closeDisplay();
  }


  @Override
  public void windowClosing(WindowEvent e)
  {
    // Both the closing and the closed event call closeDisplay, so it can run twice for one close.
    owner.closeDisplay();
  }


  @Override
  public void windowDeactivated(WindowEvent e)
  {
  }


  @Override
  public void windowDeiconified(WindowEvent e)
  {
  }


  @Override
  public void windowIconified(WindowEvent e)
  {
  }


  @Override
  public void windowOpened(WindowEvent e)
  {
  }


  @Override
  public void componentHidden(ComponentEvent e)
  {
  }


  @Override
  public void componentMoved(ComponentEvent e)
  {
  }


  @Override
  public void componentResized(ComponentEvent e)
  {
    ImageCanvas cc = getCanvas();
    cc.setScaleToFit(true);
    Dimension size = getSize();

    // The scale is the smaller of the width and height ratios, so the image fits both ways; e.g.
    // an 800x400 window and a 200x200 image give 4 and 2, so 2.
    owner.displayScale = size.width / owner.imageWidth;
    double siz1 = size.height / owner.imageHeight;
    if (siz1 < owner.displayScale)
    {
      owner.displayScale = siz1;
    }
    repaint();
  }


  @Override
  public void componentShown(ComponentEvent e)
  {
  }


  @Override
  public void setSliderHeight(int i)
  {
    // The requested height i is ignored; only the flag is set.
    owner.sliderHeightSet = true;
  }


}  // end class DisplayWindow
