/*
 * Plays a multichannel recording back in real time and draws a delay-and-sum beamforming map of it
 * at one frequency, on an 81 by 81 grid in a plane 1 m in front of the array. run takes the
 * settings, opens the recording, sizes a ring of kept blocks and builds the steering phases, then
 * opens the window and starts the stream thread. That thread reads a block at a time into
 * addBlock, which stores the block's single-frequency spectra, and updateData averages the cached
 * per-block maps over the slider's span before show draws them in dB. The methods that use the
 * ring, the steering phases and the power map are synchronized on the BX instance, which
 * CustomWindow.close also locks.
 */
package dalvaRex;

import ij.IJ;
import ij.ImagePlus;
import ij.Prefs;
import ij.gui.ImageCanvas;
import ij.gui.ImageWindow;
import ij.gui.Plot;
import ij.io.OpenDialog;
import ij.plugin.LutLoader;
import ij.plugin.PlugIn;
import ij.plugin.frame.PlugInFrame;
import ij.process.FHT;
import ij.process.FloatProcessor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.util.Date;
import java.util.Vector;

/**
 * ImageJ plug-in: beamforming map of a .bin recording at one frequency, with sliders for the
 * averaging time, gain and frequency, a peak list and the spectrum of one microphone.
 */
public class BX implements PlugIn
{  static final double SOUND_SPEED = 343.0;   // m/s
   static final double DISTANCE = 1.0;        // the map's plane lies 1 m in front of the array
   static final double HALF_SIZE = 1.0;       // and spans -1..1 m in x and y
   /**
    * Adjacent map points are 2*HALF_SIZE/(GRID-1) = 0.025 m apart.
    */
   static final int GRID = 81;                // map points per side
   static final double DYNAMIC_RANGE = 20.0;  // dB shown below the map's maximum
   static final double PEAK_RANGE = 6.0;      // peaks listed within this many dB of the maximum
   static final int MAX_SPAN = 5000;          // longest span of the duration slider, ms
   static final int VIEW_SIZE = 400;          // canvas size, pixels

   // The window's controls and the state that AdjustmentHandler reads and sets
   Scrollbar verticalSlider, gainSlider, xScrollbar, yScrollbar, frequencySlider, gainIndicator;
   Label durationLabel, gainLabel, gainValueLabel, frequencyLabel;
   volatile double viewStart, viewEnd;   // averaging span, ms of the recording
   /**
    * The stream thread polls these flags. moving turns false at the end of the recording, and
    * updatePending asks for a new average once no slider is being dragged.
    */
   volatile boolean updatePending, viewChanged, repaintNeeded, moving;
   volatile boolean streamingEnabled = true, freqSliderUpdatesEnabled = true;
   double gainDb = 0.0, gainFactor = 1.0;
   /**
    * 10/ln 10, about 4.343, turns a natural logarithm of a power ratio into dB.
    */
   double gainScale = 10.0/Math.log(10.0);
   Prefs config = new Prefs();
   LocalizedText translator = new LocalizedText(0);
   int frequencyIndex;
   double frequency, bandValue;
   double[] frequencies, bandValues;
   boolean showBandValue = false;
   final Object streamLock = new Object();
   FrameReader streamDevice;
   int streamChannels, streamBuffer;

   // The recording and its analysis
   double rate, blockMillis;
   volatile double streamFrequency;   // frequency at which the thread analyses new blocks
   double[][] mics;
   double[][] steerRe, steerIm;        // phase factor of each map point and mic
   int keep;                           // blocks kept: the longest span
   int blockCount = 0;                 // blocks read so far; block s is kept at s % keep
   /**
    * Ring slots indexed by block number modulo keep; a null entry in maps means that block's map
    * must be recomputed from its spectra.
    */
   int[][] raws;
   double[][] spectra, maps;
   double[] power = new double[GRID*GRID];   // the map: mean power over the span
   double mapMaxDb, shownGain;
   ImagePlus imp;
   CustomWindow win;
   Thread streamThread;
   PlugInFrame peakFrame;
   TextPanel peakPanel;


