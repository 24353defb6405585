package jex;

import java.awt.Frame;
import java.awt.event.WindowEvent;

// Starts the program as a user does, installs it in the office, then closes its window.
public class StartTry {
  public static void main(String[] args) throws Exception {
    Jexoo.main(args);
    new Jexoo().installOffice();
    for (Frame f : Frame.getFrames())
      if (f.isVisible()) f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
    // Leaves the closed window time to end the JVM; the exit below runs only if it has not.
    Thread.sleep(5000);
    System.exit(Jexoo.checkExit ? 3 : 4); // still running: in server mode, waiting for the office to go
  }
}
