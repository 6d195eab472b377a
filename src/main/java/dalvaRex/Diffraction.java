package dalvaRex;

import Jampack.Inv;
import Jampack.JampackException;
import Jampack.Minus;
import Jampack.Plus;
import Jampack.Times;
import Jampack.Zdiagmat;
import Jampack.Zmat;

import ij.process.FloatPolygon;

//-----------------------------------------------------------------------------
// Memory for doing diffraction on a closed polygon sampled on an
// evenly spaced grid nXmask x nYmask.
//-----------------------------------------------------------------------------
public class Diffraction
{
    public double xMask[], yMask[];
    public double hanningMask[];
    public int nXmask, nYmask, nMask;    // how many mask grid points
    Zmat Nin, Nout;    // select the grid points inside and outside the polygon
    Zmat expX, expXAd, mptXY;    // mptXY is the Fourier matrix at the microphone locations
    double [] kx, ky;
    Zdiagmat Lambda;
    double prevK0;        // last set value of wavenumber. No computation is done if it is unchanged.
    int sampleCount, pointCount;
    float []xs=null;      // keep the polygon coordinates
    float []ys=null;
    int []qin, qout;
    double [][]points;
    public Zmat TIArrayTH, TH;
    public Zmat Z;
    Zmat Ft;
    
    float xrange;
    float yrange;
    float xCenter;   // center of the polygon
    float yCenter;
    final Spectrogram owner;
    
    /**
     * pts holds mic coordinates as [i][0]=x and [i][1]=y. x and y are polygon vertices and must be
     * non-empty. Five nMask x nMask complex matrices are allocated, e.g. a 20x20 grid gives
     * 400x400 entries each.
     */
    public Diffraction(Spectrogram owner, double [][]pts, float []x, float []y, int nx, int ny)
    {
      this.owner = owner;
      xs = null;
      ys = null;

      xMask = null;
      yMask = null;
      hanningMask = null;   // hann function on aperture area
      Nin = null;
      Nout = null;
      expX = null;
      expXAd = null;
      mptXY = null;
      Lambda = null;
      TIArrayTH = null;
      TH = null;
      Z = null;
      qin = null;
      qout = null;
      Ft = null;
      
      points = pts;   // these are the microphone coordinates
      xs = x;
      ys = y;
      nXmask = nx;
      nYmask = ny;
      nMask = nx * ny;
      sampleCount = xs.length;
      pointCount = points.length;        
    
      // Find range and mid-range of x and y.
      float xmax = x[0];
      float xmin = x[0];
      float ymax = y[0];
      float ymin = y[0];
      for (int i = 1; i < sampleCount; i++)
      {
        if (x[i] < xmin)
        {
          xmin = x[i];
        }
        if (x[i] > xmax)
        {
          xmax = x[i];
        }
        if (y[i] < ymin)
        {
          ymin = y[i];
        }
        if (y[i] > ymax)
        {
          ymax = y[i];
        }
      }
      xCenter = (xmax + xmin)/2.0f;
      yCenter = (ymax + ymin)/2.0f;
      xrange = xmax - xmin;
      yrange = ymax - ymin;
  
      // allocate memory
      qin = new int[nMask];
      qout = new int[nMask]; 
      xMask = new double[nMask];
      yMask = new double[nMask];
      hanningMask = new double[nMask];   // hann function on aperture area
      kx = new double[nMask];
      ky = new double[nMask];
      try
      {
        Nin = new Zmat(nMask, nMask);
        Nout = new Zmat(nMask, nMask);
        mptXY = new Zmat(pointCount, nMask);
        expX = new Zmat(nMask, nMask); 
        expXAd = new Zmat(nMask, nMask);
      }
      catch (JampackException Ex)
      { 
        owner.showError("Error creating diffraction."); 
      }
    }
  