   public void run(String arg)
   {  GenericDialogE gd = new GenericDialogE("Beamforming", null);
      gd.addChoice(translator.translate("Language"), new String[] {"English", "中文", "Deutsch"}, "English");
      gd.addStringField(translator.translate("Binary data file"), "", 30);
      gd.addNumericField(translator.translate("Transform length (power of 2; suggest 1024)"), 1024, 0);
      gd.addNumericField(translator.translate("Magnification of Display"), 6, 0);
      gd.showDialog();
      if (gd.wasCanceled()) return;
      translator = new LocalizedText(gd.getNextChoiceIndex());
      String path = gd.getNextString();
      // The transform length is both the block length read per step and the length of each block's
      // DFT.
      streamBuffer = (int)gd.getNextNumber();
      double magnification = gd.getNextNumber();
      if (!new File(path).exists())
      {  OpenDialog od = new OpenDialog(translator.translate("Binary data file"), null);
         if (od.getFileName() == null) return;
         path = od.getPath();
      }
      try
      {  streamDevice = FrameReader.open(path, streamBuffer, 0);
      }
      catch (Exception e)
      {  IJ.error(translator.translate("Error"), translator.translate("Error reading input file: ") + path);
         return;
      }
      // Each block holds streamBuffer samples of every one of these channels.
      streamChannels = streamDevice.sampleCount;
      mics = streamDevice.mics;
      rate = streamDevice.rate;
      // For example, 1024 samples at 48000 Hz give 21.33 ms per block.
      blockMillis = 1000.0*streamBuffer/rate;
      // With 21.33 ms blocks, ceil(5000/21.33) + 1 = 235 + 1 = 236 blocks are kept, enough to
      // cover the longest span plus one.
      keep = (int)Math.ceil(MAX_SPAN/blockMillis) + 1;
      raws = new int[keep][];
      spectra = new double[keep][];
      maps = new double[keep][];
      // Bin k lies at k*rate/streamBuffer Hz; 48000/1024 gives 46.875 Hz between bins, and only
      // bins below half the rate are offered.
      frequencies = new double[streamBuffer/2];
      bandValues = new double[streamBuffer/2];
      for (int k=0; k<frequencies.length; k++)
      {  frequencies[k] = k*rate/streamBuffer;
         bandValues[k] = k;
      }
      // Starts at the bin nearest 2 kHz, kept between 1 and the last bin so DC is never chosen;
      // 2000*1024/48000 = 42.67 rounds to bin 43, which is 2015.6 Hz.
      frequencyIndex = Math.max(1, Math.min(frequencies.length-1, (int)Math.round(2000.0*streamBuffer/rate)));
      frequency = streamFrequency = frequencies[frequencyIndex];
      bandValue = bandValues[frequencyIndex];
      // Must follow the allocation of maps, which updateFrequency clears, and precede the stream
      // thread, which needs the steering phases.
      updateFrequency();
      imp = new ImagePlus(new File(path).getName(), new FloatProcessor(GRID, GRID));
      imp.getProcessor().setColorModel(LutLoader.getLut("Fire"));
      // The window creates the sliders that stream and addBlock read, so it has to exist before
      // the thread starts.
      win = new CustomWindow(this, imp, magnification);
      streamThread = new Thread(this::stream, "Beamforming stream");
      streamThread.start();
   }


   /** Reads the recording in real time, block by block, until the window closes. */
   void stream()
   {  int[] frames = new int[streamBuffer*streamChannels];
      moving = true;
      streamDevice.startTimer();
      while (!win.isClosed())
      {  if (moving && streamingEnabled && streamDevice.elapsed() >= 0)
         {  int result;
            // A clone is stored because frames is reused for the next read while the ring keeps a
            // reference to each block.
            synchronized (streamLock) {result = streamDevice.readFrames(frames);}
            if (result <= 0)
               moving = false;   // end of the recording
            else
               addBlock(frames.clone());
         }
         else if (updatePending && !verticalSlider.getValueIsAdjusting() && !frequencySlider.getValueIsAdjusting())
         {  updatePending = false;
            updateData(verticalSlider.getValue(), false);
         }
         else if (repaintNeeded || viewChanged || shownGain != gainFactor)
            show();
         else
            IJ.wait(5);
      }
      // Reached only after the window closes; the recording's input is then closed.
      moving = false;
      try {streamDevice.input.close();} catch (Exception e) {IJ.log("Closing the recording: " + e);}
   }

