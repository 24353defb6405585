/*
 * Keeps one process listening on localhost port 8101. As listener, it answers a "jexst" request by
 * opening a new Jex window and replying "jexcf", and sends any other request to grabEq. If
 * listening fails, it sends a start request to the process already on the port and exits once that
 * is confirmed. Otherwise it retries every two seconds.
 */
package jex;

import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.connection.XAcceptor;
import com.sun.star.connection.XConnection;
import com.sun.star.connection.XConnector;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

// The ooListen class is a server thread that listens for
// socket connections requests from Open Office.

class ooListen extends Thread {

	Jexoo jexoo;

	private String getMsg(XConnection xc) {
		// Only five bytes are asked for, so the 8-byte "jexcfpad" and "jexstpad" are compared as
		// "jexcf" and "jexst". If the read fails, the buffer stays ten zero bytes and matches
		// neither.
		byte[][] rb = { new byte[10] };
		try {
			xc.read(rb, 5);
		} catch (Exception ex) {
			System.out.println("error getting message: ");
			System.err.println(ex);
		}
		return new String(rb[0]);
	}

	public void run() {
		while (true) {
			try {
				XComponentContext context = Bootstrap
						.createInitialComponentContext(null);
				Object oAcceptor = context.getServiceManager()
						.createInstanceWithContext(
								"com.sun.star.connection.Acceptor",
								context);
				XAcceptor xAcceptor = (XAcceptor) UnoRuntime
						.queryInterface(XAcceptor.class, oAcceptor);
				while (true) {
					// A new Jexoo is made before each accept, so the else branch calls grabEq on
					// that fresh object, not on the one made for the last window.
					jexoo = new Jexoo();
					XConnection xConn = xAcceptor
							.accept("socket,host=localhost,port=8101");
					String msg = getMsg(xConn);
					if (msg.equals("jexst")) {
						Jex ws = Jex.newJex("{}");
						jexoo = new Jexoo(ws);
						jexoo.setJex(ws);
						xConn.write("jexcfpad".getBytes());
						xConn.flush();
					} else {
						jexoo.grabEq();
					}
					xConn.close();
				}
			} catch (Exception ex) {
				try {
					System.out.println("ooTryingToConnect exception" + ex);
					// create Connector 
					XComponentContext context = Bootstrap
							.createInitialComponentContext(null);
					Object oConnector = context
							.getServiceManager()
							.createInstanceWithContext(
									"com.sun.star.connection.Connector",
									context);

					XConnector xConnector = (XConnector) UnoRuntime
							.queryInterface(XConnector.class, oConnector);
					XConnection xConnection = xConnector
							.connect("socket,host=localhost,port=8101");
					xConnection.write("jexstpad".getBytes());
					xConnection.flush();
					String ret = getMsg(xConnection);
					if (ret.equals("jexcf"))
						System.exit(0);
					xConnection.close();
					// Without a confirmation the loop retries after the sleep.
				} catch (Exception e) {
					System.out.println("ooListen connect exception " + e);
				}
				try {
					sleep(2000);
				} catch (Exception ex2) {
					System.err.println("ooListen exception: " + ex2);
				}
			}
		}
	}
}
