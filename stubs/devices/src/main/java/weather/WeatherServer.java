// Stand-in for the weather SOAP web service that torvano.WeatherAgent asks (GetWeatherReport).
// A small HTTP server on the loopback address: after a request's headers it answers
// "100 Continue" when they ask for it ("Expect: 100-continue"), reads the SOAP body, and replies with Content-Length and a body whose
// GetWeatherReportResult holds the escaped <Fahrenheit>, <Celsius>, <Humidity>, <Condition> and
// <Wind> elements of the ZIP code's report, read from a data file on each request; a ZIP code the
// file lacks gets a SOAP fault.
// Usage: java weather.WeatherServer <port> <data file>
package weather;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherServer implements Runnable {
    private static final String[] ELEMENTS = {"Fahrenheit", "Celsius", "Humidity", "Condition", "Wind"};

    private final ServerSocket server;
    private final String dataFile;

    public WeatherServer(int port, String dataFile) throws IOException {
        // The socket is bound to the loopback address only, so unlike the public web service it
        // answers no other host.
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.dataFile = dataFile;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                new Thread() {
                    public void run() {serve(s);}
                }.start();
            } catch (IOException e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            int length = 0;
            boolean expectContinue = false;
            for (String line; !(line = readLine(in)).equals(""); ) {
                if (line.toLowerCase().startsWith("content-length:"))
                    length = Integer.parseInt(line.substring(15).trim());
                else if (line.toLowerCase().replace(" ", "").equals("expect:100-continue"))
                    expectContinue = true;
            }
            if (expectContinue) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("US-ASCII"));
                out.flush();
            }
            // A body sent chunked has no Content-Length, so length stays 0 and nothing is read.
            // The ZIP code is then empty and a fault comes back, whereas an HTTP/1.1 server must
            // accept chunked request bodies.
            byte[] request = in.readNBytes(length);
            Matcher m = Pattern.compile("<ZipCode>(.*?)</ZipCode>").matcher(new String(request, "UTF-8"));
            String zip = m.find() ? m.group(1).trim() : "";
            String[] report = lookUp(zip);
            System.err.println("weather: " + zip + (report == null ? ": unknown" : ": " + String.join(", ", report)));
            String status, body;
            if (report == null) {
                status = "500 Internal Server Error";
                body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                    + escape("No weather report for ZIP code " + zip) + "</faultstring></soap:Fault>";
            } else {
                status = "200 OK";
                String xml = "<Weather>";
                for (int i = 0; i < ELEMENTS.length; i++)
                    xml += "<" + ELEMENTS[i] + ">" + escape(report[i]) + "</" + ELEMENTS[i] + ">";
                xml += "</Weather>";
                body = "<GetWeatherReportResponse xmlns=\"http://www.webserviceX.NET\"><GetWeatherReportResult>"
                    + escape(xml) + "</GetWeatherReportResult></GetWeatherReportResponse>";
            }
            byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: "
                + reply.length + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
            out.write(reply);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {s.close();} catch (IOException e) {}
        }
    }

    //A line ended by LF or CRLF, without its end
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c == -1) throw new IOException("connection closed in the headers");
            line.write(c);
        }
        return line.toString("ISO-8859-1").replaceFirst("\r$", "");
    }

    //The report of a ZIP code from the data file's "ZIP|Fahrenheit|Celsius|Humidity|Condition|Wind" lines
    private String[] lookUp(String zip) throws IOException {
        BufferedReader r = new BufferedReader(new FileReader(dataFile));
        try {
            for (String line; (line = r.readLine()) != null; ) {
                String[] f = line.split("\\|");
                if (!line.startsWith("#") && f.length == ELEMENTS.length + 1 && f[0].trim().equals(zip)) {
                    String[] report = new String[ELEMENTS.length];
                    for (int i = 0; i < report.length; i++) report[i] = f[i + 1].trim();
                    return report;
                }
            }
            return null;
        } finally {
            r.close();
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        WeatherServer w = new WeatherServer(Integer.parseInt(args[0]), args[1]);
        System.err.println("weather: serving " + args[1] + " on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + w.getPort());
        w.run();
    }
}
