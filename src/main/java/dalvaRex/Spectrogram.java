/*
 * An ImageJ plug-in that draws a scrolling spectrogram of an array's channels. run reads the
 * dialog, opens either a recorded file or a CCM or SMI socket reader, and then calls setupDisplay.
 * setupDisplay builds a float data stack and a colour display stack and picks a window. A separate
 * source thread in acquire fetches hop frames per column and passes them to addColumn. addColumn
 * keeps a sliding history per channel, applies a Hann window and takes a Hartley transform,
 * scrolls every slice left and writes phase and dB levels into the new right-hand column.
 * closeDisplay clears the shared running flag, which ends the loop, and closes the socket reader.
 */
package dalvaRex;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.ImageCanvas;
import ij.gui.ImageWindow;
import ij.io.OpenDialog;
import ij.measure.Calibration;
import ij.plugin.PlugIn;
import ij.process.ColorProcessor;
import ij.process.FHT;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.awt.AWTEvent;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ColorModel;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

//-----------------------------------------------------------------------------
// ImageJ plug-in: live spectrogram of the array's channels, from a connected
// array (CCM or SMI protocol) or from a recorded .bin file
//-----------------------------------------------------------------------------
public class Spectrogram implements PlugIn, DialogEventFilter
{
  static final int ARRAY_RATE = 51200;   // sample rate of the connected array, Hz
  static final int FILE_SOURCE = 2;      // index of "File" in the data sources
  static final float EMPTY_DB = -200.0f; // level of a column without data
  static final float NO_PHASE = -1000.0f; // outside 0..360, so not drawn
  static String[] lutNames = {"Fire", "Grays", "Ice", "Spectrum", "Red", "Green", "Blue", "Cyan", "Magenta", "Yellow"};

  // Read by the display and access classes
  int spectrumSize;
  /**
   * Columns added per second; each column covers hop = rate / frameRate frames.
   */
  double frameRate;
  boolean hideSubtitle = false;
  String acamName = "";
  double displayScale = 1.0;
  double imageWidth, imageHeight;
  boolean sliderHeightSet = false;
  TextField statusField = null;
  Font font = new Font("SansSerif", Font.PLAIN, 12);
  volatile boolean needsRefresh = false;
  ImageStack imageStack, dataImageStack;
  CustomImagePlus sourceImage;
  Calibration calibration;
  double displayMin, displayMax;
  ColorModel colorModel;
  int lutIndex = 0;
  int totalSliceIndex, angleCount;
  LocalizedText labels = new LocalizedText(0);
  int selectedMic = -1;   // -1: every channel
  /**
   * phaseHeight rows are added to the shown image's height on top of the frequency rows.
   */
  int displayHeight, firstDisplayRow = 0, phaseHeight = 40;
  double dynamicRangeDb = 60.0;
  int channelSliceCount;
  int[] sliceChannels;
  int colorCount;
  float colorOffset = 0.0f, colorSaturation = 1.0f, colorBrightness = 1.0f;
  int sliceNumberingBase = 1;
  int micCount = 40;

  // The acquisition
  boolean showLog = false;
  volatile boolean running = false;
  Thread sourceThread;
  FrameReader fileReader;
  CcmAccess ccm;
  SmiAccess smi;
  ColsAliveMonitor aliveMonitor;
  Sound[] sounds;
  float[][] history;      // last N samples of each channel
  /**
   * transformLength is the FHT size and hop is the number of frames between successive columns.
   */
  int transformLength, hop;
  long columns = 0;       // columns added so far
  ImagePlus cameraImage;
  /**
   * Shared state used only by addColumn, which runs on the source thread.
   */
  FHT fht = new FHT();


