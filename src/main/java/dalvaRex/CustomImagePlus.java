package dalvaRex;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.Font;

// Class to represent the ImagePlus object (the image in Spectrogram window)
//-----------------------------------------------------------------------------
public class CustomImagePlus extends ImagePlus
{
  ImageStack dataStack; 
  final Spectrogram owner;
  
  /**
   * dataStack is only checked for null and height. Pixel values come from owner.dataImageStack.
   */
  public CustomImagePlus(Spectrogram owner, String title, ImageStack stack, ImageStack dataStack)
  {
    super(title, stack);
    this.owner = owner;
    this.dataStack = dataStack;
  }
  
  //---------------------------------------------------------------------------
  // Returns true if any displayed row of the given slice has a level above -80 dB.
  //---------------------------------------------------------------------------
  public boolean hasData(int slice)
  {
    ImageStack is = getStack();
    if (dataStack == null)
    {
      return false;
    }
    if (is == null)
    {
      return false;
    }
    // The shown stack must hold exactly the displayed spectrogram rows plus phaseHeight rows,
    // otherwise no data is reported.
    if (is.getHeight() != (owner.displayHeight - owner.firstDisplayRow) + owner.phaseHeight)
    {
      return false;
    }
    
    ImageProcessor ip = owner.dataImageStack.getProcessor(slice);
    float fxs[] = (float[])ip.getPixels();
    int gwidth = getWidth();
    
    // The 2 extra rows at the top of the data image hold the phase data.
    for (int i = owner.firstDisplayRow; i < owner.displayHeight; i++)
    {
      for (int j = 0; j < gwidth; j++)
      {
        // Rows are flipped and shifted past the 2 phase rows. For example, with displayHeight 256,
        // display row 0 is data row 257, the last one.
        if (fxs[j  + gwidth * (owner.displayHeight - 1 - i + 2)] > -80.0f)
        {
          return true;
        }
      }
    }
    
    return false;
  }
  
