// Stand-in for the Jampack complex-matrix package, which no registry serves: only the members
// that dalvaRex.Diffraction calls.
package Jampack;

/** A complex matrix held as its real and imaginary parts. */
public class Zmat
{
   public double[][] re, im;

   public Zmat(int rows, int columns) throws JampackException
   {  if (rows < 0 || columns < 0) throw new JampackException("Negative matrix size");
      re = new double[rows][columns];
      im = new double[rows][columns];
   }

   int rows() {return re.length;}

   int columns() {return re.length == 0 ? 0 : re[0].length;}
}