  public void run(String arg)
  {
    GenericDialogE gd = new GenericDialogE(labels.translate("Spectrogram"), this);
    gd.addChoice(labels.translate("Language"), new String[] {"English", "中文", "Deutsch"}, "English");
    gd.addChoice(labels.translate("Data source"), new String[] {"CCM", "SMI", labels.translate("File")}, labels.translate("File"));
    gd.addStringField(labels.translate("data file (will browse if  not found)"), "", 30);
    gd.addNumericField(labels.translate("Frames per second (suggest 9.8 for acquisition, max 98 from file)"), 9.8, 1);
    gd.addNumericField(labels.translate("Transform length (power of 2; suggest 1024)"), 1024, 0);
    gd.addNumericField(labels.translate("Maximum spectrogram frequency (3-25)"), 10, 1, 6, labels.translate("kHz"));
    gd.addNumericField(labels.translate("Buffer time, seconds. (perhaps 30)"), 30, 0);
    gd.addNumericField(labels.translate("Skip seconds"), 0, 1);
    gd.addNumericField(labels.translate("Microphone for spectrum and sound (1-40)") + " (0 = all)", 0, 0);
    gd.addNumericField(labels.translate("Dynamic range for Auto Scale"), dynamicRangeDb, 0, 6, labels.translate("dB"));
    gd.addChoice(labels.translate("Color scale"), lutNames, lutNames[lutIndex]);
    gd.addCheckbox(labels.translate("Show connection log (for troubleshooting only)"), false);
    gd.showDialog();
    if (gd.wasCanceled())
    {
      return;
    }
    // The getNext calls must follow the order in which the fields were added. The language comes
    // first, so labels is rebuilt before any later message is translated.
    labels = new LocalizedText(gd.getNextChoiceIndex());
    int source = gd.getNextChoiceIndex();
    String path = gd.getNextString();
    frameRate = gd.getNextNumber();
    transformLength = (int)gd.getNextNumber();
    // The dialog takes kHz; everything after this works in Hz.
    double maxFrequency = 1000.0 * gd.getNextNumber();
    double bufferTime = gd.getNextNumber();
    double skipTime = gd.getNextNumber();
    // The dialog's 1-based microphone becomes a 0-based index, so 0 ("all") becomes -1.
    selectedMic = (int)gd.getNextNumber() - 1;
    dynamicRangeDb = gd.getNextNumber();
    lutIndex = gd.getNextChoiceIndex();
    showLog = gd.getNextBoolean();

    double rate = ARRAY_RATE;
    if (source == FILE_SOURCE)
    {
      // A path that does not name an existing file opens a file chooser, and cancelling the
      // chooser ends the plug-in without a display.
      if (!new File(path).exists())
      {
        OpenDialog od = new OpenDialog(labels.translate("Binary data file"), null);
        if (od.getFileName() == null)
        {
          return;
        }
        path = od.getPath();
      }
      try
      {
        fileReader = FrameReader.open(path, 1, 320);
      }
      catch (Exception e)
      {
        showError(labels.translate("Error reading input file: ") + path);
        return;
      }
      rate = fileReader.rate;
      micCount = fileReader.sampleCount;
      // The file's own rate replaces ARRAY_RATE here; for example, 51200 Hz at 9.8 fps gives a hop
      // of 5224 frames.
      hop = (int)Math.round(rate / frameRate);
      fileReader.frameCount = hop;
      // Sets the column duration in milliseconds, for example 1000 * 5224 / 51200 ≈ 102 ms.
      fileReader.millisPerUnit = 1000.0 * hop / rate;
      // Skip seconds are converted to reader blocks, rounded: skipTime * rate / framesPerBlock.
      fileReader.skipFrames((int)Math.round(skipTime * rate / fileReader.framesPerBlock));
      acamName = new File(path).getName();
    }
    else
    {
      hop = (int)Math.round(rate / frameRate);
      // Source 0 is CCM and source 1 is SMI.
      if (source == 0)
      {
        ccm = new CcmAccess(this, micCount);
      }
      else
      {
        smi = new SmiAccess(this, micCount);
      }
      // connected is set by the reader's constructor only when its socket opened. Without it the
      // plug-in stops here, before any thread or window exists.
      if (!(ccm != null ? ccm.connected : smi.connected))
      {
        showError(labels.translate("No USB connection to array"));
        return;
      }
      if (ccm != null)
      {
        // The block size must be set before reading starts, because each readFrames returns
        // exactly hop frames per channel.
        ccm.setTimeDomainBlockSize(hop);
        ccm.start();
        ccm.startInput();
        acamName = ccm.getDeviceId();
      }
      else
      {
        smi.setTimeDomainBlockSize(hop);
        smi.start();
        smi.startInput();
        acamName = smi.getDeviceId();
      }
    }
    // The width in columns is bufferTime * frameRate, for example 30 s at 9.8 fps gives 294
    // columns.
    setupDisplay(rate, maxFrequency, (int)Math.round(bufferTime * frameRate), source == FILE_SOURCE);
    // running is set before the thread starts, because acquire loops only while it is true.
    running = true;
    sourceThread = new Thread(this::acquire, "Spectrogram source");
    sourceThread.start();
  }


