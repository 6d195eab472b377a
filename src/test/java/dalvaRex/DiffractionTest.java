/*
 * Builds a Diffraction for 3 mics and a 0.2 m square outline on a 6 x 6 grid, then checks what
 * setup computes at 1000 Hz. expXAd must invert expX, the real parts of Nin plus Nout must have
 * rows and columns summing to exactly 1, and the shapes must follow the 3 mics and 36 points. A
 * second setup at the same argument keeps the same Z.
 */
package dalvaRex;

import static org.junit.Assert.*;

import Jampack.Times;
import Jampack.Zmat;

import org.junit.Test;

public class DiffractionTest
{
	@Test
	public void setupComputesTheMatricesThroughJampackOnce() throws Exception
	{
		Spectrogram owner = new Spectrogram() {
			void showError(String s) {fail(s);}
		};
		double[][] mics = {{-0.05, 0.0}, {0.05, 0.0}, {0.0, 0.05}};
		owner.micCount = mics.length;
		float[] x = {-0.1f, 0.1f, 0.1f, -0.1f}, y = {-0.1f, -0.1f, 0.1f, 0.1f};
		Diffraction d = new Diffraction(owner, mics, x, y, 6, 6);
		// The argument is the wavenumber 2 pi f / c for 1000 Hz and 343 m/s.
		d.setup(2 * Math.PI * 1000 / 343.0);
		Zmat identity = Times.o(d.expXAd, d.expX);
		for (int p = 0; p < 36; p++) for (int q = 0; q < 36; q++) {
			assertEquals(p == q ? 1.0 : 0.0, identity.re[p][q], 1e-9);
			assertEquals(0.0, identity.im[p][q], 1e-9);
		}
		for (int p = 0; p < 36; p++) {
			double row = 0, column = 0;
			for (int q = 0; q < 36; q++) {
				row += d.Nin.re[p][q] + d.Nout.re[p][q];
				column += d.Nin.re[q][p] + d.Nout.re[q][p];
			}
			assertEquals(1.0, row, 0);
			assertEquals(1.0, column, 0);
		}
		assertEquals(3, d.TIArrayTH.re.length);
		assertEquals(36, d.Ft.re.length);
		Zmat z = d.Z;
		d.setup(2 * Math.PI * 1000 / 343.0);
		assertSame(z, d.Z);
	}
}
