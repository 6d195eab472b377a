package dalvaRex;

import ij.gui.GenericDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.TextEvent;

/**
 * A GenericDialog that hands each action, item and text event to its DialogEventFilter first.
 * GenericDialog's own handling follows only when the filter returns true.
 */
class GenericDialogE extends GenericDialog
{
	DialogEventFilter filter;

	public GenericDialogE(String title, DialogEventFilter filter) {
		super(title);
		this.filter = filter;
	}

	public void actionPerformed(ActionEvent e) {
		if (filter == null || filter.filter(this, e)) super.actionPerformed(e);
	}

	public void itemStateChanged(ItemEvent e) {
		if (filter == null || filter.filter(this, e)) super.itemStateChanged(e);
	}

	public void textValueChanged(TextEvent e) {
		if (filter == null || filter.filter(this, e)) super.textValueChanged(e);
	}
}