  // The data slices and the display, in a window that fits the slices and the source
  void setupDisplay(double rate, double maxFrequency, int width, boolean fromFile)
  {
    spectrumSize = transformLength / 2;
    // The number of shown bins below maxFrequency, capped at Nyquist. For example, 10 kHz with a
    // 1024 transform at 51200 Hz gives 200 rows.
    displayHeight = (int)Math.min(spectrumSize, Math.round(maxFrequency * transformLength / rate));
    history = new float[micCount][transformLength];
    sounds = new Sound[micCount];
    for (int c = 0; c < micCount; c++)
    {
      sounds[c] = new Sound(this, c);
    }
    // A slice per channel only when every microphone is shown; with one microphone selected, only
    // the single summary slice exists.
    channelSliceCount = selectedMic < 0 ? micCount : 0;
    sliceChannels = new int[channelSliceCount];
    for (int i = 0; i < channelSliceCount; i++)
    {
      sliceChannels[i] = i;
    }
    colorCount = Math.max(channelSliceCount, 1);
    totalSliceIndex = channelSliceCount;
    angleCount = width;
    imageWidth = width;
    imageHeight = displayHeight - firstDisplayRow + phaseHeight;
    // Data slices have two extra top rows. Row 0 holds the channel's phase and row 1 its phase
    // relative to channel 0; rows 2 and below hold dB levels with the highest frequency at the
    // top.
    dataImageStack = new ImageStack(width, displayHeight + 2);
    ImageStack shown = new ImageStack(width, (int)imageHeight);
    // The loop runs one past channelSliceCount: the last slice holds the array average or the
    // selected microphone.
    for (int i = 0; i <= channelSliceCount; i++)
    {
      float[] pixels = new float[width * (displayHeight + 2)];
      Arrays.fill(pixels, EMPTY_DB);
      // dB rows start at EMPTY_DB and the two phase rows start at NO_PHASE, so columns without
      // data look empty.
      Arrays.fill(pixels, 0, 2 * width, NO_PHASE);
      String label = i < channelSliceCount ? "Mic. " + (i + 1) : selectedMic < 0 ? "Array av." : "Mic. " + (selectedMic + 1);
      dataImageStack.addSlice(label, new FloatProcessor(width, displayHeight + 2, pixels));
      shown.addSlice(label, new ColorProcessor(width, (int)imageHeight));
    }
    imageStack = dataImageStack;
    colorModel = new LutCreator(this).create(lutNames[lutIndex]);
    aliveMonitor = new ColsAliveMonitor(this);
    sourceImage = new CustomImagePlus(this, labels.translate("Spectrogram") + " " + acamName, shown, dataImageStack);
    calibration = sourceImage.getCalibration();
    calibration.pixelWidth = 1.0 / frameRate;
    calibration.setXUnit(labels.translate("Sec."));
    ImageWindow win;
    // A stack window when there are channel slices, a SpectrogramWindow for a single-slice file
    // display, and otherwise a DisplayWindow.
    if (channelSliceCount > 0)
    {
      win = new SSCustomStackWindow(this, sourceImage, new ImageCanvas(sourceImage));
    }
    else if (fromFile)
    {
      win = new SpectrogramWindow(this, sourceImage);
    }
    else
    {
      win = new DisplayWindow(this, sourceImage, new ImageCanvas(sourceImage));
    }
    // Closing the window stops acquisition through closeDisplay.
    win.addWindowListener(new WindowAdapter()
    {
      public void windowClosed(WindowEvent e)
      {
        closeDisplay();
      }
    });
    // A camera image only when the reader has output pixels; acquire refreshes it after each
    // column.
    if (fileReader != null && fileReader.outputSize > 0)
    {
      cameraImage = new ImagePlus(labels.translate("Camera"), new ColorProcessor(fileReader.outWidth, fileReader.outHeight));
      new SSCustomWindow(this, cameraImage, new ImageCanvas(cameraImage));
    }
  }


