// Stand-in for the Jampack complex-matrix package, which no registry serves: only the members
// that dalvaRex.Diffraction calls.
package Jampack;

/** Product of two complex matrices. */
public class Times
{
   public static Zmat o(Zmat a, Zmat b) throws JampackException
   {  if (a.columns() != b.rows()) throw new JampackException("Unconformity in product");
      Zmat c = new Zmat(a.rows(), b.columns());
      for (int i=0; i<a.rows(); i++) for (int k=0; k<a.columns(); k++)
      {  double ar = a.re[i][k], ai = a.im[i][k];
         if (ar == 0.0 && ai == 0.0) continue;
         for (int j=0; j<b.columns(); j++)
         {  c.re[i][j] += ar*b.re[k][j] - ai*b.im[k][j];
            c.im[i][j] += ar*b.im[k][j] + ai*b.re[k][j];
         }
      }
      return c;
   }
}