  //---------------------------------------------------------------------------
  //  Data display code
  //---------------------------------------------------------------------------

  
  @Override
  public void draw()
  {
    // Rebuilds the shown pixels from the float data on every call. It returns without drawing if
    // either stack height doesn't match the owner's layout.
    ImageStack is = getStack();
    if (is == null)
    {
      System.out.println("In CustomImagePlus stack == null");
    }
    if (dataStack == null)
    {
      System.out.println("In CustomImagePlus dataStack == null");
    }
    
    // The displayed image holds the spectrogram rows plus phaseHeight rows for the phase plot.
    //   The data image has 2 extra rows at the top for the phase data.
    if (is != null && dataStack != null)
    {
      if (is.getHeight() != (owner.displayHeight - owner.firstDisplayRow) + owner.phaseHeight)
      {
        System.out.println("Error stack.height() = " + is.getHeight() + " is not sum of " + owner.displayHeight + " and " + owner.phaseHeight + " less " + owner.firstDisplayRow);
        return; 
      }
      if (dataStack.getHeight() != owner.displayHeight + 2)
      {
        System.out.println("Error dataStack.height() = " + dataStack.getHeight() + " is not sum of " + owner.displayHeight + " and " + 2);
        return; 
      }
      
      int red =        Color.red.getRGB();
      int green =      Color.green.getRGB();
      int darkGray =   Color.darkGray.getRGB();
      int lightGray =  Color.lightGray.getRGB();
      int white =      Color.white.getRGB();
      
      int i = getSlice(); 
      
      ImageProcessor timage = owner.dataImageStack.getProcessor(i);
      timage.setColorModel(owner.colorModel);
      int gwidth = getWidth();

      // Find the maximum level over the displayed rows
      float fxs[] = (float[])timage.getPixels();
      // If every level is below -150 dB, the top of the colour scale stays at -150.
      float maxit = -150.0f;  // initial max over vertical lines of display
      for (int iy = owner.firstDisplayRow; iy < owner.displayHeight; iy++)
      {
        for (int ix = 0; ix < gwidth; ix++)
        {
          if (fxs[ix  + gwidth * (owner.displayHeight - 1 - iy + 2)] > maxit)
          {
            maxit = fxs[ix  + gwidth * (owner.displayHeight - 1 - iy + 2)];
          }
        }
      }

      // The colours span dynamicRangeDb below the peak. For example, a peak of -20 with a 60 dB
      // range maps -80..-20 dB.
      timage.setMinAndMax(maxit - owner.dynamicRangeDb, maxit);  // sets the range of dB displayed
      ImageProcessor rgbImage = timage.convertToRGB();   // RGB copy of timage

      ImageProcessor ip = getProcessor();  // The imageplus read to draw on. 

      int []rgbPixels = (int[])rgbImage.getPixels();
      int []dataPixels = (int[])ip.getPixels();

      // Draw the data into the imagePlus
      for (int iy = owner.firstDisplayRow; iy < owner.displayHeight; iy++) 
      {
        for (int ix = 0; ix < gwidth; ix++) 
        {
          // Flips vertically, so a larger iy lands nearer the top of the image.
          dataPixels[ix  + gwidth * (owner.displayHeight - 1 - iy)] = rgbPixels[ix  + gwidth * (owner.displayHeight - 1 - iy + 2)];
        }
      }


      //---------------------------------------------------------------------------
      // Draw the phase axis area
      //---------------------------------------------------------------------------

      // Clear the phase area
      for (int iy = owner.displayHeight - owner.firstDisplayRow; iy < owner.displayHeight - owner.firstDisplayRow + owner.phaseHeight; iy++) 
      {
        for (int ix = 0; ix < gwidth; ix++) 
        {
          dataPixels[ix  + gwidth * iy] = 0;
        }
      }
      // Draw horizontal grid lines across the phase area
      int incr = owner.phaseHeight / 4;
      // Four grid lines are drawn upward from the bottom of the phase area, spaced phaseHeight/4,
      // and the third is lighter. For example, phaseHeight 40 gives lines 0, 10, 20 and 30 rows
      // up.
      for (int ir = 0; ir < 4; ir++)
      {
        int iy = owner.displayHeight - owner.firstDisplayRow + owner.phaseHeight - 1 - incr * ir;

        if (ir == 2)
        {
          for (int ix = 0; ix < gwidth; ix++) 
          {
            dataPixels[ix  + gwidth * iy] = lightGray;
          }
        }
        else 
        {
          for (int ix = 0; ix < gwidth; ix++) 
          {
            dataPixels[ix  + gwidth * iy] = darkGray;
          }
        }
      }

      // Draw a line to separate spectrogram from aux data
      for (int ix = 0; ix < gwidth; ix++) 
      {
        // This is drawn after the phase area is cleared, so the separator is not overwritten by
        // the clearing.
        dataPixels[ix  + gwidth * (owner.displayHeight - owner.firstDisplayRow - 1)] = white;
      }


      //---------------------------------------------------------------------------
      // Plot the phase data as green or red.
      //---------------------------------------------------------------------------

      for (int ix = 0; ix < gwidth; ix++) 
      {
        // Phase values in degrees are in the first two rows of fxs; values outside 0..360 are not drawn.
        float fValR = fxs[ix];
        // fxs rows 0 and 1 hold phases in degrees. The -0.5..360.5 window also accepts values just
        // outside 0..360.
        float fValT = fxs[ix + gwidth];
        
        // Plot the first phase row as red 
        if (fValR > -0.5f && fValR < 360.5f)
        {
          // 0..360 degrees maps to 0..phaseHeight rows up from the bottom of the phase area. For
          // example, 180 with phaseHeight 40 is 20 rows up. The row is clamped to the image and
          // then drawn 3 pixels tall.
          int nyPose = (int)((fValR / 360.0f) * owner.phaseHeight);
          int ij = owner.displayHeight - 1 - owner.firstDisplayRow + owner.phaseHeight - nyPose;
          if (ij < 0)
          {
            ij = 0;
          }
          if (ij > owner.displayHeight - owner.firstDisplayRow + owner.phaseHeight-1)
          {
            ij = owner.displayHeight - owner.firstDisplayRow + owner.phaseHeight -1;
          }
          dataPixels[ix + gwidth * ij] = red;
          if (ij > 0)
          {
            dataPixels[ix + gwidth * (ij - 1)] = red;
          }
          if (ij < owner.displayHeight - owner.firstDisplayRow + owner.phaseHeight - 1)
          {
            dataPixels[ix + gwidth * (ij + 1)] = red;
          }
        }

        // Plot the second phase row as green
        if (fValT > -0.5f && fValT < 360.5f)
        {
          int nyPose = (int)((fValT / 360.0f) * owner.phaseHeight);
          int ij = owner.displayHeight - 1 - owner.firstDisplayRow + owner.phaseHeight - nyPose;
          if (ij < 0)
          {
            ij = 0;
          }
          if (ij > owner.displayHeight - owner.firstDisplayRow + owner.phaseHeight-1)
          {
            ij = owner.displayHeight - owner.firstDisplayRow + owner.phaseHeight -1;
          }
          dataPixels[ix + gwidth * ij] = green;
          if (ij > 0)
          {
            dataPixels[ix + gwidth * (ij - 1)] = green;
          }
          if (ij < owner.displayHeight - owner.firstDisplayRow + owner.phaseHeight - 1)
          {
            dataPixels[ix + gwidth * (ij + 1)] = green;
          }
        }

      }

      ip.setFont(new Font("Monospaced", Font.BOLD, 14));
      String sl;
      // Slices up to channelSliceCount are labelled by index, 0- or 1-based per
      // sliceNumberingBase. Later slices show a mic number or "Array av.".
      if (i <= owner.channelSliceCount)
      {
        ip.setColor(owner.genColor(i - 1, owner.colorCount, owner.colorOffset, owner.colorSaturation, owner.colorBrightness));
        if (owner.sliceNumberingBase == 0)
        {
          sl = "" + (i - 1);
        }
        else
        {
          sl = "" + i;
        }
      }
      else
      {
        ip.setColor(Color.white);
        sl = "";
        int imic = owner.selectedMic + 1;
        if (owner.selectedMic >= 0 && owner.selectedMic < owner.micCount)
        {
          sl = sl + "Mic. " + imic;
        }
        else
        {
          sl = sl + "Array av.";
        }
      }
      // The peak level is added to the label only above -70 dB.
      if (maxit > -70.0f)
      {
        sl += "\n" + IJ.d2s(maxit, 0) + " dB";
      }
      ip.moveTo(2, 20);
      ip.drawString(sl);
      // super.draw() shows the pixels written above.
      super.draw();
      return;
     
    } // end if (is != null && dataStack != null)
  }   // end draw() method
}   // end class CustomImagePlus
