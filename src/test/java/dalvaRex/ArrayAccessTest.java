/*
 * Tests the CCM and SMI readers, and the plug-in built on them, against a loopback server on port
 * 55555. Helpers build packets that carry a byte-count header followed by big-endian floats.
 * Server threads send those packets, or a real-time tone, to the one client they accept. waitFor
 * polls for the reader's progress before the ring contents and block counts are checked.
 */
package dalvaRex;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The CCM and SMI sources against a loopback server in the test. */
public class ArrayAccessTest
{
	ServerSocket server;
	volatile boolean serving = true;
	String error;

	@Before
	public void listen() throws IOException
	{
		// Must be set before any reader is built, because SmiAccess reads this property when its
		// fields are initialised.
		System.setProperty("array.address", "127.0.0.1");
		server = new ServerSocket();
		// Lets each test rebind the port right after the previous test closed it.
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), 55555));
	}

	@After
	public void stop() throws IOException
	{
		// Ends the serving loops, which otherwise hold each connection open.
		serving = false;
		server.close();
	}

	/** A packet: its byte count, then the floats, big-endian */
	static byte[] packet(int bytes, float[] values) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeInt(bytes);
		for (float v : values) out.writeFloat(v);
		return b.toByteArray();
	}

	/** Value of sample s of channel c */
	static float value(int s, int c)
	{
		// Encodes the sample and channel; for example, value(11, 1) = 111e-6, which is about 11100
		// after the readers' 1e8 scaling.
		return (s * 10 + c) * 1e-6f;
	}

	/** spp samples of 2 channels from sample first on, sample-major or channel-major */
	static byte[] packet(int first, int spp, boolean sampleMajor) throws IOException
	{
		float[] v = new float[2 * spp];
		for (int s = 0; s < spp; s++) for (int c = 0; c < 2; c++)
			v[sampleMajor ? c + 2 * s : s + spp * c] = value(first + s, c);
		// 8 bytes per sample: 2 channels of 4-byte floats.
		return packet(8 * spp, v);
	}

	/** The packet in two pieces, split inside its header */
	static byte[][] headerInPieces(byte[] packet)
	{
		// Splits after two bytes, so the reader must rebuild a header that arrives in two pieces.
		return new byte[][] {Arrays.copyOf(packet, 2), Arrays.copyOfRange(packet, 2, packet.length)};
	}

	/** Accepts one client and sends it the packets, each alone; the connection stays open while serving. */
	void serve(byte[]... packets)
	{
		new Thread(() -> {
			try (Socket client = server.accept()) {
				OutputStream out = client.getOutputStream();
				for (byte[] p : packets) {
					out.write(p);
					out.flush();
					// The pause after each flush makes the reader see the pieces as separate
					// arrivals.
					Thread.sleep(100);
				}
				while (serving && client.getInputStream().available() >= 0) Thread.sleep(20);
			} catch (Exception e) {
				// the client left
			}
		}).start();
	}

	/** Streams a 2000 Hz tone on 40 channels at 51200 Hz, about in real time, until stopped */
	void serveTone(boolean sampleMajor)
	{
		new Thread(() -> {
			try (Socket client = server.accept()) {
				DataOutputStream out = new DataOutputStream(client.getOutputStream());
				long start = System.currentTimeMillis();
				for (int first = 0; serving; first += 256) {
					// Header: 256 frames of 40 channels of 4 bytes, that is 40960 bytes.
					out.writeInt(4 * 256 * 40);
					for (int i = 0; i < 256 * 40; i++) {
						int s = sampleMajor ? i / 40 : i % 256, c = sampleMajor ? i % 40 : i / 256;
						out.writeFloat((float)(1e-5 * Math.sin(2 * Math.PI * 2000 * (first + s) / 51200.0 + c)));
					}
					// Paces packets to real time: each 256-frame packet covers 5 ms at 51200 Hz.
					long wait = start + (first + 256) * 1000L / 51200 - System.currentTimeMillis();
					if (wait > 0) Thread.sleep(wait);
				}
			} catch (Exception e) {
				// the client left
			}
		}).start();
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException
	{
		// Polls up to 500 times at 10 ms, about 5 s, before the final assert.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void ccmDecodesPacketsIntoTheRingAndReadsThemSampleMajor() throws Exception
	{
		// Five packets of 3 samples give 15 samples, more than the 12-sample ring, so it wraps.
		byte[][] first = headerInPieces(packet(0, 3, true));
		serve(first[0], first[1], packet(3, 3, true), packet(6, 3, true), packet(9, 3, true), packet(12, 3, true));
		CcmAccess ccm = new CcmAccess(new Spectrogram(), 2);
		assertTrue(ccm.connected);
		ccm.nPacketsPerRing = 4;   // a ring of 12 samples
		ccm.setTimeDomainBlockSize(2);
		ccm.startInput();
		ccm.start();
		waitFor(() -> ccm.writePosition == 15);
		assertEquals(12, ccm.nSamplesPerRing);
		// (15 + 120 - 0) % 12 = 3 samples, which is 1 block of 2.
		assertEquals(1, ccm.getTimeDomainFramesAvailable());   // 15 written, the ring wrapped: 3 new
		ccm.readPosition = 10;
		// (15 + 120 - 10) % 12 = 5 samples, which is 2 blocks.
		assertEquals(2, ccm.getTimeDomainFramesAvailable());   // samples 10 .. 14, across the wrap
		int[] ai = new int[4];
		// Sample 12 overwrote ring slot 0, so this block spans slot 11 and slot 0.
		ccm.readPosition = 11;   // samples 11 and 12, at the ring's end and start
		ccm.readFrames(ai, false);
		assertArrayEquals(new int[] {(int)(1e8 * value(11, 0)), (int)(1e8 * value(11, 1)),
				(int)(1e8 * value(12, 0)), (int)(1e8 * value(12, 1))}, ai);
		ccm.close();
	}

	@Test
	public void smiDecodesPacketsIntoTheRingAndReadsThemChannelMajor() throws Exception
	{
		byte[][] first = headerInPieces(packet(0, 3, false));
		serve(first[0], first[1], packet(3, 3, false), packet(6, 3, false), packet(9, 3, false), packet(12, 3, false));
		SmiAccess smi = new SmiAccess(new Spectrogram(), 2);
		smi.nPacketsPerRing = 4;
		smi.setTimeDomainBlockSize(2);
		smi.startInput();
		smi.start();
		waitFor(() -> smi.sampleCounter == 15);
		assertEquals(1, smi.getTimeDomainFramesAvailable());
		smi.readPosition = 10;
		assertEquals(2, smi.getTimeDomainFramesAvailable());
		int[] buffer = new int[4];
		smi.readPosition = 11;
		smi.readFrames(buffer, false);
		assertArrayEquals(new int[] {(int)(1e8 * value(11, 0)), (int)(1e8 * value(12, 0)),
				(int)(1e8 * value(11, 1)), (int)(1e8 * value(12, 1))}, buffer);
		smi.close();
	}

	@Test
	public void ccmWithAMicSelectedPutsThatMicOnEveryChannel() throws Exception
	{
		serve(packet(0, 3, true));
		Spectrogram owner = new Spectrogram();
		// Channel 1 (the second microphone) should appear on both output channels.
		owner.selectedMic = 1;
		CcmAccess ccm = new CcmAccess(owner, 2);
		ccm.setTimeDomainBlockSize(3);
		ccm.start();
		waitFor(() -> ccm.writePosition == 3);
		int[] ai = new int[6];
		ccm.readFrames(ai, false);
		for (int s = 0; s < 3; s++)
			assertArrayEquals(new int[] {(int)(1e8 * value(s, 1)), (int)(1e8 * value(s, 1))}, new int[] {ai[2 * s], ai[2 * s + 1]});
		ccm.close();
	}

	@Test
	public void badPacketSizesStopTheReader() throws Exception
	{
		// Cases: a zero size; a size that changes from 24 to 16 bytes; and 12 bytes, which is not
		// a multiple of 2 channels × 4 bytes.
		byte[][][] cases = {{packet(0, new float[0])}, {packet(0, 3, true), packet(0, 2, true)}, {packet(12, new float[3])}};
		for (boolean ccm : new boolean[] {true, false}) for (byte[][] packets : cases) {
			serve(packets);
			Thread reader = ccm ? new CcmAccess(new Spectrogram(), 2) : new SmiAccess(new Spectrogram(), 2);
			reader.start();
			reader.join(5000);
			assertFalse(reader.isAlive());
			assertFalse(ccm ? ((CcmAccess)reader).connected : ((SmiAccess)reader).connected);
		}
	}

	@Test
	public void closeEndsTheReaderThread() throws Exception
	{
		serve(packet(0, 3, true));
		CcmAccess ccm = new CcmAccess(new Spectrogram(), 2);
		ccm.start();
		waitFor(() -> ccm.writePosition == 3);
		ccm.close();
		ccm.join(5000);
		assertFalse(ccm.isAlive());
		assertFalse(ccm.connected);
	}

	Spectrogram startSpectrogram(String source, String microphone) throws Exception
	{
		// Dialog answers keyed by each label's first word. 5 kHz with a 1024 transform at 51200 Hz
		// gives 100 shown rows.
		Recordings.macro("data=" + source + " frames=10 transform=1024 maximum=5 buffer=3 microphone=" + microphone + " dynamic=60 color=Fire");
		Spectrogram sp = new Spectrogram() {
			// Records the error instead of opening a dialog, so the test can check it.
			void showError(String s) {error = s;}
		};
		sp.run("");
		return sp;
	}

	/** Row of the strongest level of a slice, in any column */
	static int peakRow(Spectrogram sp, int slice)
	{
		float[] px = (float[])sp.dataImageStack.getPixels(slice);
		int w = sp.dataImageStack.getWidth(), best = 2 * w;
		// The search starts at row 2 to skip the phase rows; best / w converts the index into a
		// row.
		for (int i = 2 * w; i < px.length; i++)
			if (px[i] > px[best]) best = i;
		return best / w;
	}

	@Test
	public void spectrogramShowsTheArraysToneThroughEitherProtocol() throws Exception
	{
		for (String source : new String[] {"CCM", "SMI"}) {
			serving = true;
			serveTone(source.equals("CCM"));
			Spectrogram sp = startSpectrogram(source, "0");
			assertNull(error);
			Thread.sleep(2000);
			sp.closeDisplay();
			sp.sourceThread.join(5000);
			serving = false;
			// 40 channel slices plus the array average.
			assertEquals(41, sp.dataImageStack.getSize());
			for (int slice = 1; slice <= 41; slice++)
				assertEquals(2 + 99 - 40, peakRow(sp, slice));   // 2000 Hz is bin 40 of 100 shown
			assertTrue(sp.aliveMonitor.fract() > 0.0);
			assertEquals("123070", sp.acamName);
			sp.sourceImage.getWindow().close();
			Thread.sleep(200);
		}
	}

	@Test
	public void spectrogramWithAMicShowsItInTheDisplayWindow() throws Exception
	{
		serveTone(true);
		Spectrogram sp = startSpectrogram("CCM", "5");
		Thread.sleep(1500);
		DisplayWindow win = (DisplayWindow)sp.sourceImage.getWindow();
		assertEquals("ACAM 123070", win.createSubtitle());
		assertEquals("Mic. 5", sp.dataImageStack.getSliceLabel(1));
		win.setSize(200, 70);
		win.componentResized(null);
		// displayScale should equal the window's height divided by the image height.
		assertEquals(win.getSize().height / sp.imageHeight, sp.displayScale, 1e-9);   // a fraction: the window is lower than the image
		assertTrue(sp.displayScale > 0 && sp.displayScale < 1);
		// Closing the window must end both the source thread and the CCM reader thread.
		win.windowClosing(null);
		sp.sourceThread.join(5000);
		assertFalse(sp.sourceThread.isAlive());
		sp.ccm.join(5000);
		assertFalse(sp.ccm.isAlive());
		assertEquals(2 + 99 - 40, peakRow(sp, 1));
		win.close();
	}

	@Test
	public void noArrayGivesTheErrorAndNoThread() throws Exception
	{
		// With the server closed the connection fails. The SMI reader is built but never started,
		// and no source thread is made.
		server.close();
		Spectrogram sp = startSpectrogram("SMI", "0");
		assertEquals("No USB connection to array", error);
		assertNull(sp.sourceThread);
		assertFalse(sp.smi.isAlive());
	}
}
