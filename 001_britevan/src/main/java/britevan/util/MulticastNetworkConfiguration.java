package britevan.util;

import britevan.measurement.NetworkConfiguration;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Model for multicast network configuration messages.
 *
 */
public class MulticastNetworkConfiguration extends NetworkConfiguration {
	////////////////////////////
	// Class Fields
	////////////////////////////

	static Class multicastNetworkConfigurationClass;

	/**
	 * The class literal is resolved once through classForName and cached in the static field, so
	 * later reads skip the lookup.
	 */
	private static final Logger logger = LogManager.getLogger(multicastNetworkConfigurationClass == null ? (multicastNetworkConfigurationClass = classForName("britevan.util.MulticastNetworkConfiguration")) : multicastNetworkConfigurationClass);

	/**
	 * The receive buffer holds 1500 bytes; a longer response datagram is cut off at that length.
	 */
	private static final int RETURN_PACKET_SIZE = 1500;

	/**
	 * Milliseconds to wait for the reply datagram before the request fails.
	 */
	private static final int RESPONSE_TIMEOUT = 5000;

	////////////////////////////
	// Message Constants
	////////////////////////////

	static final String REQUEST_HEADER = "DMC Multicast Command";
	/**
	 * parseResponseIntoModel rejects any reply whose first line is not exactly this header.
	 */
	static final String RESPONSE_HEADER = "DMC Multicast Alert";

	/**
	 * These keys must match the text before the first colon on each response line, after trimming.
	 */
	static final String KEY_DHCP = "bootp";
	static final String KEY_HOSTNAME = "hostname";
	static final String KEY_IP = "ip";
	static final String KEY_SUBNET_MASK = "subnet-mask";
	static final String KEY_GATEWAY = "gateway";
	static final String KEY_MAC_ADDRESS = "id";


	/**
	 * Port for making requests to the load.
	 */
	static final int DMC_TALK_PORT = 2241;

	/**
	 * Port for receiving requests to the load.
	 */
	static final int DMC_LISTEN_PORT = 2242;

	/**
	 * The multicast address for DMC talk conversations.
	 */
	static final String DMC_MULTICAST_TALK_ADDR = "224.0.15.1";

	/**
	 * The multicast address for DMC listen conversations.
	 */
	static final String DMC_MULTICAST_LISTEN_ADDR = "224.0.15.2";

	////////////////////////////
	// Stubs
	////////////////////////////

	static final String STUB_HOSTNAME = "0000A00000";
	/**
	 * The stub values below feed generateStubResponse, which is used only in stub mode when no
	 * server property is set.
	 */
	static final String STUB_IP_ADDRESS = "1.1.1.1";
	static final String STUB_SUBNET_MASK = "255.255.255.255";
	static final String STUB_GATEWAY = "0.0.0.0";
	static final String STUB_BOOTP = "ON";

	////////////////////////////
	// Instance Fields
	////////////////////////////

	/**
	 * Mac address that corresponds to this network configuration.
	 */
	protected final String macAddress;

	////////////////////////////
	// Constructors
	////////////////////////////

	MulticastNetworkConfiguration(
		boolean dhcpEnabled
		, String hostname
		, String ipAddress
		, String gateway
		, String subnetMask
		, String macAddress
	) {
		super(dhcpEnabled, hostname, ipAddress, gateway, subnetMask);
		this.macAddress = macAddress;
	}

	////////////////////////////
	// Accessors
	////////////////////////////

	/**
	 * Tries to get the current network configuration using the
	 * multicast network config protocol.  In stub mode without a server,
	 * a canned response is used instead.
	 */
	public static NetworkConfiguration getMulticastNetworkConfiguration()
	throws IOException
	{
		String response;
		// A stub response is used only when the server property is unset and stub mode is on;
		// setting the server property forces a real request even in stub mode.
		if (System.getProperty(NetworkUtils.PROPERTY_SERVER) == null && RuntimeConfiguration.runningInStubMode()) {
			response = generateStubResponse();
		} else {
			response = sendRequest(getQueryNetworkConfigurationCommand());
		}
		// The parser throws if any of the five required keys is missing from the response.
		return parseResponseIntoModel(response);
	}