  // The source thread: one column per frame, until the source ends or the display closes
  void acquire()
  {
    // Holds hop frames of every channel, filled by whichever reader is in use.
    int[] buffer = new int[hop * micCount];
    // Array columns are paced against this start time rather than the previous column, so small
    // delays do not add up.
    long start = System.currentTimeMillis();
    if (fileReader != null)
    {
      fileReader.startTimer();
    }
    while (running)
    {
      if (fileReader != null)
      {
        // Polls in 2 ms steps until the reader's elapsed() is no longer negative, or the display
        // closes.
        while (running && fileReader.elapsed() < 0)
        {
          IJ.wait(2);
        }
        // A reader result of zero or less ends the loop, and with it the recording.
        if (!running || fileReader.readFrames(buffer) <= 0)
        {
          break;   // end of the recording
        }
        addColumn(buffer, false);
        if (cameraImage != null)
        {
          int[] state = new int[2 + fileReader.outputSize];
          fileReader.writeState(0, state);
          // The first two ints of the state are skipped; the rest are the camera pixels.
          System.arraycopy(state, 2, (int[])cameraImage.getProcessor().getPixels(), 0, fileReader.outputSize);
          cameraImage.updateAndDraw();
        }
      }
      else
      {
        // Time until column columns+1 is due. For example, at 9.8 fps the 10th column is due 1000
        // * 10 / 9.8 ≈ 1020 ms after start.
        long wait = start + (long)(1000.0 * (columns + 1) / frameRate) - System.currentTimeMillis();
        if (wait > 0)
        {
          IJ.wait((int)wait);
        }
        boolean alive;
        if (ccm != null)
        {
          // Data counts as alive only once the ring exists (after the first packet) and a whole
          // block is ready. Otherwise a null buffer draws an empty column.
          alive = ccm.nSamplesPerRing > 0 && ccm.getTimeDomainFramesAvailable() > 0;
          if (alive) ccm.readFrames(buffer, false);
        }
        else
        {
          alive = smi.nSamplesPerRing > 0 && smi.getTimeDomainFramesAvailable() > 0;
          if (alive) smi.readFrames(buffer, false);
        }
        // The CCM reader fills the buffer sample-major and SMI channel-major, hence the flag.
        addColumn(alive ? buffer : null, ccm != null);
      }
    }
    // When the recording ends, running is still true, so this call stops the source. After a
    // closed window it simply returns.
    closeDisplay();
    if (fileReader != null)
    {
      try
      {
        fileReader.input.close();
      }
      catch (Exception e)
      {
        log("Closing the recording: " + e);
      }
    }
  }


