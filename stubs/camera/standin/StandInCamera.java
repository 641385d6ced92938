// A stand-in for a network camera device, for running and testing the app on this machine.
// It listens on 127.0.0.1 only and answers what the app's camera profiles ask of a camera:
// MJPEG video and JPEG snapshots it draws itself (URL profile, Axis, Foscam CGI), Axis audio
// (multipart G.711 u-law), Axis motion data, Foscam getDevState, the Axis parameter list and an
// SSDP search with its device description. Any other command is answered 200. Every request is
// printed to stdout as "METHOD /path?query".
//
//   java stubs/camera/standin/StandInCamera.java [--port 8080] [--ssdp-port 1901]
//        [--user admin --password secret [--digest]]
//
// No user means no login. With a user, requests need Basic auth, or Digest (RFC 2617, MD5,
// qop="auth") when started with --digest. Loud audio and motion come for the last 2 seconds of
// every 6 seconds since start.

package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInCamera
{
	private static final String REALM = "StandInCamera";
	private static final String BOUNDARY = "standinboundary";
	private static final int CYCLE_MS = 6000;
	private static final int EVENT_MS = 2000;
	private static final int FRAME_MS = 250;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.S");
	private static final Pattern AUTH_PARAM = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^\\s,]+))");

	// as the Axis param.cgi list answers it: one key=value a line, LF only (the app splits on \n)
	private static final String AXIS_PARAMS =
			"root.Properties.API.HTTP.Version=3\n"
			+ "root.Properties.Firmware.Version=5.00\n"
			+ "root.Properties.Image.Resolution=640x480,320x240\n"
			+ "root.Properties.Audio.Audio=yes\n"
			+ "root.Properties.Audio.Format=g711\n"
			+ "root.Properties.PTZ.PTZ=yes\n"
			+ "root.Audio.A0.Enabled=yes\n"
			+ "root.Audio.DuplexMode=full\n"
			+ "root.PanTiltInfo.Enabled=yes\n"
			+ "root.PTZ.Preset.P0.Position.P1.Name=Home\n"
			+ "root.PTZ.Preset.P0.Position.P2.Name=Door\n"
			+ "root.Event.E0.Name=Motion\n"
			+ "root.Event.E0.Enabled=yes\n"
			+ "root.Output.O0.Name=Relay\n"
			+ "root.Output.O0.Button=actinact\n";

	private final ServerSocket server;
	private final DatagramSocket ssdp;
	private final String user;
	private final String password;
	private final boolean digest;
	private final String nonce;
	private final String uuid = UUID.randomUUID().toString();
	private final long startTime = System.currentTimeMillis();
	private final AtomicInteger snapshots = new AtomicInteger();
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private volatile boolean running = true;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

	public static void main(String[] args) throws Exception
	{
		int port = 8080;
		int ssdpPort = 1901;
		String user = null;
		String password = null;
		boolean digest = false;

		for (int i = 0; i < args.length; i++)
		{
			switch (args[i])
			{
				case "--port": port = Integer.parseInt(args[++i]); break;
				case "--ssdp-port": ssdpPort = Integer.parseInt(args[++i]); break;
				case "--user": user = args[++i]; break;
				case "--password": password = args[++i]; break;
				case "--digest": digest = true; break;
				default:
					System.err.println("usage: java StandInCamera.java [--port 8080] [--ssdp-port 1901] [--user U --password P [--digest]]");
					System.exit(2);
			}
		}

		StandInCamera camera = start(port, ssdpPort, user, password, digest);
		System.out.println("StandInCamera: http://127.0.0.1:" + camera.getHttpPort() + "/ ssdp udp 127.0.0.1:" + camera.getSsdpPort()
				+ (camera.user == null ? ", no login" : ", login " + camera.user + (digest ? " (Digest)" : " (Basic)")));
		Thread.sleep(Long.MAX_VALUE);
	}

	/** Starts the camera in-process; port 0 picks a free port (see getHttpPort, getSsdpPort). */
	public static StandInCamera start(int httpPort, int ssdpPort, String user, String password, boolean digest) throws IOException
	{
		return new StandInCamera(httpPort, ssdpPort, user, password, digest);
	}

	private StandInCamera(int httpPort, int ssdpPort, String user, String password, boolean digest) throws IOException
	{
		this.user = (user == null || user.isEmpty()) ? null : user;
		this.password = (password == null) ? "" : password;
		this.digest = digest;
		byte[] random = new byte[16];
		new SecureRandom().nextBytes(random);
		nonce = HexFormat.of().formatHex(random);

		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		server = new ServerSocket(httpPort, 50, loopback);

		try
		{
			ssdp = new DatagramSocket(new InetSocketAddress(loopback, ssdpPort));
		}
		catch (IOException e)
		{
			server.close();
			throw e;
		}

		daemon(this::acceptLoop, "StandInCamera http");
		daemon(this::ssdpLoop, "StandInCamera ssdp");
	}

	public int getHttpPort() { return server.getLocalPort(); }
	public int getSsdpPort() { return ssdp.getLocalPort(); }

	/** The HTTP requests seen so far, as "METHOD /path?query". */
	public List<String> requests()
	{
		synchronized (requests)
		{
			return new ArrayList<>(requests);
		}
	}

	public void stop()
	{
		running = false;
		closeQuietly(server);
		closeQuietly(ssdp);

		for (Socket client : clients)
		{
			closeQuietly(client);
		}
	}

	private static void daemon(Runnable task, String name)
	{
		Thread thread = new Thread(task, name);
		thread.setDaemon(true);
		thread.start();
	}

	private static void closeQuietly(Closeable c)
	{
		try
		{
			c.close();
		}
		catch (IOException e) { }
	}

	private void acceptLoop()
	{
		while (running)
		{
			try
			{
				Socket client = server.accept();
				clients.add(client);
				daemon(() -> serve(client), "StandInCamera client");
			}
			catch (IOException e)
			{
				// closed by stop()
			}
		}
	}

	private void ssdpLoop()
	{
		byte[] buffer = new byte[4096];

		while (running)
		{
			try
			{
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				ssdp.receive(packet);
				String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);

				if (message.startsWith("M-SEARCH"))
				{
					String[] request = message.split("\r?\n", 2)[0].split(" ");
					System.out.println(request[0] + " " + (request.length > 1 ? request[1] : ""));
					byte[] reply = ("HTTP/1.1 200 OK\r\n"
							+ "CACHE-CONTROL: max-age=1800\r\n"
							+ "EXT:\r\n"
							+ "LOCATION: http://127.0.0.1:" + getHttpPort() + "/description.xml\r\n"
							+ "SERVER: Java/17 UPnP/1.0 StandInCamera/1.0\r\n"
							+ "ST: upnp:rootdevice\r\n"
							+ "USN: uuid:" + uuid + "::upnp:rootdevice\r\n"
							+ "\r\n").getBytes(StandardCharsets.ISO_8859_1);
					ssdp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
				}
			}
			catch (IOException e)
			{
				// closed by stop()
			}
		}
	}

	private void serve(Socket client)
	{
		try (client)
		{
			client.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(client.getInputStream());
			String requestLine = readLine(in);

			if (requestLine == null || requestLine.isEmpty())
			{
				return;
			}

			Map<String, String> headers = new HashMap<>();

			for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in))
			{
				int colon = line.indexOf(':');

				if (colon > 0)
				{
					headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
				}
			}

			String[] request = requestLine.split(" ");
			String target = (request.length > 1) ? request[1] : "/";
			System.out.println(request[0] + " " + target);
			requests.add(request[0] + " " + target);

			OutputStream out = new BufferedOutputStream(client.getOutputStream());
			respond(request[0], target, headers.get("authorization"), out);
			out.flush();
		}
		catch (IOException | InterruptedException e)
		{
			// the client went away, or stop() closed the socket
		}
		finally
		{
			clients.remove(client);
		}
	}

	private static String readLine(InputStream in) throws IOException
	{
		StringBuilder line = new StringBuilder();
		int c;

		while ((c = in.read()) != -1 && c != '\n')
		{
			if (c != '\r')
			{
				line.append((char) c);
			}
		}

		return (c == -1 && line.length() == 0) ? null : line.toString();
	}

	private void respond(String method, String target, String authorization, OutputStream out) throws IOException, InterruptedException
	{
		int q = target.indexOf('?');
		String path = (q < 0) ? target : target.substring(0, q);
		String query = (q < 0) ? "" : target.substring(q + 1);

		if (path.equals("/description.xml"))
		{
			// the scan fetches the description without a login
			send(out, "text/xml", description());
		}
		else if (!authorized(method, target, authorization))
		{
			// This StandInCamera makes its nonce once per start and never sends stale=true, so one
			// Digest answer stays good for the whole run; RFC 2617 lets a server refuse an old
			// nonce that way.
			String challenge = digest
					? "Digest realm=\"" + REALM + "\", qop=\"auth\", algorithm=MD5, nonce=\"" + nonce + "\""
					: "Basic realm=\"" + REALM + "\"";
			byte[] body = "Unauthorized\n".getBytes(StandardCharsets.ISO_8859_1);
			head(out, "401 Unauthorized", "text/plain", "WWW-Authenticate: " + challenge + "\r\nContent-Length: " + body.length + "\r\n");
			out.write(body);
		}
		else if (path.equals("/video.mjpg") || path.equals("/axis-cgi/mjpg/video.cgi") || hasCmd(query, "GetMJStream"))
		{
			mjpeg(out);
		}
		else if (path.equals("/snapshot.jpg") || path.equals("/axis-cgi/jpg/image.cgi") || hasCmd(query, "snapPicture2"))
		{
			send(out, "image/jpeg", frame(snapshots.incrementAndGet(), "snapshot"));
		}
		else if (path.equals("/axis-cgi/audio/receive.cgi"))
		{
			audio(out);
		}
		else if (path.equals("/axis-cgi/motion/motiondata.cgi"))
		{
			motion(out);
		}
		else if (hasCmd(query, "getDevState"))
		{
			// the Foscam driver asks again as soon as it has read an answer, so answer at a camera's pace
			Thread.sleep(500);
			send(out, "text/xml", ("<CGI_Result>\n<result>0</result>\n<IOAlarm>0</IOAlarm>\n<motionDetectAlarm>"
					+ (eventActive() ? 2 : 1) + "</motionDetectAlarm>\n</CGI_Result>\n").getBytes(StandardCharsets.ISO_8859_1));
		}
		else if (path.endsWith("/param.cgi") && query.contains("action=list"))
		{
			send(out, "text/plain", AXIS_PARAMS.getBytes(StandardCharsets.ISO_8859_1));
		}
		else if (path.endsWith("/CGIProxy.fcgi"))
		{
			send(out, "text/xml", "<CGI_Result>\n<result>0</result>\n</CGI_Result>\n".getBytes(StandardCharsets.ISO_8859_1));
		}
		else
		{
			send(out, "text/plain", "OK\n".getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	private static boolean hasCmd(String query, String cmd)
	{
		return ("&" + query + "&").contains("&cmd=" + cmd + "&");
	}

	private boolean authorized(String method, String target, String authorization)
	{
		if (user == null)
		{
			return true;
		}

		if (authorization == null)
		{
			return false;
		}

		if (!digest)
		{
			// Exact string match: the scheme must read "Basic" in this case with one space,
			// whereas HTTP compares scheme names without regard to case, as the Digest branch
			// below does.
			return authorization.equals("Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		}

		if (!authorization.regionMatches(true, 0, "Digest ", 0, 7))
		{
			return false;
		}

		Map<String, String> p = new HashMap<>();
		Matcher m = AUTH_PARAM.matcher(authorization.substring(7));

		while (m.find())
		{
			p.put(m.group(1).toLowerCase(), (m.group(2) != null) ? m.group(2) : m.group(3));
		}

		// the answer must be for this request and this camera's nonce
		if (!user.equals(p.get("username")) || !nonce.equals(p.get("nonce")) || !target.equals(p.get("uri")))
		{
			return false;
		}

		String ha1 = md5(user + ":" + REALM + ":" + password);
		String ha2 = md5(method + ":" + target);
		String expected = p.containsKey("qop")
				? md5(ha1 + ":" + nonce + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2)
				: md5(ha1 + ":" + nonce + ":" + ha2);
		return expected.equals(p.get("response"));
	}

	private static String md5(String text)
	{
		try
		{
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void head(OutputStream out, String status, String type, String extra) throws IOException
	{
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\n" + extra
				+ "Cache-Control: no-cache\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	private static void send(OutputStream out, String type, byte[] body) throws IOException
	{
		head(out, "200 OK", type, "Content-Length: " + body.length + "\r\n");
		out.write(body);
	}

	private static void part(OutputStream out, String type, byte[] data) throws IOException
	{
		out.write(("--" + BOUNDARY + "\r\nContent-Type: " + type + "\r\nContent-Length: " + data.length + "\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		out.write(data);
		out.write(new byte[] { '\r', '\n' });
		out.flush();
	}

	// loud audio and motion for the last EVENT_MS of every CYCLE_MS since start
	private boolean eventActive()
	{
		return (System.currentTimeMillis() - startTime) % CYCLE_MS >= CYCLE_MS - EVENT_MS;
	}

	private void mjpeg(OutputStream out) throws IOException, InterruptedException
	{
		head(out, "200 OK", "multipart/x-mixed-replace; boundary=" + BOUNDARY, "");

		for (int n = 1; running; n++)
		{
			part(out, "image/jpeg", frame(n, "MJPEG"));
			Thread.sleep(FRAME_MS);
		}
	}

	// 100 ms parts of a 440 Hz tone, 8 kHz G.711 u-law, as the Axis multipart streamer reads them
	private void audio(OutputStream out) throws IOException, InterruptedException
	{
		head(out, "200 OK", "multipart/x-mixed-replace; boundary=" + BOUNDARY, "");
		byte[] data = new byte[800];
		long sample = 0;
		long due = System.currentTimeMillis();

		while (running)
		{
			int amplitude = eventActive() ? 20000 : 300;

			for (int i = 0; i < data.length; i++, sample++)
			{
				data[i] = ulaw((int) (amplitude * Math.sin(2 * Math.PI * 440 * sample / 8000.0)));
			}

			part(out, "audio/basic", data);
			due += 100;
			Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
		}
	}

	private void motion(OutputStream out) throws IOException, InterruptedException
	{
		head(out, "200 OK", "text/plain", "");

		while (running)
		{
			out.write(("group=0;level=" + (eventActive() ? 80 : 10) + ";threshold=50\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			Thread.sleep(500);
		}
	}

	// G.711 mu-law of one 16-bit sample: sign, 3-bit segment, 4-bit step, all bits inverted
	static byte ulaw(int pcm)
	{
		int sign = (pcm < 0) ? 0x80 : 0;
		int magnitude = Math.min(Math.abs(pcm), 32635) + 0x84;
		int segment = 7;

		for (int mask = 0x4000; (magnitude & mask) == 0 && segment > 0; mask >>= 1)
		{
			segment--;
		}

		return (byte) ~(sign | (segment << 4) | ((magnitude >> (segment + 3)) & 0x0F));
	}

	private static byte[] frame(int number, String label) throws IOException
	{
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((number % 40) / 40f, 0.6f, 0.5f));
		g.fillRect(0, 0, 320, 240);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 80));
		g.drawString(Integer.toString(number), 16, 100);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 32));
		g.drawString(LocalTime.now().format(TIME), 16, 160);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
		g.drawString("StandInCamera " + label, 16, 220);
		g.dispose();

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", bytes);
		return bytes.toByteArray();
	}

	private byte[] description()
	{
		return ("<?xml version=\"1.0\"?>\n"
				+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
				+ "<device>\n"
				+ "<deviceType>urn:schemas-upnp-org:device:Basic:1</deviceType>\n"
				+ "<friendlyName>StandInCamera 127.0.0.1:" + getHttpPort() + "</friendlyName>\n"
				+ "<manufacturer>StandIn</manufacturer>\n"
				+ "<modelName>StandInCamera</modelName>\n"
				+ "<UDN>uuid:" + uuid + "</UDN>\n"
				+ "<presentationURL>http://127.0.0.1:" + getHttpPort() + "/</presentationURL>\n"
				+ "</device>\n"
				+ "</root>\n").getBytes(StandardCharsets.ISO_8859_1);
	}
}
