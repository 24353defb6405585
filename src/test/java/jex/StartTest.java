/*
 * Runs the program in child JVMs through StartTry, checks their exit codes, then starts the server
 * command that the install recorded in jexpath.txt and checks that it stays up and accepts
 * connections on 8101.
 */
package jex;

import static org.junit.Assert.*;

import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;

import org.junit.Test;

// In a JVM of its own, so that nothing here listens on 8101.
public class StartTest {

  static Process start(String... args) throws Exception {
    // Four fixed words (java, classpath flag, classpath, main class), then the caller's arguments.
    String[] cmd = new String[4 + args.length];
    String[] java = {"java", "-cp", "target/jex.jar:target/test-classes", "jex.StartTry"};
    System.arraycopy(java, 0, cmd, 0, 4);
    System.arraycopy(args, 0, cmd, 4, args.length);
    return new ProcessBuilder(cmd).inheritIO().start();
  }

  @Test
  public void lastWindowEndsAndInstallStartsTheServer() throws Exception {
    OfficeTest.office();
    // 0: closing the last window ended the program itself.
    assertEquals(0, start("target/conf.jex").waitFor());
    // 3: with --server it kept running after the window closed.
    assertEquals(3, start("--server", "target/conf.jex").waitFor());
    Jexoo o = new Jexoo();
    o.officeLoc();
    String cmd = new String(Files.readAllBytes(new File(new URI(Jexoo.userLoc + "/jexpath.txt")).toPath()));
    assertTrue(cmd, cmd.endsWith("jex.jar " + new File("target/conf.jex").getAbsolutePath() + " --server"));
    Process server = new ProcessBuilder(cmd.split(" ")).inheritIO().start();
    // Gives the server time to start before the liveness and port checks.
    Thread.sleep(8000);
    assertTrue(server.isAlive());
    new Socket("localhost", 8101).close();
    server.destroy();
  }
}
