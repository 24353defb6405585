package jex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// 
// The cancelListener sets a cancellation flag when the user presses
// the cancel button.
//

class cancelListener implements ActionListener {

	/**
	 * This flag is only set and never cleared, so each run needs a fresh listener.
	 */
	public boolean isCancelled = false;

	public void actionPerformed(ActionEvent e) {
		isCancelled = true;
	}
}
