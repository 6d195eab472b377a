// Stand-in for the Jampack complex-matrix package, which no registry serves: only the members
// that dalvaRex.Diffraction calls.
package Jampack;

/** Difference of two complex matrices. */
public class Minus
{
   public static Zmat o(Zmat a, Zmat b) throws JampackException {return add(a, b, -1.0);}

   /** a + sign*b */
   static Zmat add(Zmat a, Zmat b, double sign) throws JampackException
   {  if (a.rows() != b.rows() || a.columns() != b.columns()) throw new JampackException("Unconformity in sum");
      Zmat c = new Zmat(a.rows(), a.columns());
      for (int i=0; i<a.rows(); i++) for (int j=0; j<a.columns(); j++)
      {  c.re[i][j] = a.re[i][j] + sign*b.re[i][j];
         c.im[i][j] = a.im[i][j] + sign*b.im[i][j];
      }
      return c;
   }
}
