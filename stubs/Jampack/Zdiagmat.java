// Stand-in for the Jampack complex-matrix package, which no registry serves: the type alone,
// as dalvaRex.Diffraction only declares a field of it.
package Jampack;

/** A complex diagonal matrix. */
public class Zdiagmat
{
}
