/*
 * Plays a one-second recording of a 2000 Hz tone through BX once for the whole class, then checks
 * its beamforming map, sliders, frequency switching, peak table, spectrum plot, blur kernel and
 * text canvas. play() builds a 4 x 4 mic grid, writes the recording, passes macro options and runs
 * BX with its switchStreaming calls counted. Tests drive the one shared instance through
 * AdjustmentHandler and action events on the test thread. Tests that move the duration, gain or
 * frequency slider set it back, so the others still see the 2000 Hz map. close() ends the stream
 * thread after all tests.
 */
package dalvaRex;

import static org.junit.Assert.*;

import ij.WindowManager;
import ij.gui.PlotWindow;

import java.awt.Adjustable;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The beamforming program on a recording of a 2000 Hz tone from (0.3, -0.2) m, 1 m in front of a 4 x 4 array. */
public class BXTest
{
	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Row-major index into the map, which is 81 points wide: column 52 of row 48.
	 */
	static final int SOURCE = 52 + 81 * 48;   // map point (0.3, -0.2)
	static BX bx;
	/**
	 * Counts switchStreaming calls on the shared instance; the frequency test compares the count
	 * before and after a slider release.
	 */
	static int switches;

	@BeforeClass
	public static void play() throws Exception
	{
		double[][] mics = new double[16][];
		// Mic i sits in column i % 4 and row i / 4 of a grid with 0.15 m spacing centred on the
		// origin, so mic 5 is at (-0.075, -0.075).
		for (int i = 0; i < 16; i++)
			mics[i] = new double[] {-0.225 + 0.15 * (i % 4), -0.225 + 0.15 * (i / 4)};
		// One second at 16000 Hz in blocks of 64 frames gives 250 blocks, or 16000 frames, which
		// is 62 whole transforms of 256 frames. Width and height 0 write no camera image.
		File file = Recordings.tone(tmp.newFile(), 16000, mics, 2000, 0.3, -0.2, 1.0, 0, 0);
		Recordings.macro("binary=[" + file + "] transform=256 magnification=8");
		// The override only counts the call before delegating, so streaming itself behaves as in
		// BX.
		bx = new BX() {
			void switchStreaming(double f, FrameReader device, int channels, int buffer) {
				switches++;
				super.switchStreaming(f, device, channels, buffer);
			}
		};
		bx.run("");
		// Gives the stream thread time to start, then polls moving for up to 500 x 10 ms until the
		// first map settles.
		Thread.sleep(200);
		for (int i = 0; i < 500 && bx.moving; i++) Thread.sleep(10);
		assertFalse(bx.moving);
	}

	@AfterClass
	public static void close() throws Exception
	{
		bx.win.close();
		bx.renew();   // a map worked out after the close is not drawn
		// Once the window is closed, the stream thread must end within 2 s.
		bx.streamThread.join(2000);
		assertFalse(bx.streamThread.isAlive());
	}

	static int maximum(double[] map)
	{
		int best = 0;
		// Strict > keeps the first of equal values, and an empty map yields 0.
		for (int p = 0; p < map.length; p++) if (map[p] > map[best]) best = p;
		return best;
	}

	static void adjust(Scrollbar s, int value)
	{
		// The scrollbar holds the new value before the handler reads it; the handler runs directly
		// on this thread rather than through the event queue.
		s.setValue(value);
		new AdjustmentHandler(bx.win, new AdjustmentEvent(s, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value, false)).run();
	}

	@Test
	public void theMapFindsTheSource()
	{
		// 62 is 16000 frames divided by the 256-frame transform, rounded down.
		assertEquals(62, bx.blockCount);
		assertEquals(2000.0, bx.frequency, 0);
		synchronized (bx) {   // the stream thread may still show the map after an earlier test's slider
			assertEquals(SOURCE, maximum(bx.power));
			assertEquals(bx.mapMaxDb, bx.imp.getProcessor().getMax(), 1e-4);
		}
	}

	@Test
	public void durationGainAndScrollSlidersDoWhatTheySay()
	{
		// 500 shows as 0.500 s and makes the view 500 wide, ending at 62 x 16 = 992, since each
		// 256-frame transform at 16000 Hz spans 16 ms.
		adjust(bx.verticalSlider, 500);
		assertEquals("0.500", bx.durationLabel.getText());
		assertEquals(500.0, bx.viewEnd - bx.viewStart, 1e-9);
		assertEquals(bx.blockCount * 16.0, bx.viewEnd, 1e-9);
		adjust(bx.verticalSlider, 1000);

		adjust(bx.gainSlider, 20);
		// A setting of 20 gives factor 10, which is 10^(20/20).
		assertEquals(10.0, bx.gainFactor, 1e-9);
		assertEquals("20", bx.gainValueLabel.getText());
		assertEquals("Gain setting:", bx.gainLabel.getText());
		assertEquals(20, bx.gainIndicator.getValue());
		adjust(bx.gainSlider, 0);

		// Only x may move: y is kept, and the visible width stays under the map's 81 points.
		int y = bx.win.getCanvas().getSrcRect().y;
		adjust(bx.xScrollbar, 3);
		assertEquals(3, bx.win.getCanvas().getSrcRect().x);
		assertEquals(y, bx.win.getCanvas().getSrcRect().y);
		assertTrue(bx.win.getCanvas().getSrcRect().width < 81);
	}

