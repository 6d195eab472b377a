/*
 * Holds one channel's results. The two-argument constructor allocates power and dB spectra of the
 * owner's spectrumSize, so spectrumSize must be set before it runs. The other constructor stores a
 * level, a size and a colour instead.
 */
package dalvaRex;

import java.awt.Color;

public class Sound {
	
	public float level;
	public float levelSize;
	public int gridIndex;
	public float[] spect, dBspectrum;
	public double[] loc;
	public Color col;
	
	public Sound(Spectrogram owner, int sourceIndex, float cx, float cy, Color mkcol) {
		gridIndex = sourceIndex;
		level = cx;
		levelSize = cy;
		col = mkcol;
	}

	public Sound(Spectrogram owner, int sourceIndex) {
		gridIndex = sourceIndex;
		spect = new float[owner.spectrumSize];
		dBspectrum = new float[owner.spectrumSize];
	}
	
	
}