   /**
    * Writes block number blockCount into slot blockCount % keep, so once keep blocks are in, each
    * new block replaces the oldest.
    */
   synchronized void addBlock(int[] raw)
   {  int b = blockCount % keep;
      raws[b] = raw;
      // Uses streamFrequency, the frequency set for new blocks, which can differ from the display
      // frequency while it changes.
      spectra[b] = analyse(raw, streamFrequency);
      // The old map in this slot belongs to the replaced block, so it is dropped.
      maps[b] = null;
      blockCount++;
      updateData(verticalSlider.getValue(), true);
   }

   /** The Hann-windowed spectrum of every mic of one block at frequency f, as re, im pairs. */
   double[] analyse(int[] raw, double f)
   {  double[] s = new double[2*streamChannels];
      for (int n=0; n<streamBuffer; n++)
      {  double w = 0.5 - 0.5*Math.cos(2*Math.PI*n/streamBuffer), phase = 2*Math.PI*f*n/rate;
         double c = w*Math.cos(phase), sn = w*Math.sin(phase);
         for (int m=0; m<streamChannels; m++)
         {  s[2*m] += c*raw[n + m*streamBuffer];
            s[2*m+1] -= sn*raw[n + m*streamBuffer];
         }
      }
      return s;
   }

   /** Delay-and-sum power of one block's spectra at every map point. */
   double[] map(double[] s)
   {  double[] m = new double[GRID*GRID];
      for (int p=0; p<m.length; p++)
      {  double re = 0.0, im = 0.0;
         for (int c=0; c<streamChannels; c++)
         {  re += s[2*c]*steerRe[p][c] - s[2*c+1]*steerIm[p][c];
            im += s[2*c]*steerIm[p][c] + s[2*c+1]*steerRe[p][c];
         }
         m[p] = re*re + im*im;
      }
      return m;
   }

   /**
    * Column p%GRID runs from -1 m to 1 m: p = 0 gives -1, p = 40 gives 0, p = 80 gives 1.
    */
   static double x(int p) {return -HALF_SIZE + 2*HALF_SIZE*(p%GRID)/(GRID-1);}

   /**
    * Row 0 is the top of the image at y = +1 m, so y falls as the row number grows; p = 6480 (row
    * 80) gives -1.
    */
   static double y(int p) {return HALF_SIZE - 2*HALF_SIZE*(p/GRID)/(GRID-1);}

   /** Sets the steering phases of every map point for the wavenumber of frequency. */
   synchronized void updateFrequency()
   {  double k = 2*Math.PI*frequency/SOUND_SPEED;
      steerRe = new double[GRID*GRID][streamChannels];
      steerIm = new double[GRID*GRID][streamChannels];
      for (int p=0; p<GRID*GRID; p++) for (int m=0; m<streamChannels; m++)
      {  double dx = x(p) - mics[m][0], dy = y(p) - mics[m][1];
         double r = Math.sqrt(dx*dx + dy*dy + DISTANCE*DISTANCE);
         steerRe[p][m] = Math.cos(k*r);
         steerIm[p][m] = Math.sin(k*r);
      }
      for (int b=0; b<keep; b++) maps[b] = null;
   }

   /** Analyses the kept blocks again at frequency. */
   synchronized void updatePlaybackBuffer()
   {  for (int b=0; b<keep; b++) if (raws[b] != null)
      {  spectra[b] = analyse(raws[b], frequency);
         maps[b] = null;
      }
   }

   void switchStreaming(double f, FrameReader device, int channels, int buffer)
   {  streamFrequency = f;
   }

   void updateVertical(int D)
   {  viewStart = viewEnd - D;
   }

   /**
    * Averages the maps of the kept blocks over the last D ms and shows the result. With follow,
    * the span ends at the newest block, else where it ended before.
    */
   synchronized void updateData(int D, boolean follow)
   {  if (follow) viewEnd = blockCount*blockMillis;
      updateVertical(D);
      double[] sum = new double[GRID*GRID];
      int n = 0;
      for (int s=Math.max(0, blockCount-keep); s<blockCount; s++)
      {  double t = (s+1)*blockMillis;
         if (t < viewStart || t > viewEnd) continue;
         int b = s % keep;
         // Maps are built lazily and cached until the block's slot or the frequency changes.
         if (maps[b] == null) maps[b] = map(spectra[b]);
         for (int p=0; p<sum.length; p++) sum[p] += maps[b][p];
         n++;
      }
      // With no block in the span the previous power map stays on screen.
      if (n > 0) for (int p=0; p<sum.length; p++) power[p] = sum[p]/n;
      show();
   }

