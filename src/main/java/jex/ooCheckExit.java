package jex;

// Periodically checks whether Open Office is still reachable and
// exits when it is gone and no Jex windows are open.
//
class ooCheckExit extends Thread {

	public void run() {
		while (true) {
			// The exit check runs only after it has been requested, and an open window cancels the
			// request. Otherwise the app exits once reconnecting leaves xd null.
			if (Jexoo.checkExit) {
				if (Jex.nWins > 0)
					Jexoo.checkExit = false;
				else {
					Jexoo.connect();
					if (Jexoo.xd == null)
						System.exit(0);
				}
			}
			try {
				// The exit check is repeated every 60 seconds.
				sleep(60000);
			} catch (Exception ex) {
				System.err.println("ooCheckExit exception: " + ex);
			}
		}
	}

}
