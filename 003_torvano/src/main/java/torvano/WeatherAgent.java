package torvano;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import veldalio.ButtonAdvertisement;
import veldalio.ButtonState;
import veldalio.ComponentAdvertisement;
import veldalio.ComponentState;
import veldalio.DeviceDefinition;
import veldalio.GenericDeviceAgent;
import veldalio.LabelAdvertisement;
import veldalio.LabelState;

//Get the weather report from a SOAP web service
public class WeatherAgent implements DeviceDefinition {
	//Hold our agent for GUI callbacks
	GenericDeviceAgent agent;

	private String ip;

	//A text field to hold the ZIP code
	private JTextField zipCode;

	//SOAP XML headers
	private static final String header1="POST /usweather.asmx HTTP/1.1\nHost: www.webservicex.net\nContent-Type: text/xml; charset=utf-8\nContent-Length: ";
	/**
	 * header2 starts with a newline to finish the Content-Length line, and its blank line ends the
	 * header block. The Expect header asks the server for the "100 Continue" that updateWeather
	 * waits for before it sends the body. writeBytes sends one byte per char, so content.length()
	 * matches the bytes sent.
	 */
	private static final String header2="\nExpect: 100-continue\nSOAPAction: \"http://www.webserviceX.NET/GetWeatherReport\"\n\n";

	//SOAP XML content
	private static final String content1="<?xml version=\"1.0\" encoding=\"utf-8\"?>"
		+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
		+ "<soap:Body>"
		+ "<GetWeatherReport xmlns=\"http://www.webserviceX.NET\">"
		+ "<ZipCode>";
	/**
	 * The trailing blank lines are part of the body and are counted in Content-Length.
	 */
	private static final String content2="</ZipCode></GetWeatherReport></soap:Body></soap:Envelope>\n\n";

	//Hold the weather information
	private String fahrenheit="???";
	/**
	 * These read "???" until a fetch succeeds; a failed fetch keeps whatever was last parsed.
	 */
	private String celsius="???";
	private String humidity="???";
	private String condition="???";
	private String wind="???";

	//Hold the component advertisements
	private Hashtable adTable;
	//Hold the help text
	private Hashtable helpTable;
	//Hold the function names
	private String functions[] = {"Temperature", "Humidity", "Condition", "Wind", "Update"};

