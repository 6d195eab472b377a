package dalvaRex;

import ij.Macro;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test helpers: small .bin recordings written in code, macro options, buttons. */
class Recordings
{
	/**
	 * A tone of toneHz from a point source 1 m in front of the array at (sx, sy), as each mic hears
	 * it, in blocks of tileRows x tileWidth frames, with an imageWidth x imageHeight camera image.
	 */
	static File tone(File file, int rate, double[][] mics, double toneHz, double sx, double sy, double seconds,
			int imageWidth, int imageHeight) throws IOException
	{
		int tileWidth = 16, tileRows = 4, channels = mics.length;
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		for (int v : new int[] {rate, channels, tileWidth, tileRows, imageWidth, imageHeight, 1})
			out.writeInt(v);
		for (double[] m : mics) {
			out.writeFloat((float)m[0]);
			out.writeFloat((float)m[1]);
		}
		int frames = tileWidth * tileRows;
		for (int b = 0; b < (int)(seconds * rate / frames); b++) {
			for (int p = 0; p < tileRows; p++) for (int c = 0; c < channels; c++) for (int s = 0; s < tileWidth; s++) {
				double r = Math.sqrt(Math.pow(mics[c][0] - sx, 2) + Math.pow(mics[c][1] - sy, 2) + 1.0);
				double t = (b * frames + p * tileWidth + s) / (double)rate - r / 343.0;
				out.writeInt((int)Math.round(1000.0 / r * Math.sin(2 * Math.PI * toneHz * t)));
			}
			out.writeLong(b + 1);
			for (int i = 0; i < imageWidth * imageHeight; i++)
				out.writeInt(0x102030 * (i + 1) + b);
		}
		out.close();
		return file;
	}

	/** Makes the current thread read GenericDialog macro options, as ImageJ's Run$_ threads do. */
	static void macro(String options)
	{
		Thread.currentThread().setName("Run$_test");
		Macro.setOptions(Thread.currentThread(), options);
	}

	static Button button(Container c, String label)
	{
		for (Component child : c.getComponents()) {
			if (child instanceof Button && ((Button)child).getLabel().trim().equals(label))
				return (Button)child;
			Button b = child instanceof Container ? button((Container)child, label) : null;
			if (b != null)
				return b;
		}
		return null;
	}
}