   void renew()
   {  updateData(verticalSlider.getValue(), false);
   }

   void resumeAfterFrequencyChange()
   {  freqSliderUpdatesEnabled = true;
   }

   /** Shows the map in dB, brightened by gainFactor. */
   synchronized void show()
   {  if (win.isClosed()) return;
      // Cleared first so the stream loop does not draw the same state again.
      repaintNeeded = false;
      viewChanged = false;
      shownGain = gainFactor;
      float[] pixels = (float[])imp.getProcessor().getPixels();
      mapMaxDb = -Double.MAX_VALUE;
      for (int p=0; p<pixels.length; p++)
      {  double dB = 10*Math.log10(power[p] + 1e-30);
         mapMaxDb = Math.max(mapMaxDb, dB);
         pixels[p] = (float)(dB + 20*Math.log10(gainFactor));
      }
      updateDisplayScaling();
   }

   /** The colour range runs from the map's maximum down DYNAMIC_RANGE dB. */
   void updateDisplayScaling()
   {  if (win.isClosed()) return;
      imp.getProcessor().setMinAndMax(mapMaxDb - DYNAMIC_RANGE, mapMaxDb);
      imp.updateAndDraw();
   }

   /** Appends the peaks of the blurred map within PEAK_RANGE dB of its maximum to the peak list. */
   synchronized void tabulatePeaks()
   {  float[] blurred = new float[GRID*GRID];
      for (int p=0; p<blurred.length; p++) blurred[p] = (float)power[p];
      BlurKernel kernel = new BlurKernel(GRID, GRID, 2.0);
      kernel.blurInPlace(blurred);
      kernel.keepLocalMaxima(blurred, 0.0f);
      float max = 0.0f;
      for (float v : blurred) max = Math.max(max, v);
      if (peakFrame == null || !peakFrame.isVisible())
      {  peakFrame = new PlugInFrame(translator.translate("Peak list"));
         peakPanel = new TextPanel(this);
         peakPanel.setColumnHeadings(translator.translate("Date_Time") + "\tx\ty\t" + translator.translate("dB"));
         peakFrame.add(peakPanel);
         peakFrame.setSize(520, 240);
         peakFrame.setVisible(true);
      }
      String time = translator.getMillisecondFormat().format(new Date());
      for (int p=0; p<blurred.length; p++)
         if (blurred[p] > 0.0f && blurred[p] >= max*Math.pow(10.0, -PEAK_RANGE/10.0))
            peakPanel.appendLine(time + "\t" + IJ.d2s(x(p), 3) + "\t" + IJ.d2s(y(p), 3) + "\t" + IJ.d2s(10*Math.log10(power[p]), 1));
   }

   /** Plots the spectrum of mic 1's latest block. */
   synchronized void plotSpectrum()
   {  if (blockCount == 0) return;
      int[] raw = raws[(blockCount-1) % keep];
      int n = streamBuffer;
      float[] h = new float[n];
      for (int i=0; i<n; i++) h[i] = (float)(raw[i]*(0.5 - 0.5*Math.cos(2*Math.PI*i/n)));
      new FHT().transform1D(h);
      float[] kHz = new float[n/2-1], dB = new float[n/2-1];
      for (int k=1; k<n/2; k++)
      {  kHz[k-1] = (float)(frequencies[k]/1000.0);
         dB[k-1] = (float)(10*Math.log10((h[k]*(double)h[k] + h[n-k]*(double)h[n-k])/((double)n*n) + 1e-20));
      }
      SpectrumPlot plot = new SpectrumPlot(this, translator.translate("Single Mic dB"), "kHz", translator.translate("dB"));
      plot.setColor(Color.blue);
      plot.addPoints(kHz, dB, Plot.LINE);
      plot.createWindow(600, 300);
   }


   /** The map window: the map magnified beyond the canvas, with its sliders and buttons. */
   static class CustomWindow extends ImageWindow implements AdjustmentListener, ActionListener
   {  final BX bx;
      Button peaksButton, spectrumButton;