	public WeatherAgent() {
		//Hold component advertisements
		adTable = new Hashtable();

		//Add the Update button
		adTable.put("Update", new ButtonAdvertisement("Update", false, 
				"RECORD", 4, 0, 1, 4));

		//Add the static information
		adTable.put("Temperature", new LabelAdvertisement("Temperature", 0, 0, 4, 1));
		adTable.put("Humidity", new LabelAdvertisement("Humidity", 0, 1, 4, 1));
		adTable.put("Condition", new LabelAdvertisement("Condition", 0, 2, 4, 1));
		adTable.put("Wind", new LabelAdvertisement("Wind", 0, 3, 4, 1));

		//Hold the help text
		helpTable = new Hashtable();
		//No text for the labels
		helpTable.put("Update", "Update the weather readout");
		// Empty strings make getHelpText return "" rather than null for the labels.
		helpTable.put("Temperature", "");
		helpTable.put("Humidity", "");
		helpTable.put("Condition", "");
		helpTable.put("Wind", "");

		//Get the device local IP
		try {
			// If the lookup fails, ip stays null and getID yields "Weathernull".
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}

		//Make a simple GUI to hold the ZIP code
		JFrame frame = new JFrame("WeatherAgent");
		Container c = new JPanel(new FlowLayout());
		c.add(new JLabel("ZIP Code:"));
		//Default ZIP code
		zipCode = new JTextField("63105", 5);
		c.add(zipCode);
		frame.setContentPane(c);
		//Shut down the agent when the window is closed
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {agent.closeAgent();}
		});
		frame.pack();
		frame.show();

		//Start in a new thread because this connects to the web
		new Thread() {
			public void run() {updateWeather();}
		}.start();
	}

	//Update the weather information
	final void updateWeather() {
		//Get the weather report using a POST request
		//Connect to the weather service; the socket is closed on every way out
		try (Socket s = new Socket(System.getProperty("weather.host", "www.webserviceX.net"), Integer.getInteger("weather.port", 80).intValue())) {
			//Build the SOAP XML body
			String content = content1 + zipCode.getText() + content2;
			//Build the headers
			String headers = header1 + content.length() + header2;
			//Get the input and output streams from the socket
			DataOutputStream dos = new DataOutputStream(s.getOutputStream());
			BufferedReader data = new BufferedReader(new InputStreamReader(s.getInputStream()));

			//Send the headers and data to the server
			dos.writeBytes(headers);
			//Read the 100 Continue response's headers until there is a blank line
			while (!data.readLine().equals("")) {continue;}
			//Send the request body
			dos.writeBytes(content);

			//Now read the HTTP headers, finding the content length
			String header; int contentLength=-1;
			// If the stream ends before a blank line, readLine returns null and the resulting
			// exception ends the update in the catch below.
			while (!(header = data.readLine()).equals("")) {
				if (header.startsWith("Content-Length: ")) {
					// Only this exact, case-sensitive prefix is recognised; any other spelling
					// leaves contentLength at -1.
					contentLength = Integer.parseInt(header.substring("Content-Length: ".length()));
				}
			}

			// Without a length the body is not read and the labels keep their old text.
			if (contentLength < 0) return;

			//Collect the body in fixed size chunks as it arrives
			StringBuffer body = new StringBuffer();
			char[] dbuf = new char[4096];
			//Read the text until the content length is reached or the stream ends
			for (int i=contentLength; i>0; ) {
				// Asking for at most the remaining count stops at the end of the body instead of
				// waiting for more data.
				int read = data.read(dbuf, 0, Math.min(i, dbuf.length));
				// A stream that closes early leaves a partial body, which is still parsed below.
				if (read == -1) break;
				body.append(dbuf, 0, read);
				i -= read;
			}
			//Close the socket
			s.close();

			//Convert the XML escape sequences back to text
			String weather = body.toString().replaceAll("&gt;", ">").replaceAll("&lt;", "<");

			//Simple XML extraction just grabs the element between the tags
			fahrenheit = weather.split("</?Fahrenheit>")[1];
			// The pattern matches both the opening and closing tag, so index 1 is the text between
			// them: "a<Celsius>21</Celsius>b" splits to ["a","21","b"]. A missing tag throws here,
			// after the earlier fields were already updated.
			celsius = weather.split("</?Celsius>")[1];
			humidity = weather.split("</?Humidity>")[1];
			condition = weather.split("</?Condition>")[1];
			wind = weather.split("</?Wind>")[1];

			//Our state changed, update
			agent.changeState(new String[] {"Temperature", "Humidity", "Condition", "Wind"},
					new ComponentState[] {getState("Temperature"), getState("Humidity"), 
			getState("Condition"), getState("Wind")});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getName() {return "Weather";}
	public String getID() {return getName() + ip;}
	public String getIcon() {return "TV";}

	public void setAgent(GenericDeviceAgent i) {agent = i;}

	//Update the weather on a request
	public void reactToButton(String f, boolean s) {
		//Request in a new thread, this can take a few seconds
		new Thread() {
			public void run() {updateWeather();}
		}.start();
	}

	/**
	 * This device advertises no sliders.
	 */
	public void reactToSlider(String f, int p) {}

	public String[] getFunctions() {return functions;}

	public String getHelpText(String f) {return (String)helpTable.get(f);}

	public ComponentAdvertisement getAdvertisement(String f) {
		return (ComponentAdvertisement)adTable.get(f);
	}

	//State all of the current weather information
	public ComponentState getState(String f) {
		// Any other name, including "Update", falls through to the button state.
		if (f.equals("Temperature"))
			return new LabelState(true, "Temperature: " + fahrenheit + "/" + celsius);
		else if (f.equals("Humidity")) return new LabelState(true, "Humidity: " + humidity); 
		else if (f.equals("Condition")) return new LabelState(true, "Condition: " + condition); 
		else if (f.equals("Wind")) return new LabelState(true, "Wind: " + wind); 

		return new ButtonState(true, false);
	}

	public void shutDown() {}
}