	/**
	 * Sends a command and waits for a single reply datagram.
	 */
	private static String sendRequest(String command) throws IOException {
		// The receiver socket joins the listen group before the command goes out, so a quick reply
		// is not missed.
		final DatagramSocket receiverSocket = getReceiverSocket();
		sendCommand(command);
		String response = null;
		IOException unexpectedException = null;
		try {
			// With no datagram on the listen port within RESPONSE_TIMEOUT, receive throws a
			// SocketTimeoutException, which is thrown on below.
			receiverSocket.setSoTimeout(RESPONSE_TIMEOUT);
			response = getResponse(receiverSocket);
			logger.debug("NETWORK CONFIG RESPONSE:\n" + response);
        }
        // If an unexpected exception occurs, we throw it after cleaning up.
        catch (IOException e) {
        	unexpectedException = e;
            logger.error("Unexpected exception while reading a network configuration response"
                   , unexpectedException);
        }
        finally {
            receiverSocket.close();
            // Throwing from finally only after close ensures the socket is released on both paths.
            if (unexpectedException != null) { throw unexpectedException; }
        }
		return response;
	}

	/**
	 * A fresh socket is opened and closed for each command, and nothing is read back on it.
	 */
	private static void sendCommand(String command) throws IOException {
		final DatagramSocket socket = new MulticastSocket(DMC_TALK_PORT);
		try {
			final InetAddress group = NetworkUtils.getInetAddress(DMC_MULTICAST_TALK_ADDR);
			// Uses the platform default charset for encoding.
			final byte[] commandBytes = command.getBytes();
			final DatagramPacket packet = new DatagramPacket(
				commandBytes
				, commandBytes.length
				, group
				, DMC_TALK_PORT
			);
			logger.debug("NETWORK COMMAND:\n" + command);
			socket.send(packet);
		} finally {
			socket.close();
		}
	}

	/**
	 * The caller owns the returned socket and must close it.
	 */
	private static DatagramSocket getReceiverSocket()
	throws IOException
	{
		final MulticastSocket socket = new MulticastSocket(DMC_LISTEN_PORT);
		final InetAddress listenAddress = NetworkUtils.getInetAddress(DMC_MULTICAST_LISTEN_ADDR);
		socket.joinGroup(listenAddress);
		return socket;
	}

	private static String getResponse(DatagramSocket socket)
		throws IOException
	{
		final DatagramPacket packet = new DatagramPacket(new byte[RETURN_PACKET_SIZE], RETURN_PACKET_SIZE);
		socket.receive(packet);
		// Decodes the whole 1500-byte buffer, not just packet.getLength(), so trailing zero bytes
		// end up in the string.
		return new String(packet.getData());
	}

	/**
	 * Expects a header line followed by "key: value" lines; the first line with no colon stops
	 * parsing, and keys after it are ignored.
	 */
	static MulticastNetworkConfiguration parseResponseIntoModel(String responseString) {
		// Parses the response string.
		final StringTokenizer tokenizer = new StringTokenizer(responseString, "\n\r");
		final Hashtable parsedValues = new Hashtable();
		// First line must be "DMC Multicast Alert".
		final String first = tokenizer.nextToken();
		if (!first.equals(RESPONSE_HEADER)) {
			throw new IllegalStateException("Expected first line in response to be "
				+ RESPONSE_HEADER + ", but was " + first);
		}
		while (tokenizer.hasMoreTokens()) {
			final String line = tokenizer.nextToken();
			int firstColon = line.indexOf(":");
			if (firstColon == -1) {
				break;
			}
			// Only the first colon splits, so a value may itself contain colons, such as "a:b:c".
			final String key = line.substring(0, firstColon).trim();
			final String value = line.substring(firstColon+1).trim();
			// A repeated key keeps its last value.
			parsedValues.put(key, value);
		}

		// Generates a model from parsed values.
		return new MulticastNetworkConfiguration(
			parsedValues.get(KEY_DHCP).equals("ON")
			, parsedValues.get(KEY_HOSTNAME).toString()
			, parsedValues.get(KEY_IP).toString()
			, parsedValues.get(KEY_GATEWAY).toString()
			, parsedValues.get(KEY_SUBNET_MASK).toString()
			, parsedValues.get(KEY_MAC_ADDRESS).toString()
		);
	}

