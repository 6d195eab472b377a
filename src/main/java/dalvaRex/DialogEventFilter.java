package dalvaRex;

import java.awt.AWTEvent;

/** Filters events of a GenericDialogE.
 */
interface DialogEventFilter 
{
	/** 
	 *  @param d     The dialog for which the filter is active.
	 *  @param evt   The event to filter.
	 */
    public boolean filter(GenericDialogE d, AWTEvent evt);
}
