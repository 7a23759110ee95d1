package torvano;

import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.print.PrintService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Needs CUPS with a default printer and a printer whose queue is empty (see README). */
public class PrinterAgentTest {
  private static final String EMPTY = "(Printer queue is empty) (disabled)";
  private final List<String> jobs = new ArrayList<>();
  private final List<String> printers = new ArrayList<>();
  private String defaultPrinter;
  private int at;
  private TestRemote r;

  @Before public void start() throws Exception {
    r = TestRemote.start(2383, "torvano.PrinterAgent");
    for (PrintService s : PrinterJob.lookupPrintServices()) printers.add(s.getName());
    defaultPrinter = run("lpstat", "-d").replaceAll(".*: ", "").trim();
    at = printers.indexOf(defaultPrinter);
  }

  @After public void stop() throws Exception {
    r.stop();
    for (String id : jobs) run("cancel", id);
  }

  @AfterClass public static void shutDown() { limone.LimoneServer.getServer().shutdown(); }

  /** The default printer shows; a test page shows in the queue, Pause holds and releases it, Stop
   *  cancels it; jobs added and removed outside show within the refresh. */
  @Test public void printerJob() throws Exception {
    r.await("Printer", defaultPrinter);
    String p = emptyPrinter();
    r.press("Test");
    r.await("Job", "PrinterAgent Test Page");
    r.press("Pause");
    r.await("Pause", "on lit");
    r.press("Pause");
    r.await("Pause", "on");
    r.press("Stop");
    r.await("Job", EMPTY);
    String id = lp(p, "outside");
    r.await("Job", "outside");
    run("cancel", id);
    r.await("Job", EMPTY);
  }

  @Test public void printerMovesStopAtEnds() throws Exception {
    int n = printers.size();
    Assume.assumeTrue(n >= 2);
    select(0);
    r.await("PrevPrinter", "off");
    r.press("PrevPrinter");
    r.press("NextPrinter");
    r.await("Printer", printers.get(at = 1));
    select(n - 1);
    r.await("NextPrinter", "off");
    r.press("NextPrinter");
    r.press("PrevPrinter");
    r.await("Printer", printers.get(at = n - 2));
  }

  /** Job moves stop at the ends; cancelling the last job selects the new last one. */
  @Test public void jobMovesAndCancel() throws Exception {
    String p = emptyPrinter();
    lp(p, "first");
    lp(p, "second");
    r.await("Job", "first");
    r.await("PrevJob", "off");
    r.press("PrevJob");
    r.press("NextJob");
    r.await("Job", "second");
    r.await("NextJob", "off");
    r.press("NextJob");
    r.press("PrevJob");
    r.await("Job", "first");
    r.press("NextJob");
    r.await("Job", "second");
    r.press("Stop");
    r.await("Job", "first");
    r.press("Pause");
    r.await("Pause", "on lit");
  }

  @Test public void emptyQueue() throws Exception {
    emptyPrinter();
    r.await("Job", EMPTY);
    for (String b : new String[] {"PrevJob", "NextJob", "Pause", "Stop"}) assertEquals(b, "off", r.state(b));
  }

  /** With no default printer the page shows the first printer. */
  @Test public void noDefaultPrinter() throws Exception {
    r.stop();
    run("lpadmin", "-p", "Gone", "-E", "-v", "file:///dev/null");
    run("lpadmin", "-d", "Gone");
    run("lpadmin", "-x", "Gone");
    try {
      r = TestRemote.start(2383, "torvano.PrinterAgent");
      r.await("Printer", printers.get(0));
    } finally {
      run("lpadmin", "-d", defaultPrinter);
    }
  }

  /** A refresh that comes before setAgent leaves the refresh timer running; shutDown ends it. */
  @Test public void refreshTimerOutlivesAnEarlyTickAndEndsAtShutDown() throws Exception {
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    PrinterAgent agent = new PrinterAgent();
    Thread.sleep(2000);
    List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
    timers.removeAll(before);
    timers.removeIf(t -> !t.getName().startsWith("Timer-"));
    assertEquals("the refresh timer runs", 1, timers.size());
    agent.shutDown();
    timers.get(0).join(5000);
    assertFalse("the refresh timer ended", timers.get(0).isAlive());
  }

  private void select(int i) throws Exception {
    for (; at < i; at++) r.press("NextPrinter");
    for (; at > i; at--) r.press("PrevPrinter");
    r.await("Printer", printers.get(i));
  }

  /** Selects a printer whose queue is empty and returns its name. */
  private String emptyPrinter() throws Exception {
    for (int i = 0; i < printers.size(); i++) {
      if (run("lpstat", "-o", printers.get(i)).isEmpty()) {
        select(i);
        return printers.get(i);
      }
    }
    Assume.assumeTrue("no printer with an empty queue", false);
    return null;
  }

  private String lp(String printer, String name) throws Exception {
    String id = run("lp", "-d", printer, "-t", name).replaceAll("(?s)request id is (\\S+) .*", "$1");
    jobs.add(id);
    return id;
  }

  private static String run(String... cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).start();
    try {
      p.getOutputStream().write("test\n".getBytes());
      p.getOutputStream().close();
    } catch (java.io.IOException e) {
      // a command that reads no input (lpstat, cancel) may have ended already
    }
    String out = new String(p.getInputStream().readAllBytes());
    p.waitFor();
    return out;
  }
}
