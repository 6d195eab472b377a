/*
 * Runs Spectrogram on short tone recordings written by Recordings, with dialog choices passed as
 * macro options and showError captured in error. The tests check the per-channel stack, skipping,
 * one-mic windows, stopping on close, unreadable input, saving and plotting, and the camera
 * window. Other tests use FrameReader on a hand-written file, ColsAliveMonitor, CustomImagePlus
 * drawing, LocalizedText and bytesToInt directly. start waits for the reading thread to finish;
 * begin returns while it runs.
 */
package dalvaRex;

import static org.junit.Assert.*;

import ij.IJ;
import ij.ImagePlus;
import ij.Macro;
import ij.WindowManager;
import ij.gui.ImageCanvas;
import ij.gui.ImageWindow;
import ij.gui.PlotWindow;
import ij.process.ColorProcessor;

import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpectrogramTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	static final double[][] MICS = {{-0.1, 0}, {0.1, 0}, {0, 0.1}, {0, -0.1}};
	/**
	 * At 8000 Hz a 256-frame transform has 31.25 Hz bins, so the 1000 Hz tone lands in bin 32.
	 * Rows fall from the highest bin after two leading rows: 2 + 63 - 32 = 33.
	 */
	static final int TONE_ROW = 2 + 63 - 32;   // data row of bin 32 (1000 Hz) with 64 rows shown
	String error;

	Spectrogram start(File file, String options) throws Exception
	{
		Spectrogram sp = begin(file, options);
		// sourceThread stays null when the input cannot be read, so there is then nothing to wait
		// for.
		if (sp.sourceThread != null)
			sp.sourceThread.join(20000);
		return sp;
	}

	Spectrogram begin(File file, String options)
	{
		// The fixed options set 20 columns per second, a 256-frame transform and no skipping.
		Recordings.macro(options + " data=File data_0=[" + file + "] frames=20 transform=256 maximum=2 buffer=2 skip=0 microphone=0 dynamic=60 color=Fire");
		Spectrogram sp = new Spectrogram() {
			// Capturing the message instead of showing it lets tests assert on it.
			void showError(String s) {error = s;}
		};
		sp.run("");
		return sp;
	}

	File recording(int imageWidth, int imageHeight) throws Exception
	{
		// One second at 8000 Hz makes 125 blocks of 64 frames, from a source at (0, 0) 1 m in
		// front of the mics.
		return Recordings.tone(tmp.newFile(), 8000, MICS, 1000, 0, 0, 1.0, imageWidth, imageHeight);
	}

	/** Row of the strongest level in the newest column of a slice */
	static int peakRow(Spectrogram sp, int slice)
	{
		float[] px = (float[])sp.dataImageStack.getPixels(slice);
		int w = sp.dataImageStack.getWidth(), best = 2;
		// Only the newest column, x = w - 1, and the displayHeight rows from row 2 on are
		// searched. Ties keep the upper row.
		for (int row = 2; row < sp.displayHeight + 2; row++)
			if (px[w - 1 + w * row] > px[w - 1 + w * best]) best = row;
		return best;
	}

	static void click(ActionListener window, String label)
	{
		// The listener is the Container that holds the button; the event goes straight to
		// actionPerformed on this thread.
		Button b = Recordings.button((java.awt.Container)window, label);
		window.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
	}

	@Test
	public void fileShowsTheToneInEveryChannelSliceAndTheTotal() throws Exception
	{
		Spectrogram sp = start(recording(0, 0), "");
		assertNull(error);
		// Four mic slices plus one for the total.
		assertEquals(5, sp.dataImageStack.getSize());
		assertSame(sp.dataImageStack, sp.imageStack);
		for (int slice = 1; slice <= 5; slice++)
			assertEquals(TONE_ROW, peakRow(sp, slice));
		// 8000 frames at 20 columns per second is 400 frames per column, so 20 columns, each 1/20
		// = 0.05 s wide.
		assertEquals(20, sp.columns);
		assertEquals(0.05, sp.calibration.pixelWidth, 1e-9);
		assertTrue(sp.sourceImage.getWindow() instanceof SSCustomStackWindow);
		assertFalse(sp.running);
	}

	@Test
	public void skipSecondsSkipsAndOneMicShowsInTheFpsWindow() throws Exception
	{
		Spectrogram sp = start(recording(0, 0), "skip=0.5 microphone=2");
		assertEquals(9, sp.columns);   // 62 of 125 blocks left: 9 columns of 400 frames
		assertEquals(1, sp.dataImageStack.getSize());
		// Microphone 2 in the options becomes index 1.
		assertEquals(1, sp.selectedMic);
		assertEquals("Mic. 2", sp.dataImageStack.getSliceLabel(1));
		assertEquals(TONE_ROW, peakRow(sp, 1));
		assertEquals("20.0 fps", ((SpectrogramWindow)sp.sourceImage.getWindow()).createSubtitle());
	}

	@Test
	public void oneMicWindowsPaintTheirSubtitleBeforeAndAfterTheOwnerIsSet()
	{
		// ImageWindow's constructor shows the window, so a first paint can ask for the subtitle before owner is set
		final String[] first = new String[2];
		Spectrogram sp = new Spectrogram();
		sp.frameRate = 20.0;
		sp.acamName = "123070";
		ImagePlus imp = new ImagePlus("fps", new ColorProcessor(8, 8)), imp2 = new ImagePlus("acam", new ColorProcessor(8, 8));
		ImageWindow fps = new SpectrogramWindow(sp, imp) {
			public void show() {super.show(); first[0] = createSubtitle();}
		};
		ImageWindow acam = new DisplayWindow(sp, imp2, new ImageCanvas(imp2)) {
			public void show() {super.show(); first[1] = createSubtitle();}
		};
		// Before owner is set, both subtitles give the image size; afterwards they give the frame
		// rate and the camera name.
		assertTrue(first[0], first[0].contains("8x8 pixels"));
		assertTrue(first[1], first[1].contains("8x8 pixels"));
		assertEquals("20.0 fps", fps.createSubtitle());
		assertEquals("ACAM 123070", acam.createSubtitle());
		fps.close();
		acam.close();
	}

	@Test
	public void closingTheWindowEndsTheAcquisition() throws Exception
	{
		Spectrogram sp = begin(recording(0, 0), "");
		// The window is closed while reading is under way. The thread must end within 2 s, well
		// before all 20 columns are made.
		Thread.sleep(300);
		sp.sourceImage.getWindow().close();
		sp.sourceThread.join(2000);
		assertFalse(sp.sourceThread.isAlive());
		assertTrue(sp.columns < 15);
	}

	@Test
	public void unreadableFileGivesTheError() throws Exception
	{
		File bad = tmp.newFile();
		// An empty file has no header to read.
		new FileOutputStream(bad).close();
		Spectrogram sp = start(bad, "");
		assertTrue(error.startsWith("Error reading input file: "));
		assertNull(sp.sourceThread);
	}

	@Test
	public void stackWindowSavesTiffPngRawAndPlotsPhases() throws Exception
	{
		Spectrogram sp = start(recording(0, 0), "");
		SSCustomStackWindow win = (SSCustomStackWindow)sp.sourceImage.getWindow();
		String dir = tmp.getRoot() + File.separator;
		// Each save dialog takes its path from this thread's macro options.
		Macro.setOptions(Thread.currentThread(), "path=[" + dir + "s.tif]");
		click(win, "Tiff");
		ImagePlus tiff = IJ.openImage(dir + "s.tif");
		assertEquals(5, tiff.getStackSize());
		// Tiff holds the rendered RGB slices, while Raw keeps the float data, compared exactly on
		// slice 3.
		assertEquals(ImagePlus.COLOR_RGB, tiff.getType());
		Macro.setOptions(Thread.currentThread(), "path=[" + dir + "s.png]");
		click(win, "PNG");
		assertTrue(new File(dir + "s.png").length() > 0);
		Macro.setOptions(Thread.currentThread(), "path=[" + dir + "r.tif]");
		click(win, "Raw");
		ImagePlus raw = IJ.openImage(dir + "r.tif");
		assertEquals(5, raw.getStackSize());
		assertArrayEquals((float[])sp.dataImageStack.getPixels(3), (float[])raw.getStack().getPixels(3), 0f);

		sp.sourceImage.setSlice(3);
		click(win, "Plot");
		// The plot for slice 3 is titled "Track 3"; its second data array must equal row 1 of the
		// slice's data.
		float[][] points = ((PlotWindow)WindowManager.getImage("Track 3").getWindow()).getPlot().getDataObjectArrays(1);
		float[] data = (float[])sp.dataImageStack.getPixels(3);
		int w = sp.angleCount;
		assertArrayEquals(Arrays.copyOfRange(data, w, 2 * w), points[1], 0f);
		assertTrue(data[w - 1] >= 0 && data[w - 1] < 360);
	}

	@Test
	public void cameraWindowShowsTheImageAndInvertsAndFlips() throws Exception
	{
		Spectrogram sp = start(recording(4, 2), "");
		ColorProcessor cp = (ColorProcessor)sp.cameraImage.getProcessor();
		// The 4 x 2 camera image fills 320 x 160, scaled 80 times each way.
		assertEquals(320, cp.getWidth());
		assertEquals(160, cp.getHeight());
		// Pixel i of block b is 0x102030 x (i + 1) + b. The last block is 124; pixel 0 shows at
		// the top and pixel 4, the first of row 1, at the bottom.
		int top = cp.getPixel(0, 0), bottom = cp.getPixel(0, 159);
		assertEquals(0x102030 + 124, top);          // last block's image
		assertEquals(0x102030 * 5 + 124, bottom);   // row 159 clamps to the image's row 1
		SSCustomWindow win = (SSCustomWindow)sp.cameraImage.getWindow();
		click(win, "Invert");
		// Invert complements each RGB channel.
		assertEquals(~top & 0xffffff, cp.getPixel(0, 0) & 0xffffff);
		click(win, "Flip");
		// Flip brings the inverted bottom row to the top.
		assertEquals(~bottom & 0xffffff, ((ColorProcessor)sp.cameraImage.getProcessor()).getPixel(0, 0) & 0xffffff);
	}

	@Test
	public void frameReaderTilesResamplesWritesStateAndFails() throws Exception
	{
		File f = tmp.newFile();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
		// The header is rate 1000, 3 channels, tiles 4 frames wide, 2 tile rows, a 2 x 1 image and
		// 1. Then come 3 mic positions as float pairs, so mic 1 is at (2, 3).
		for (int v : new int[] {1000, 3, 4, 2, 2, 1, 1}) out.writeInt(v);   // 3 channels, 2 tiles of 4
		for (int i = 0; i < 6; i++) out.writeFloat(i);
		// Samples run by tile, then channel, then sample: value = 12 x tile + 4 x channel +
		// sample.
		for (int n = 0; n < 24; n++) out.writeInt(n);
		out.writeLong(7);
		out.writeInt(0xaa);
		out.writeInt(0xbb);
		out.close();
		FrameReader r = FrameReader.open(f.getPath(), 8, 4);
		assertEquals(2.0, r.mics[1][0], 0);
		int[] tf = new int[24];
		assertEquals(1, r.readFrames(tf));
		// Frames are unpacked per channel in runs of 8. Frame 5 of channel 2 is tile 1, sample 1:
		// 12 + 8 + 1 = 21.
		assertEquals(21, tf[5 + 2 * 8]);   // frame 5 of channel 2: tile 1, sample 1
		assertEquals(12, tf[4]);   // frame 4 of channel 0: tile 1, sample 0
		int[] state = new int[2 + 8];
		// The result is 2 leading entries and 8 image values: two rows of 4, each reading pixel 0
		// and then pixel 1 three times.
		assertEquals(10, r.writeState(0, state));   // x 2 rounds to the nearest pixel, clamped to the last
		assertArrayEquals(new int[] {0xaa, 0xbb, 0xbb, 0xbb, 0xaa, 0xbb, 0xbb, 0xbb}, Arrays.copyOfRange(state, 2, 10));
		// With the data used up, the next read gives -1, a further read gives 0, and a skip fails.
		assertEquals(-1, r.readFrames(tf));
		assertEquals(0, r.readFrames(tf));
		assertFalse(r.skipFrames(1));
	}

	@Test
	public void aliveMonitorCountsTheLastTwentyColumns()
	{
		ColsAliveMonitor m = new ColsAliveMonitor(null);
		// With no reports the fraction is 1.
		assertEquals(1.0, m.fract(), 0);
		for (int i = 0; i < 25; i++) m.reportColAlive(i % 4 != 0);
		// Only the last 20 reports count. i = 5 to 24 holds 5 multiples of 4, so the result is 15
		// / 20 = 0.75.
		assertEquals(0.75, m.fract(), 1e-9);
	}

	@Test
	public void customImageDrawsPhasesSeparatorAndMicLabel() throws Exception
	{
		Spectrogram sp = start(recording(0, 0), "microphone=1 color=Red");
		CustomImagePlus imp = sp.sourceImage;
		assertTrue(imp.hasData(1));
		int w = sp.angleCount, sep = sp.displayHeight - 1;
		float[] data = (float[])sp.dataImageStack.getPixels(1);
		// Setting every value from row 2 on to -100 leaves the slice without data.
		Arrays.fill(data, 2 * w, data.length, -100f);
		assertFalse(imp.hasData(1));
		data[w - 1] = 180f;   // a phase of 180 degrees in the newest column
		imp.draw();
		int[] px = (int[])imp.getProcessor().getPixels();
		// The separator row, displayHeight - 1, is white in the middle column. The 180 degree
		// phase draws red in the newest column, at row displayHeight - 1 + phaseHeight - 20.
		assertEquals(Color.white.getRGB(), px[w / 2 + w * sep]);
		assertEquals(Color.red.getRGB(), px[w - 1 + w * (sp.displayHeight - 1 + sp.phaseHeight - 20)]);
		// The label of mic 1 is "Mic. 1", white on the spectrogram's top left, not "Array av."
		assertTrue(2 * labelMismatch(px, w, "Mic. 1") < labelMismatch(px, w, "Array av."));
	}

	/** Pixels where the drawn label and the text, drawn alike, differ, at the best shift of up to 1 pixel;
	 * the drawn text is rendered a little differently */
	static int labelMismatch(int[] px, int w, String text)
	{
		// The text is drawn the same way, white 14-point bold monospaced at (2, 20), on a black
		// field as wide as the spectrogram.
		ColorProcessor expected = new ColorProcessor(w, 30);
		expected.setFont(new Font("Monospaced", Font.BOLD, 14));
		expected.setColor(Color.white);
		expected.moveTo(2, 20);
		expected.drawString(text);
		int best = Integer.MAX_VALUE;
		for (int dx = -1; dx <= 1; dx++) {
			int n = 0;
			// Only the top 24 rows and columns 1 to w - 2 count, so reads shifted by one pixel
			// stay inside the field.
			for (int y = 0; y < 24; y++) for (int x = 1; x < w - 1; x++)
				if (bright(expected.get(x + dx, y)) != bright(px[x + w * y])) n++;
			best = Math.min(best, n);
		}
		return best;
	}

	static boolean bright(int rgb)
	{
		// A pixel counts as bright only when all three channels exceed 200.
		return (rgb >> 16 & 255) > 200 && (rgb >> 8 & 255) > 200 && (rgb & 255) > 200;
	}

	@Test
	public void labelsTranslateFallBackAndFormatDates()
	{
		LocalizedText german = new LocalizedText(2);
		assertEquals("Datei", german.translate("File"));
		// A key missing from the table comes back unchanged; language 0 returns the English key.
		assertEquals("not in the table", german.translate("not in the table"));
		assertEquals("File", new LocalizedText(0).translate("File"));
		java.text.SimpleDateFormat f = new LocalizedText(1).getMillisecondFormat();
		// Setting UTC makes 1234 ms after the epoch format the same on any host.
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertEquals("1970-01-01T00:00:01.234", f.format(new Date(1234)));
		assertEquals("yyyy-MM-dd'T'HH:mm", german.getMinuteFormat().toPattern());
	}

	@Test
	public void bytesToIntReadsBothByteOrders()
	{
		byte[] b = {0, 1, 2, 3, 4};
		// Reads four bytes from offset 1: big-endian gives 0x01020304 and little-endian
		// 0x04030201.
		assertEquals(0x01020304, new Spectrogram().bytesToInt(1, true, b));
		assertEquals(0x04030201, new Spectrogram().bytesToInt(1, false, b));
	}
}
