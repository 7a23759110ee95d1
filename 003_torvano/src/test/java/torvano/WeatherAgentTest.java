/*
 * Drives the weather page through the shared Remote. One test runs a WeatherServer from a data
 * file, types zip codes into the agent's window, sends Update and checks the labels the page
 * reports, including that an unknown zip leaves them as they were. The other test points the agent
 * at a raw socket server and calls updateWeather directly. It checks that an escaped report is
 * parsed when Content-Length is given. Both tests set weather.host and weather.port before the
 * agent is created, because that is how the agent finds its service.
 */
package torvano;

import static org.junit.Assert.assertEquals;
import static torvano.Remote.*;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import veldalio.ActionInfo;
import veldalio.LabelState;
import weather.WeatherServer;

public class WeatherAgentTest {
  /**
   * Remote.start uses this port and the next one; each test class has its own pair.
   */
  @BeforeClass public static void up() { start(24301); }
  @AfterClass public static void down() { stop(); }

  /**
   * The label's text is read straight from the latest state, so this throws while no state has
   * arrived; the first wait checks Wind for null before any label is read.
   */
  static String label(String f) { return ((LabelState)state("Weather", f)).getText(); }

  /**
   * The zip goes into the first text field of the agent's window. Update then arrives as a remote
   * press, and the agent reads the field itself.
   */
  static void update(String zip) throws Exception {
    JTextField field = (JTextField)find(window("WeatherAgent", 0), JTextField.class).get(0);
    field.setText(zip);
    act(page("Weather", 0), new ActionInfo("Update", true));
  }

  @Test public void remoteShowsTheZipCodesWeather() throws Exception {
    // The service is built on port 0, and the test passes on whatever port getPort then reports.
    WeatherServer service = new WeatherServer(0, "../stubs/devices/weather.txt");
    new Thread(service).start();
    System.setProperty("weather.host", "127.0.0.1");
    System.setProperty("weather.port", "" + service.getPort());
    load("torvano.WeatherAgent");
    // the report the agent fetches as it starts may come before the remote listens for its state
    await("the page", () -> !pages("Weather").isEmpty());
    update("63105");
    // Wind is checked for null first, so label() is not reached before a state exists.
    await("63105", () -> state("Weather", "Wind") != null && label("Temperature").equals("Temperature: 72/22"));
    assertEquals("Humidity: 55%", label("Humidity"));
    assertEquals("Condition: Partly Cloudy", label("Condition"));
    assertEquals("Wind: From the South at 8 MPH", label("Wind"));

    update("10001");
    await("10001", () -> label("Wind").equals("Wind: From the Northeast at 14 MPH"));
    assertEquals("Temperature: 41/5", label("Temperature"));

    update("99999");
    // The wait ends once the service has logged the unknown zip. The next second gives any late
    // state update time to arrive, and the labels must still show the 10001 report.
    await("the service", () -> log.toString().contains("weather: 99999: unknown"));
    Thread.sleep(1000);
    assertEquals("Temperature: 41/5", label("Temperature"));
    assertEquals("Wind: From the Northeast at 14 MPH", label("Wind"));
    service.close();
    close("WeatherAgent", 0);
    // Closing the window removes the device, and Remote.deleteDevice then drops its page list.
    await("the page to go", () -> pages("Weather").isEmpty());
  }

  /** A service that answers every request with the reply, and keeps the connection open. */
  static WeatherAgent askingServiceThatReplies(String reply) throws Exception {
    // Port 0 on the loopback address gives a free port reachable only from this host.
    ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    Vector open = new Vector();
    Thread t = new Thread(() -> {
      try {
        while (true) {
          Socket s = server.accept();
          open.add(s);
          OutputStream out = s.getOutputStream();
          // On every connection, an interim 100 Continue response is sent before the real reply.
          out.write(("HTTP/1.1 100 Continue\r\n\r\n" + reply).getBytes("US-ASCII"));
        }
      } catch (Exception e) {
      }
    });
    // The thread is a daemon, so the endless accept loop does not keep the JVM alive.
    t.setDaemon(true);
    t.start();
    System.setProperty("weather.host", "127.0.0.1");
    System.setProperty("weather.port", "" + server.getLocalPort());
    WeatherAgent w = new WeatherAgent();
    // Constructing the agent shows its window. The window is disposed here because these tests
    // call the agent's methods directly.
    window("WeatherAgent", 0).dispose();
    return w;
  }

  @Test(timeout = 20000) public void parsesTheEscapedReportUpToContentLength() throws Exception {
    // 5000 leading spaces push the report deep into the body, and its tags arrive escaped as &lt;
    // and &gt;.
    String body = " ".repeat(5000) + "&lt;Fahrenheit&gt;-4&lt;/Fahrenheit&gt;&lt;Celsius&gt;-20&lt;/Celsius&gt;"
        + "&lt;Humidity&gt;30%&lt;/Humidity&gt;&lt;Condition&gt;Snow&lt;/Condition&gt;&lt;Wind&gt;Calm&lt;/Wind&gt;";
    // Content-Length is the exact body length, so the whole report, with every tag, falls within
    // it.
    WeatherAgent w = askingServiceThatReplies("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
    w.updateWeather();
    assertEquals("Temperature: -4/-20", ((LabelState)w.getState("Temperature")).getText());
    assertEquals("Humidity: 30%", ((LabelState)w.getState("Humidity")).getText());
    assertEquals("Condition: Snow", ((LabelState)w.getState("Condition")).getText());
    assertEquals("Wind: Calm", ((LabelState)w.getState("Wind")).getText());

    // A fresh agent gets the same body with no length header, and its Temperature label keeps the
    // ???/??? placeholder.
    w = askingServiceThatReplies("HTTP/1.1 200 OK\r\n\r\n" + body);
    w.updateWeather();
    assertEquals("without Content-Length the body is not read", "Temperature: ???/???",
                 ((LabelState)w.getState("Temperature")).getText());
  }
}