	////////////////////////////
	// Command Builders
	////////////////////////////

	/**
	 * Returns a command to query for the current network configuration.
	 */
	static String getQueryNetworkConfigurationCommand() {
		// The reply is directed to the local address given in the send line, while the ip line
		// targets the configured server.
		logger.debug("Building network config query...");
		StringBuffer buf = new StringBuffer();
		appendLine(buf, REQUEST_HEADER);
		// Uses the server address.
		appendLine(buf, "ip: " + NetworkUtils.getServerAddress().getHostAddress());
		appendLine(buf, "user: operator");
		appendLine(buf, "password: <password>");
		appendLine(buf, "cmd:");
		// Uses the local address.
		appendLine(buf, "send " + NetworkUtils.getLocalAddress().getHostAddress());
		logger.debug("Done building network config query.\n" + buf.toString());
		return buf.toString();
	}

	static void appendLine(StringBuffer buf, String line) {
		buf.append(line + "\n");
	}

	/**
	 * Returns a command to save this into the current network configuration.
	 */
	String getSaveNetworkConfigurationCommand() throws UnknownHostException {
		// The load is addressed by its MAC id rather than by IP, so the target can be found even
		// when its IP is being changed.
		final StringBuffer buf = new StringBuffer();
		appendLine(buf, REQUEST_HEADER);
		appendLine(buf, "id: " + getMacAddress());
		appendLine(buf, "user: operator");
		appendLine(buf, "password: <password>");
		appendLine(buf, "cmd:");
		// Field names are followed by a space here, not by the colon used in responses.
		appendLine(buf, "bootp " + getDhcpCommandString());
		appendLine(buf, KEY_HOSTNAME + " " + getHostname());
		appendLine(buf, KEY_IP + " " + getIpAddress());
		appendLine(buf, KEY_SUBNET_MASK + " " + getSubnetMask());
		appendLine(buf, KEY_GATEWAY + " " + getGateway());
		return buf.toString();
	}

	private String getMacAddress() {
		return macAddress;
	}

	String getDhcpCommandString() {
		return getDhcpEnabled().booleanValue() ? "ON" : "OFF";
	}

	/**
	 * Builds a response in the same format the parser accepts, with all five required keys
	 * present.
	 */
	static String generateStubResponse() {
		final StringBuffer buf = new StringBuffer();
		appendLine(buf, RESPONSE_HEADER);
		appendLine(buf, "mid: myMessageId");
		// Lines whose keys are not read by the parser are kept so the stub has the same shape as a
		// real reply.
		appendLine(buf, KEY_MAC_ADDRESS + ": 00600c0017e5");
		appendLine(buf, "reason: Command");
		appendLine(buf, KEY_HOSTNAME + ": " + STUB_HOSTNAME);
		appendLine(buf, KEY_IP + ": " + STUB_IP_ADDRESS);
		appendLine(buf, KEY_SUBNET_MASK + ": " + STUB_SUBNET_MASK);
		appendLine(buf, KEY_GATEWAY + ": " + STUB_GATEWAY);
		appendLine(buf, "dapi: 0x0000000f");
		appendLine(buf, "sn: 0000A00000");
		appendLine(buf, "location: unknown");
		appendLine(buf, "product: Example Embedded Ethernet Controller");
		appendLine(buf, "revision: ROM B.04.20 Arms Beta 1 Build 1, HW britevan:0x00000001");
		appendLine(buf, KEY_DHCP + ": " + STUB_BOOTP);
		return buf.toString();
	}

	/**
	 * Saves the current state of this class as the new configuration
	 * in the load.
	 */
	public void saveChanges() throws IOException {
		// Fire-and-forget: no reply is awaited, so success is not confirmed.
		sendCommand(getSaveNetworkConfigurationCommand());
	}

	/**
	 * Helper method.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException exc) {
			// A missing class is turned into an Error, which fails class initialisation.
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}
}