	@Test
	public void frequencyReleaseSwitchesOnceMovesTheMapAndIsEnabledAgain()
	{
		double[] before = bx.power.clone();
		int count = switches;
		// 40 maps to 2500 Hz and 32 to 2000 Hz. Both are 62.5 Hz per step, which is 16000 Hz over
		// the 256-frame transform.
		adjust(bx.frequencySlider, 40);
		assertEquals(count + 1, switches);
		assertEquals(2500.0, bx.streamFrequency, 0);
		assertEquals("2.500", bx.frequencyLabel.getText());
		assertNotEquals(SOURCE, maximum(bx.power));
		assertTrue(bx.freqSliderUpdatesEnabled);
		bx.freqSliderUpdatesEnabled = false;   // a switch still running: the release waits
		adjust(bx.frequencySlider, 32);
		assertEquals(count + 1, switches);
		// The deferred release only marks an update as pending; no switch happens.
		assertTrue(bx.updatePending);
		bx.freqSliderUpdatesEnabled = true;
		// With updates enabled again, releasing at 32 returns to 2000 Hz. The map must match the
		// first one within a millionth of the source's power.
		adjust(bx.frequencySlider, 32);
		assertArrayEquals(before, bx.power, 1e-6 * before[SOURCE]);
	}

	@Test
	public void tabulatePeaksListsTheSource() throws Exception
	{
		bx.win.actionPerformed(new ActionEvent(bx.win.peaksButton, ActionEvent.ACTION_PERFORMED, ""));
		BX.TextPanel panel = bx.peakPanel;
		assertArrayEquals(new String[] {"Date_Time", "x", "y", "dB"}, panel.headings);
		assertEquals(1, panel.rowCount);
		// Each row is a char array of tab-separated cells: time, x, y and dB.
		String[] cells = new String((char[])panel.lines.elementAt(0)).split("\t");
		assertEquals("0.300", cells[1]);
		assertEquals("-0.200", cells[2]);
		assertEquals(bx.mapMaxDb, Double.parseDouble(cells[3]), 0.1);
		// Column widths are set only when the panel paints, so wait up to 2 s for that.
		for (int i = 0; i < 200 && panel.columnWidths[0] == 0; i++) Thread.sleep(10);
		assertTrue(panel.rowHeight > 0 && panel.columnWidths[3] > 15);   // painted and laid out
	}

	@Test
	public void spectrumPlotShowsTheToneAsItsPeak()
	{
		bx.win.actionPerformed(new ActionEvent(bx.win.spectrumButton, ActionEvent.ACTION_PERFORMED, ""));
		PlotWindow pw = null;
		// The spectrum plot is found among the open images by its window class.
		for (int id : WindowManager.getIDList())
			if (WindowManager.getImage(id).getWindow() instanceof SpectrumPlotWindow)
				pw = (PlotWindow)WindowManager.getImage(id).getWindow();
		float[] kHz = pw.getPlot().getXValues(), dB = pw.getPlot().getYValues();
		int best = 0;
		for (int i = 0; i < dB.length; i++) if (dB[i] > dB[best]) best = i;
		assertEquals(2.0, kHz[best], 1e-6);
	}

	@Test
	public void blurKernelKeepsPeaksAndFindsMaximaOnBothDiagonals()
	{
		// A 9 x 9 kernel with sigma 1.5. The centre of the 81-point field is index 4 + 9 x 4 = 40.
		BlurKernel k = new BlurKernel(9, 9, 1.5);
		float[] impulse = new float[81];
		impulse[4 + 9 * 4] = 1f;
		k.blurInPlace(impulse);
		// After blurring, the centre keeps its value of 1, and its left neighbour gets a share
		// between 0 and 1.
		assertEquals(1f, impulse[4 + 9 * 4], 1e-5f);
		assertTrue(impulse[3 + 9 * 4] > 0f && impulse[3 + 9 * 4] < 1f);
		// A negative sigma ends up as the string 0.000.
		assertEquals("0.000", new BlurKernel(9, 9, -2).sigma);
		float[] f = new float[81];
		f[4 + 9 * 4] = 5f;
		f[5 + 9 * 3] = 6f;   // upper-right neighbour is higher
		f[2 + 9 * 2] = 3f;   // an isolated maximum
		f[1 + 9 * 3] = 4f;   // whose lower-left neighbour is higher
		// A point becomes -1 when a diagonal neighbour is higher. (4,4) loses to (5,3) up-right,
		// and (2,2) loses to (1,3) down-left, while 6 and 4 stay.
		k.keepLocalMaxima(f, -1f);
		assertEquals(-1f, f[4 + 9 * 4], 0f);
		assertEquals(6f, f[5 + 9 * 3], 0f);
		assertEquals(-1f, f[2 + 9 * 2], 0f);
		assertEquals(4f, f[1 + 9 * 3], 0f);
	}

	@Test
	public void textCanvasSplitsCellsAndSizesColumns()
	{
		BX.TextPanel panel = new BX.TextPanel(bx);
		panel.setColumnHeadings(" \tname");
		panel.appendLine("ab\tcd");
		panel.appendLine("\tonly second");
		TextCanvas tc = panel.canvas;
		assertEquals("ab", new String(tc.getCellChars(0, 0)));
		assertEquals("cd", new String(tc.getCellChars(1, 0)));
		// An empty cell and a row past the last one both give null.
		assertNull(tc.getCellChars(0, 1));
		assertEquals("only second", new String(tc.getCellChars(1, 1)));
		assertNull(tc.getCellChars(0, 2));
		// An off-screen Graphics lets column widths be measured without showing the panel.
		tc.g2 = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics();
		tc.g2.setFont(tc.font);
		tc.computeColumnWidth(0);
		int ab = tc.g2.getFontMetrics().stringWidth("ab");
		// A column's width is the wider of 20 and its widest cell, plus 15. Column 1 is sized by
		// "only second", which is longer than "name".
		assertEquals(Math.max(20, ab) + 15, panel.columnWidths[0]);
		tc.computeColumnWidth(1);
		assertEquals(tc.g2.getFontMetrics().stringWidth("only second") + 15, panel.columnWidths[1]);
	}
}