  //---------------------------------------------------------------------------
  // Adds hop frames of every channel as a new column at the right of each slice.
  // buffer holds the frames sample-major (buffer[c + micCount*k]) or channel-major
  // (buffer[k + hop*c]); null means that no data arrived, and the column is empty.
  //---------------------------------------------------------------------------
  void addColumn(int[] buffer, boolean sampleMajor)
  {
    int n = transformLength;
    float[] total = new float[spectrumSize];
    float[] phase = new float[micCount];
    // Starting the peak search at 1 means bin 0 (DC) is never chosen.
    int peak = 1;
    if (buffer != null)
    {
      float[][] transforms = new float[micCount][];
      // Samples kept from the last history. When hop is at least n, keep is 0 and only the newest
      // n frames of the buffer are used. For example, with n = 1024 and hop = 5224, frames 4200 to
      // 5223 are used.
      int keep = Math.max(0, n - hop);
      for (int c = 0; c < micCount; c++)
      {
        // With a microphone selected, only it is transformed. Other transforms stay null, but
        // channelSliceCount is then 0, so they are never read.
        if (selectedMic >= 0 && c != selectedMic) continue;
        float[] h = history[c];
        // Shifts the history left by n - keep samples, dropping the oldest.
        System.arraycopy(h, n - keep, h, 0, keep);
        for (int i = keep; i < n; i++)
        {
          // Maps history slot i to frame k of the buffer, so the last slot, i = n-1, gets the
          // newest frame, k = hop-1.
          int k = hop - n + i;
          h[i] = sampleMajor ? buffer[c + micCount * k] : buffer[k + hop * c];
        }
        float[] x = new float[n];
        for (int i = 0; i < n; i++)
        {
          x[i] = (float)(h[i] * (0.5 - 0.5 * Math.cos(2 * Math.PI * i / n)));   // Hann window
        }
        fht.transform1D(x);
        transforms[c] = x;
        Sound s = sounds[c];
        for (int b = 0; b < spectrumSize; b++)
        {
          // Power from the Hartley pair H[b] and H[n-b], scaled by n². For b = 0 the index (n-0)%n
          // is 0, so H[0] is counted twice.
          float xb = x[(n - b) % n];
          s.spect[b] = (x[b] * x[b] + xb * xb) / ((float)n * n);
          // The 1e-20 term keeps log10 finite, which gives a floor of -200 dB for a silent bin.
          s.dBspectrum[b] = (float)(10.0 * Math.log10(s.spect[b] + 1e-20));
          // total is the channel average when every microphone is shown, else the selected one's
          // power.
          total[b] += selectedMic >= 0 ? s.spect[b] : s.spect[b] / micCount;
        }
      }
      // The peak is searched only among displayed bins.
      for (int b = 1; b < displayHeight; b++)
      {
        if (total[b] > total[peak]) peak = b;
      }
      for (int c = 0; c < channelSliceCount; c++)
      {
        float[] x = transforms[c];
        // The Hartley transform gives re = H[k] + H[N-k] and im = H[N-k] - H[k], halved
        double degrees = Math.toDegrees(Math.atan2(x[n - peak] - x[peak], x[peak] + x[n - peak]));
        // Folds atan2's -180..180 degrees into 0..360; for example, -90 becomes 270.
        phase[c] = (float)((degrees + 360.0) % 360.0);
      }
    }
    int width = dataImageStack.getWidth();
    // Every slice, including its two phase rows, scrolls left by one column.
    for (int slice = 0; slice <= channelSliceCount; slice++)
    {
      float[] px = (float[])dataImageStack.getPixels(slice + 1);
      for (int row = 0; row < displayHeight + 2; row++)
      {
        System.arraycopy(px, row * width + 1, px, row * width, width - 1);
      }
      int last = width - 1;
      boolean channelSlice = slice < channelSliceCount && buffer != null;
      px[last] = channelSlice ? phase[slice] : NO_PHASE;
      // Row 1 holds the phase relative to channel 0, again folded into 0..360. The summary slice
      // and empty columns get NO_PHASE.
      px[last + width] = channelSlice ? (phase[slice] - phase[0] + 360.0f) % 360.0f : NO_PHASE;
      // Channel slices draw their own dB spectrum; the summary slice draws total in dB.
      float[] dB = slice < channelSliceCount ? sounds[sliceChannels[slice]].dBspectrum : null;
      for (int b = 0; b < displayHeight; b++)
      {
        float level = buffer == null ? EMPTY_DB : dB != null ? dB[b] : (float)(10.0 * Math.log10(total[b] + 1e-20));
        // Bin b goes to row displayHeight - 1 - b + 2, so low frequencies sit at the bottom. For
        // example, with 100 rows, bin 40 lands in row 61.
        px[last + width * (displayHeight - 1 - b + 2)] = level;
      }
    }
    columns++;
    // Counts the columns scrolled off the left, so the time axis keeps absolute time.
    calibration.xOrigin = Math.max(0, columns - width);
    aliveMonitor.reportColAlive(buffer != null);
    // The status shows the share of columns that had data, as a whole percentage.
    String status = IJ.d2s(100.0 * aliveMonitor.fract(), 0) + "% alive";
    if (statusField != null)
    {
      statusField.setText(status);
    }
    else
    {
      IJ.showStatus(status);
    }
    needsRefresh = true;
    sourceImage.updateAndDraw();
    ImageProcessor ip = dataImageStack.getProcessor(sourceImage.getCurrentSlice());
    // The ROI skips the two phase rows. Display max is the loudest dB of the current slice, and
    // min lies dynamicRangeDb below it, for draws that follow.
    ip.setRoi(0, 2, width, displayHeight);
    displayMax = ip.getStats().max;
    displayMin = displayMax - dynamicRangeDb;
  }


