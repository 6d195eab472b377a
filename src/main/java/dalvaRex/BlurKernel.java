package dalvaRex;

import ij.IJ;
import ij.ImagePlus;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

/**
 * Gaussian blur kernel, scaled so that a blurred unit impulse keeps a peak
 * value of 1.
 */
class BlurKernel
{  int size, width, height;
   ImagePlus impulse;
   float scale;
   String sigma;    // This is dependent on the gaussian sigma supplied at construction time
                    // Stored here in the same string format needed for IJ Gaussian Blur 3D 
  
   public BlurKernel(int width, int height, double sigma)
   {  this.width=width;
      this.height=height;
      // A negative sigma is treated as 0. Sigma is stored with three decimals in the option format
      // of the blur command.
      if (sigma < 0.0) sigma=0.0;
      this.sigma = IJ.d2s(sigma, 3);
      size = width*height;
      ImageProcessor fpImp = new FloatProcessor(width, height); 
      impulse = new ImagePlus(null, fpImp);
      float[] pixelValues = (float[])fpImp.getPixels();
      // Blurs a central unit impulse with scale 1 and then sets scale to 1/peak. A peak of 0.25
      // gives a scale of 4.
      pixelValues[width/2+width*(height/2)]=1.0f;  // impulse
      scale=1.0f;
      blurInPlace(pixelValues);
      scale=1.0f/pixelValues[width/2+width*(height/2)];  // normalize the peak to 1
   }
   
   /**
    * Blurs the given pixel array in place.
    * @param src The source in which the values will be replaced by their convolutions 
    * with this kernel.
    */
   public void blurInPlace(float[] src)
   {  float[] pixelValues = (float[])impulse.getProcessor().getPixels();
      for (int j=0; j<size; j++) pixelValues[j]=src[j];
      IJ.run(impulse, "Gaussian Blur 3D...", "x="+sigma+" y="+sigma+" z=0");
      pixelValues = (float[])impulse.getProcessor().getPixels();
      for (int j=0; j<size; j++) src[j]=pixelValues[j]*scale;
   }
   
   /**
    * Keeps every local maximum in the given float array and sets all other
    * values to fillValue. 
    * The operation is recorded in src
    * 
    * @param src        Array to process in place
    * @param fillValue  The value given to every point that is not a local maximum
    */
   public void keepLocalMaxima(float[] src, float fillValue)
   {  // Output starts filled with fillValue:
	  // Border rows and columns always get fillValue. A point is kept when it is strictly above
	  // its left, right, upper-left and lower-right neighbours, and not below the points directly
	  // above and below it and its upper-right and lower-left neighbours.
	  float[] dst = new float[size];
	  for (int j=0; j<size; j++) dst[j]=fillValue;
	  
	  int n;
	  boolean isMax;
      for (int y=1; y<height-1; y++) for (int x=1; x<width-1; x++)
   	  {   n=x+width*y;
   	      isMax=true;
   	      if (src[n] <= src[n-1]) isMax=false;
   	      if (src[n] <= src[n+1]) isMax=false;
   	      if (src[n] <  src[n+width]) isMax=false;
   	      if (src[n] <  src[n-width]) isMax=false;
   	      if (src[n] <= src[n-1-width]) isMax=false;
   	      if (src[n] <= src[n+1+width]) isMax=false;
   	      if (src[n] <  src[n+width-1]) isMax=false;
   	      if (src[n] <  src[n-width+1]) isMax=false;
   	      if (isMax) dst[n]=src[n];
   	  }
      // Results are copied back only at the end, because every comparison reads unmodified src
      // values.
      for (int j=0; j<size; j++) src[j]=dst[j];
   }
   
   
}
