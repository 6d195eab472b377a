/*
 * Applies one scroll bar or slider event to the state of a BX window, choosing the branch by which
 * control fired the event. The event and window are captured at construction so that run can
 * execute later, on whatever thread runs it. While a vertical or frequency slider is still being
 * dragged, run only sets updatePending. The heavy work waits for release: updateData for the
 * vertical slider, and a streaming switch for the frequency slider.
 */
package dalvaRex;

import ij.IJ;

import java.awt.event.AdjustmentEvent;

/**
 * Handle scroll bar events.
 */
class AdjustmentHandler implements Runnable
{  final AdjustmentEvent e;
   final BX.CustomWindow win;

   
   AdjustmentHandler(BX.CustomWindow win, AdjustmentEvent e) {this.win=win; this.e=e;}


   public void run()
   {
   	String txt;
   	
   	Object src = e.getSource();
    // Sources are matched by identity against BX's controls, and at most one branch runs per
    // event.
    if (src == win.bx.verticalSlider)   // vertical scale slider
	    {win.bx.updateDisplayScaling();
	    int D = win.bx.verticalSlider.getValue();
	    win.bx.updateVertical(D);
	    // The view span divided by 1000 gets fewer decimals as it grows: 0.5 shows as "0.500", 5
	    // as "5.00" and 25 as "25.0".
	    double cycles = (win.bx.viewEnd-win.bx.viewStart)/1000l;
	    if (cycles < 1.0)
	    	txt=IJ.d2s(cycles, 3);
	    else if (cycles < 10.0)
	    	txt = IJ.d2s(cycles, 2);
	    else
	    	txt = IJ.d2s(cycles, 1);
	    win.bx.durationLabel.setText(txt);
	    // During a drag the label and vertical scale follow the thumb, but updateData(D, false)
	    // runs only once the value settles.
	    if (win.bx.verticalSlider.getValueIsAdjusting()) 
	    	win.bx.updatePending=true; 
	    else
	    	win.bx.updateData(D, false);
	    }
    else if (src == win.bx.gainSlider)     // gain slider
	    {win.bx.gainDb = win.bx.gainSlider.getValue();
	    // The gain is saved under "optinav.dBgain" on every gain event, not only when the drag
	    // ends.
	    win.bx.config.set("optinav.dBgain", win.bx.gainDb);
	    // This maps decibels to a linear factor. For example, with gainScale 10 a setting of 20
	    // gives exp(20/20), about 2.718.
	    win.bx.gainFactor = Math.exp(win.bx.gainDb / (2.0f*win.bx.gainScale));
	    win.bx.gainIndicator.setValue((int)win.bx.gainDb);
	    win.bx.gainLabel.setText(win.bx.translator.translate("Gain setting:"));
	    win.bx.gainValueLabel.setText(""+(int)win.bx.gainDb);
	    }
    else if (src == win.bx.xScrollbar) 
	    {win.scrollX(win.bx.xScrollbar.getValue());
	    // Scrolling only sets flags; the repaint itself is left to whichever code polls
	    // viewChanged and repaintNeeded.
	    win.bx.viewChanged = true;
	    win.bx.repaintNeeded=true;
	    }
    else if (src == win.bx.yScrollbar) 
	    {win.scrollY(win.bx.yScrollbar.getValue());
	    win.bx.viewChanged = true;
	    win.bx.repaintNeeded=true;
	    }
    else if (src == win.bx.frequencySlider)   // frequency slider
    	{
    	System.out.println("Devon in freq slider");
    	win.bx.frequencyIndex = win.bx.frequencySlider.getValue();
    	// The slider value indexes the parallel frequencies and bandValues arrays, so the slider
    	// range must fit both arrays.
    	win.bx.frequency=win.bx.frequencies[win.bx.frequencyIndex];
    	win.bx.bandValue=win.bx.bandValues[win.bx.frequencyIndex];
    	// The label shows either the band value with 2 decimals or the frequency in kHz with 3
    	// decimals, for example 2500 as "2.500".
    	if (win.bx.showBandValue) 
    		win.bx.frequencyLabel.setText(IJ.d2s(win.bx.bandValue, 2));
    	else 
        	win.bx.frequencyLabel.setText(IJ.d2s(win.bx.frequency/1000.0, 3));
    	win.bx.updatePlaybackBuffer();
    	win.bx.updateFrequency();
    	int D = win.bx.verticalSlider.getValue();
    	win.bx.updateVertical(D);
    	System.out.println("Devon past updateFrequency");
    	System.out.println("Devon freqSliderUpdatesEnabled = " + win.bx.freqSliderUpdatesEnabled);
    	// The switch runs only after release and while freqSliderUpdatesEnabled is true. The flag
    	// is cleared first, so later events skip this block until it is set again.
    	if (!(win.bx.frequencySlider.getValueIsAdjusting()) && win.bx.freqSliderUpdatesEnabled)	{
    		System.out.println("Devon in not adjusting block");
    		win.bx.freqSliderUpdatesEnabled = false;
    		
    		win.bx.config.set("optinav.frequency", win.bx.frequency);     // Save in config file
    		// Streaming is turned off around switchStreaming, which runs under streamLock so it
    		// does not overlap other users of that lock.
    		win.bx.streamingEnabled = false;
    		// Now switch streaming to requested frequency:
    		synchronized (win.bx.streamLock){
    		win.bx.switchStreaming(win.bx.frequency, win.bx.streamDevice, win.bx.streamChannels, win.bx.streamBuffer);
    		}
    		System.out.println("Devon moving = " + win.bx.moving);
    		win.bx.streamingEnabled = true;
    		// renew is skipped while BX reports moving, but resumeAfterFrequencyChange always runs
    		// after a switch.
    		if (!win.bx.moving){
    			System.out.println("Devon not moving calling renew");
    			win.bx.renew();
    			System.out.println("Devon returnd from renew");
    		}
    	    win.bx.resumeAfterFrequencyChange();
	    }
    	else
    		win.bx.updatePending=true;
	    }

    }

}