    //---------------------------------------------------------------------------
    //---------------------------------------------------------------------------
    public void setup(double k0)
    {
      // no computation is done if k0 is unchanged
      if (k0 != prevK0)
      {
        // prevK0 starts at 0.0, so calling setup(0) on a new object computes nothing. It is stored
        // before the work, so a k0 whose computation failed is not retried on the next call with
        // the same value.
        prevK0 = k0;  // save the wave number argument
        // Create the grid of points and the Hann window. Find which lie within the closed polygon.
        int qqin = 0;
        int qqout = 0;
        // The grid extends to 4 times the polygon range, or to 2.2 wavelengths if that is smaller.
        int rxyMax = 4;
        
        float xrangeMax = rxyMax * xrange;
        float yrangeMax = rxyMax * yrange;
        if (k0 > 0.0)
        {
          // For example, k0 = 2π gives a wavelength of 1 and a span of 2.2, capped at 4 times the
          // polygon range. With k0 <= 0 the span is 4 times the range.
          xrangeMax = (float)(2.2 * (2.0 * Math.PI / k0));
          yrangeMax = xrangeMax;
          if (xrangeMax > rxyMax * xrange) xrangeMax = rxyMax * xrange;
          if (yrangeMax > rxyMax * yrange) yrangeMax = rxyMax * yrange;
        }
        // Grid sampling intervals  
        double mxSet = xrangeMax / nXmask;
        double mySet = yrangeMax / nYmask;
        int i = 0;
        for (int i2 = 0; i2 < nYmask; i2++) 
        {
          for (int i1 = 0; i1 < nXmask; i1++) 
          {
            // x and y coords of grid points, centered on the polygon
            xMask[i] = xCenter - xrangeMax/2 + mxSet * i1;
            yMask[i] = yCenter - yrangeMax/2 + mySet * i2;
            // The Hann weight is 0 at the first and last index and 1 in the middle. nXmask and
            // nYmask must be greater than 1.
            double tx = 0.5 - 0.5 * Math.cos(2 * Math.PI * i1 / (nXmask - 1));
            double ty = 0.5 - 0.5 * Math.cos(2 * Math.PI * i2 / (nYmask - 1));
            hanningMask[i] = tx * ty ;
            i++;
          }
        }
        
        // Find out which grid points are in the polygon and which are outside 
        FloatPolygon fpgn = new FloatPolygon(xs, ys);
        for (int i1 = 0; i1 < nMask; i1++) 
        {
          if (fpgn.contains((float)xMask[i1], (float)yMask[i1]))
          {
            // qin and qout hold grid indices in increasing order, and qqin + qqout = nMask.
            qin[qqin++] = i1;
          }
          else
          {
            qout[qqout++] = i1;
          }
        }
        
        // Zero out Nin and Nout
        for (int p = 0; p < nMask; p++)
        {
          for (int q = 0; q < nMask; q++)
          {
            Nin.re[p][q] = 0.0;   // zero out now and add the 1 entries in the loop below
            Nout.re[p][q] = 0.0;   // zero out now and add the 1 entries in the loop below
          }
        }
        
        // Nin selects the grid points inside the polygon into its first qqin rows
        for (int p = 0; p < qqin; p++)
        {
          Nin.re[p][qin[p]] = 1.0;
        }
        // Nout selects the grid points outside the polygon into the rows after those
        for (int p = 0; p < qqout; p++)
        {
          // The rows of Nin and Nout never overlap, so Nin + Nout is a permutation matrix.
          Nout.re[p + qqin][qout[p]] = 1.0;    
        }
        
        //--------------------------------------------------------------------
        // Wavenumbers of the grid, centered on zero
        //---------------------------------------------------------------------        
        double dkx = 2 * Math.PI / xrangeMax;
        double dky = 2 * Math.PI / yrangeMax;
        int js = 0;
        for (int i2 = 0; i2 < nYmask; i2++) 
        {
          for (int i1 = 0; i1 < nXmask; i1++) 
          {
            js = i1 + i2 * nXmask;   // index over number of samples
            // Wavenumbers are centred on zero. For example, nXmask 20 gives dkx times -10..9.
            kx[js] = dkx * (i1 - nXmask/2);
            ky[js] = dky * (i2 - nYmask/2);
          }
        }
        //--------------------------------------------------------------------
        // Fourier matrix on the grid (expX, scaled by 1/nMask) and its adjoint (expXAd)
        //-------------------------------------------------------------------- 
        
        double kx_ij;
        for (int i2 = 0; i2 < nYmask; i2++) 
        {
          for (int i1 = 0; i1 < nXmask; i1++) 
          {
            int p = i1 + i2 * nXmask;  // row index and ...
            for (int j2 = 0; j2 < nYmask; j2++) 
            {
              for (int j1 = 0; j1 < nXmask; j1++) 
              {
                int q = j1 + j2 * nXmask; // ... column index
                kx_ij = kx[p] * xMask[q] + ky[p] * yMask[q];
                double kc = Math.cos(kx_ij);
                double ks = Math.sin(kx_ij);
                // Because dkx*mxSet = 2π/nXmask, expXAd times expX (with its 1/nMask factor) is
                // the identity on the grid.
                expX.re[p][q] = kc/nMask;
                expX.im[p][q] = ks/nMask;    
                expXAd.re[q][p] = kc;
                expXAd.im[q][p] = -ks;
              }
            }
          }
        }
        
        
        // Fourier matrix at the microphone locations
        
        for (int i2 = 0; i2 < nYmask; i2++) 
        {
          for (int i1 = 0; i1 < nXmask; i1++) 
          {
            int p = i1 + i2 * nXmask;
            // Uses owner.micCount, so points and mptXY need at least that many rows.
            for (i=0; i < owner.micCount; i++)  
            {
              double x0 = points[i][0];
              double y0 = points[i][1];
              kx_ij = kx[p] * x0 + ky[p] * y0;
              double kc = Math.cos(kx_ij);
              double ks = Math.sin(kx_ij);
              mptXY.re[i][p] = kc;
              mptXY.im[i][p] = -ks;
            }
          }
        }
  
        try
        {
          // Propagator: imaginary for propagating, negative real for evanescent wavenumbers
          Zmat Lambda = new Zmat(nMask, nMask);
          int qprop = 0;
          int qevan = 0;
          double ktest;
          double kp2 = k0 * k0;
          for (i = 0; i < nMask; i++)
          {
            ktest = kx[i] * kx[i] + ky[i] * ky[i];
            // Inside the k0 circle the component propagates and gets an imaginary factor. Outside
            // it is evanescent and gets a negative real factor, so it decays.
            if (ktest <= kp2)
            {
              Lambda.re[i][i] = 0.0;
              Lambda.im[i][i] = Math.sqrt(kp2 - ktest);         // phase 
              qprop++;
            }
            else
            {
              Lambda.re[i][i] = -Math.sqrt(ktest - kp2);         // real
              Lambda.im[i][i] = 0.0;
              qevan++;
            }
          }
          // Z moves to wavenumbers, applies the propagator, and returns to the grid.
          Z = Times.o(expXAd, Times.o(Lambda, expX));
              
          Zmat L1 = Minus.o(Times.o(Nin, Z),
                            Times.o(Nout, 
                              Times.o(Times.o(Inv.o(
                                Times.o(Plus.o(Nout, Nin), Z)), Nout), Z))); 
          
          Zmat L2 = Minus.o(L1, Nout);
          Zmat tL = Inv.o(L2);
          Ft = Times.o(tL, Plus.o(L1, Nout));
          TIArrayTH = Times.o(mptXY, Times.o(expX, Ft));
        }
        catch (JampackException e1) 
        {
          // On failure, Z, Ft and TIArrayTH keep their earlier values.
          owner.showError("Error setting up diffraction.");
          return;
        }
      
      }
    
    }   // end method setup()
}   // end class Diffraction
