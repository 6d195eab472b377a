/*
 * Holds the label, value and scale of one setting; the BX argument is not stored.
 */
package dalvaRex;

class Parameter
{
   String label;
   double value;
   double scale;
   
   public Parameter(BX bx, String label, double value, double scale)
   {  this.label=label;
      this.value=value;
      this.scale=scale;
   }
}
