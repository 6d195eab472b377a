// Stand-in for the Jampack complex-matrix package, which no registry serves: only the members
// that dalvaRex.Diffraction calls.
package Jampack;

/** Sum of two complex matrices. */
public class Plus
{
   public static Zmat o(Zmat a, Zmat b) throws JampackException {return Minus.add(a, b, 1.0);}
}
