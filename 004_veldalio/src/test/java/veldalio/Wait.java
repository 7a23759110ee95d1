package veldalio;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import static org.junit.Assert.fail;

/** Polling and child JVMs for the tests. */
public class Wait {
  public static <T> T until(String what, Supplier<T> check) {
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      T t = check.get();
      if (t != null && !Boolean.FALSE.equals(t))
        return t;
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        break;
      }
    }
    fail("timed out waiting for " + what);
    return null;
  }

  /** Runs a main class in a new JVM with this one's class path; collects what it prints. */
  public static Process java(List<String> output, String... args) throws IOException {
    List<String> cmd = new java.util.ArrayList<>(List.of(
        System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-cp", System.getProperty("java.class.path")));
    cmd.addAll(List.of(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    new Thread(() -> {
      try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
        for (String line; (line = r.readLine()) != null;)
          output.add(line);
      } catch (IOException e) {
        // the process has ended
      }
    }).start();
    return p;
  }

  /** A device agent for TestDevice in its own JVM, started as the README starts one. */
  public static Process device(String id, int sPort, List<String> output) throws IOException {
    return java(output, "-Dtestdevice.id=" + id, "limone.util.Launcher", "-newServer", "-load",
                "veldalio.GenericDeviceAgent", "-name", "veldalio.TestDevice", "-noExit",
                "-mPort", "2223", "-sPort", "" + sPort);
  }

  public static List<String> lines() {
    return new CopyOnWriteArrayList<>();
  }
}