  // Redraws every slice from the data, so that saving shows what the data says
  void refresh()
  {
    // Draws each slice in turn without updating the display, then returns to the slice that was
    // showing.
    needsRefresh = false;
    int slice = sourceImage.getCurrentSlice();
    for (int i = 1; i <= sourceImage.getStackSize(); i++)
    {
      sourceImage.setSliceWithoutUpdate(i);
      sourceImage.draw();
    }
    sourceImage.setSlice(slice);
  }


  // Stops the source and its thread, once; the windows stay
  synchronized void closeDisplay()
  {
    // Both the window listener and the source thread call this. The synchronized check of running
    // makes the second call return at once.
    if (!running)
    {
      return;
    }
    running = false;
    if (ccm != null)
    {
      ccm.close();
    }
    if (smi != null)
    {
      smi.close();
    }
  }


  // The data file can be edited only while the data source is "File"
  public boolean filter(GenericDialogE d, AWTEvent evt)
  {
    // The second choice is the data source and the first string field is the file path.
    Choice sourceChoice = (Choice)d.getChoices().get(1);
    if (evt.getSource() == sourceChoice)
    {
      ((TextField)d.getStringFields().get(0)).setEnabled(sourceChoice.getSelectedIndex() == FILE_SOURCE);
    }
    // Accepting every event keeps the dialog working normally.
    return true;
  }


  // A 4-byte int at offset, big-endian when bigEndian is true, else little-endian
  int bytesToInt(int offset, boolean bigEndian, byte[] bytes)
  {
    // Reads bytes offset..offset+3. For example, 00 00 01 00 gives 256 big-endian and 65536
    // little-endian.
    return ByteBuffer.wrap(bytes, offset, 4).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN).getInt();
  }


  // A colour per channel slice, around the colour circle from offset
  Color genColor(int index, int count, float offset, float saturation, float brightness)
  {
    // The hue steps by 1/count per slice; for example, 40 slices at index 10 give hue offset +
    // 0.25. getHSBColor uses only the fractional part of the hue, so the colours wrap around.
    return Color.getHSBColor(offset + (float)index / count, saturation, brightness);
  }


  void log(String s)
  {
    // Messages reach the ImageJ log only when the dialog's log box was ticked.
    if (showLog)
    {
      IJ.log(s);
    }
  }


  void showError(String s)
  {
    IJ.error(labels.translate("Error"), s);
  }
}
