// Stand-in for the Jampack complex-matrix package, which no registry serves: only the members
// that dalvaRex.Diffraction calls.
package Jampack;

/** Thrown for matrices that do not fit an operation, or that are singular. */
public class JampackException extends Exception
{
   public JampackException(String message) {super(message);}
}