      /**
       * Shows min(GRID, VIEW_SIZE/magnification) map points per side, centred: magnification 6
       * shows 66 points starting at 7, on a 396-pixel canvas.
       */
      CustomWindow(BX bx, ImagePlus imp, double magnification)
      {  super(imp, new ImageCanvas(imp));
         this.bx = bx;
         LocalizedText t = bx.translator;
         int view = Math.min(GRID, (int)(VIEW_SIZE/magnification));   // map points shown per side
         int start = (GRID - view)/2;
         // Span in ms from 100 to 5000 (maximum MAX_SPAN+1 less visible 1), starting at 1000.
         bx.verticalSlider = slider(Scrollbar.VERTICAL, 1000, 1, 100, MAX_SPAN + 1);
         bx.durationLabel = new Label("1.00");
         // Gain in dB from -20 to 40.
         bx.gainSlider = slider(Scrollbar.HORIZONTAL, (int)bx.gainDb, 1, -20, 41);
         bx.gainIndicator = new Scrollbar(Scrollbar.HORIZONTAL, (int)bx.gainDb, 1, -20, 41);
         bx.gainIndicator.setEnabled(false);
         bx.gainLabel = new Label(t.translate("Gain setting:"));
         bx.gainValueLabel = new Label("" + (int)bx.gainDb);
         bx.frequencySlider = slider(Scrollbar.HORIZONTAL, bx.frequencyIndex, 1, 1, bx.frequencies.length);
         bx.frequencyLabel = new Label(IJ.d2s(bx.frequency/1000.0, 3));
         // With visible set to view, these scrollbars move the source rectangle's corner from 0 to
         // GRID-view.
         bx.xScrollbar = slider(Scrollbar.HORIZONTAL, start, view, 0, GRID);
         bx.yScrollbar = slider(Scrollbar.HORIZONTAL, start, view, 0, GRID);
         Panel rows = new Panel(new GridLayout(0, 1));
         rows.add(row(bx.gainLabel, bx.gainSlider, bx.gainValueLabel));
         rows.add(row(new Label(t.translate("dB")), bx.gainIndicator, new Label()));
         rows.add(row(new Label(t.translate("Frequency") + " kHz"), bx.frequencySlider, bx.frequencyLabel));
         rows.add(row(new Label("x"), bx.xScrollbar, new Label()));
         rows.add(row(new Label("y"), bx.yScrollbar, new Label()));
         Panel buttons = new Panel(new FlowLayout());
         peaksButton = new Button(t.translate("Tabulate peaks"));
         spectrumButton = new Button(t.translate("Plot Single Microphone"));
         for (Button b : new Button[] {peaksButton, spectrumButton})
         {  b.addActionListener(this);
            buttons.add(b);
         }
         rows.add(buttons);
         Panel duration = new Panel(new BorderLayout());
         duration.add(new Label(t.translate("Sec.")), BorderLayout.NORTH);
         duration.add(bx.verticalSlider, BorderLayout.CENTER);
         duration.add(bx.durationLabel, BorderLayout.SOUTH);
         Panel controls = new Panel(new BorderLayout());
         controls.add(rows, BorderLayout.CENTER);
         controls.add(duration, BorderLayout.EAST);
         synchronized (getTreeLock())   // no layout at the window's old size may cut the magnified view
         {  ic.setSize((int)(view*magnification), (int)(view*magnification));
            ic.setSourceRect(new Rectangle(start, start, view, view));
            add(controls);
            pack();
         }
      }

      Scrollbar slider(int orientation, int value, int visible, int min, int max)
      {  Scrollbar s = new Scrollbar(orientation, value, visible, min, max);
         if (orientation == Scrollbar.HORIZONTAL) s.setPreferredSize(new Dimension(200, 16));
         s.addAdjustmentListener(this);
         return s;
      }

      static Panel row(Label label, Component center, Label east)
      {  Panel p = new Panel(new BorderLayout());
         label.setPreferredSize(new Dimension(110, 16));
         east.setPreferredSize(new Dimension(50, 16));
         p.add(label, BorderLayout.WEST);
         p.add(center, BorderLayout.CENTER);
         p.add(east, BorderLayout.EAST);
         return p;
      }

      /**
       * Handling is posted to run later on the event queue rather than inside the listener call.
       */
      public void adjustmentValueChanged(AdjustmentEvent e)
      {  EventQueue.invokeLater(new AdjustmentHandler(this, e));
      }

      /** Closes under the map's lock, so that no map is drawn while the image is flushed. */
      public boolean close()
      {  synchronized (bx) {return super.close();}
      }

      /**
       * Any source other than the peaks button plots the spectrum.
       */
      public void actionPerformed(ActionEvent e)
      {  if (e.getSource() == peaksButton) bx.tabulatePeaks();
         else bx.plotSpectrum();
      }

      /**
       * Moves the shown part of the map, keeping its size.
       */
      void scrollX(int x)
      {  Rectangle r = ic.getSrcRect();
         ic.setSourceRect(new Rectangle(x, r.y, r.width, r.height));
         ic.repaint();
      }

      void scrollY(int y)
      {  Rectangle r = ic.getSrcRect();
         ic.setSourceRect(new Rectangle(r.x, y, r.width, r.height));
         ic.repaint();
      }
   }


   /** The peak list: tab-separated lines under headings, drawn by a TextCanvas, with two scrollbars. */
   static class TextPanel extends Panel implements MouseListener, MouseMotionListener, KeyListener, MouseWheelListener, AdjustmentListener
   {  int rowHeight, rowCount, columnCount, scrollX, scrollY, firstRow;
      int selStart = -1, selEnd = -1;
      int[] columnWidths = new int[0];
      String[] headings = new String[0];
      boolean showHeadings = true;
      /**
       * Each entry is one appended line as a char array, tabs included.
       */
      Vector lines = new Vector();
      Scrollbar vScrollbar = new Scrollbar(Scrollbar.VERTICAL), hScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
      TextCanvas canvas;

      TextPanel(BX bx)
      {  setLayout(new BorderLayout());
         canvas = new TextCanvas(bx, this);
         canvas.font = new Font("SansSerif", Font.PLAIN, 12);
         add(canvas, BorderLayout.CENTER);
         add(vScrollbar, BorderLayout.EAST);
         add(hScrollbar, BorderLayout.SOUTH);
         vScrollbar.addAdjustmentListener(this);
         hScrollbar.addAdjustmentListener(this);
      }

      /**
       * Column widths are reset to zero whenever new headings are set.
       */
      void setColumnHeadings(String tabbed)
      {  headings = tabbed.split("\t");
         columnCount = headings.length;
         columnWidths = new int[columnCount];
      }

      void appendLine(String line)
      {  lines.addElement(line.toCharArray());
         rowCount++;
         updateVerticalScroll();
         canvas.repaint();
      }

      void updateVerticalScroll()
      {  int visible = rowHeight > 0 ? canvas.getSize().height/rowHeight - 1 : 1;
         vScrollbar.setValues(rowHeight > 0 ? scrollY/rowHeight : 0, Math.max(1, visible), 0, Math.max(rowCount, 1));
      }

      void updateHorizontalScroll()
      {  int width = 0;
         for (int w : columnWidths) width += w;
         int visible = canvas.getSize().width;
         hScrollbar.setValues(scrollX, Math.max(1, visible), 0, Math.max(width, visible));
      }

      public void adjustmentValueChanged(AdjustmentEvent e)
      {  scrollY = vScrollbar.getValue()*rowHeight;
         scrollX = hScrollbar.getValue();
         canvas.repaint();
      }

      public void mousePressed(MouseEvent e)
      {  int row = rowHeight > 0 && e.getY() > rowHeight ? firstRow + (e.getY() - rowHeight - 1)/rowHeight : -1;
         if (row >= 0 && row < rowCount)
         {  selStart = selEnd = row;
            canvas.repaint();
         }
      }

      public void mouseWheelMoved(MouseWheelEvent e)
      {  scrollY = Math.max(0, Math.min((rowCount - 1)*rowHeight, scrollY + e.getWheelRotation()*rowHeight));
         updateVerticalScroll();
         canvas.repaint();
      }

      public void mouseClicked(MouseEvent e) {}
      public void mouseReleased(MouseEvent e) {}
      public void mouseEntered(MouseEvent e) {}
      public void mouseExited(MouseEvent e) {}
      public void mouseDragged(MouseEvent e) {}
      public void mouseMoved(MouseEvent e) {}
      public void keyPressed(KeyEvent e) {}
      public void keyReleased(KeyEvent e) {}
      public void keyTyped(KeyEvent e) {}
   }
}
