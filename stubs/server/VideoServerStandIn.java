/*
 * Stand-in for the video management server that the app is a client of, which can't be had here.
 * JDK only, no build step; from the project folder:
 *
 *     java stubs/server/VideoServerStandIn.java [port] [settings file]
 *
 * It listens on 127.0.0.1 (port 5500, SV_SMS_COMMUNICATION_NUMBER_PORT_START1, by default) and
 * answers the packet protocol that ../shared/SERVER-PROTOCOL.md reads out of the client: log-in and
 * site data, live video with PTZ, alarm events and playback of recorded video. Its site, users,
 * privileges, cameras and branding come from standin.properties beside it. A line
 * "alarm <camera id> <alarm name>" on its standard input raises an alarm. It prints one line per
 * request it handles.
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class VideoServerStandIn
{
	static final int HEADER_LENGTH = 10;
	static final long FRAME_INTERVAL_MS = 250;

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5500;
		Path settings = Paths.get(args.length > 1 ? args[1] : "stubs/server/standin.properties");
		VideoServerStandIn server = new VideoServerStandIn(settings, port);
		server.start();
		System.out.println("video server stand-in on 127.0.0.1:" + server.port() + ", site " + server.setting("site.name"));

		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line = input.readLine(); line != null; line = input.readLine())
		{
			String words[] = line.trim().split("\\s+", 3);
			if (words.length == 3 && words[0].equals("alarm"))
				server.raiseAlarm(words[1], words[2]);
			else if (line.trim().length() > 0)
				System.out.println("usage: alarm <camera id> <alarm name>");
		}
		Thread.currentThread().join();
	}

	final Properties settings = new Properties();
	final Map<String, Camera> cameras = new ConcurrentHashMap<>();
	final Map<String, Session> sessions = new ConcurrentHashMap<>();
	final Set<OutputStream> alarmConnections = ConcurrentHashMap.newKeySet();
	final Set<Socket> openSockets = ConcurrentHashMap.newKeySet();
	final int requestedPort;
	ServerSocket serverSocket;
	volatile boolean stopped = false;

	public VideoServerStandIn(Path settingsFile, int port) throws IOException
	{
		System.setProperty("java.awt.headless", "true");
		try (Reader reader = Files.newBufferedReader(settingsFile, StandardCharsets.UTF_8))
		{
			settings.load(reader);
		}
		for (String id : list("cameras"))
			cameras.put(id, new Camera(id));
		requestedPort = port;
	}

	public int start() throws IOException
	{
		serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
		background(() -> acceptConnections());
		return port();
	}

	public int port()
	{
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException
	{
		stopped = true;
		serverSocket.close();
		for (Socket socket : openSockets)
			socket.close();
	}

	public Camera camera(String id)
	{
		return cameras.get(id);
	}

	String setting(String key)
	{
		return settings.getProperty(key, "").trim();
	}

	List<String> list(String key)
	{
		List<String> values = new ArrayList<>();
		for (String value : setting(key).split(","))
			if (value.trim().length() > 0)
				values.add(value.trim());
		return values;
	}

	// the settings id of the privilege with that name, or null
	String privilegeId(String name)
	{
		for (String id : list("privileges"))
			if (setting("privilege." + id + ".name").equalsIgnoreCase(name))
				return id;
		return null;
	}

	boolean hasRight(String user, String right)
	{
		String privilege = privilegeId(setting("user." + user + ".privilege"));
		return privilege != null && list("privilege." + privilege + ".rights").contains(right);
	}

	static void background(Runnable work)
	{
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}

	void acceptConnections()
	{
		while (!stopped)
		{
			try
			{
				Socket socket = serverSocket.accept();
				openSockets.add(socket);
				background(() -> serve(socket));
			}
			catch (IOException e)
			{
				if (!stopped)
					e.printStackTrace();
			}
		}
	}

	// reads the requests of one connection until it closes or is taken over by a stream
	void serve(Socket socket)
	{
		OutputStream out = null;
		try
		{
			InputStream in = socket.getInputStream();
			out = socket.getOutputStream();
			for (String request = readPacket(in); request != null; request = readPacket(in))
			{
				if (!handle(request, out))
					break;
			}
		}
		catch (IOException e)
		{
			// the client went away
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
			openSockets.remove(socket);
			if (out != null)
				alarmConnections.remove(out);
		}
	}

	static String readPacket(InputStream in) throws IOException
	{
		byte header[] = in.readNBytes(HEADER_LENGTH);
		if (header.length < HEADER_LENGTH || !new String(header, 0, 4, StandardCharsets.ISO_8859_1).equals("SVCS"))
			return null;
		int length = ((header[7] & 0xff) << 16) | ((header[8] & 0xff) << 8) | (header[9] & 0xff);
		byte payload[] = in.readNBytes(length);
		return payload.length < length ? null : new String(payload, StandardCharsets.UTF_8);
	}

	// header and payload in one write, as the client reads the header with a single read
	static void writePacket(OutputStream out, byte payload[]) throws IOException
	{
		byte packet[] = new byte[HEADER_LENGTH + payload.length];
		System.arraycopy("SVCS".getBytes(StandardCharsets.ISO_8859_1), 0, packet, 0, 4);
		packet[7] = (byte) (payload.length >>> 16);
		packet[8] = (byte) (payload.length >>> 8);
		packet[9] = (byte) payload.length;
		System.arraycopy(payload, 0, packet, HEADER_LENGTH, payload.length);
		synchronized (out)
		{
			out.write(packet);
			out.flush();
		}
	}

	static void writePacket(OutputStream out, String payload) throws IOException
	{
		writePacket(out, payload.getBytes(StandardCharsets.UTF_8));
	}

	// a C string answer, with its closing NUL
	static void writeCString(OutputStream out, String payload) throws IOException
	{
		writePacket(out, (payload + "\0").getBytes(StandardCharsets.UTF_8));
	}

	static String value(String xml, String tag)
	{
		int start = xml.indexOf("<" + tag + ">");
		int end = xml.indexOf("</" + tag + ">");
		return (start < 0 || end < start) ? "" : xml.substring(start + tag.length() + 2, end).trim();
	}

	static String element(String tag, Object text)
	{
		return "<" + tag + ">" + text + "</" + tag + ">";
	}

	static String response(String body)
	{
		return "<svResponse>" + body + "</svResponse>";
	}

	// answers one request; false when the connection now carries a stream and reads no more requests
	boolean handle(String request, OutputStream out) throws IOException
	{
		// a request cut short is no well-formed XML: a server parsing it answers nothing
		if (!request.trim().endsWith("</svRequest>"))
			return false;
		String id = value(request, "svRequestID");
		String user = value(request, "UserName");
		String channel = value(request, "svChannelID");
		System.out.println(id + (user.isEmpty() ? "" : " user=" + user) + (channel.isEmpty() ? "" : " channel=" + channel));

		switch (id)
		{
			case "validateuser":
				if (list("users").contains(user) && setting("user." + user + ".password").equals(value(request, "Password")))
				{
					writePacket(out, response(element("svResponseData", element("svReturnCode", 1)
							+ element("svNumberOfSupportedCameras", cameras.size())
							+ element("svDescription", setting("user." + user + ".privilege"))
							+ element("svSiteName", setting("site.name")))));
				}
				else
				{
					writePacket(out, response(element("svReturnCode", -10010) + element("svDescription", "Invalid username or password")));
				}
				return true;
			case "getMobileClientCommunicationVersion":
				writePacket(out, response(element("svReturnCode", 1) + element("svDescription", setting("version"))));
				return true;
			case "getPrivilegesList":
				StringBuilder privileges = new StringBuilder();
				for (String privilege : list("privileges"))
				{
					privileges.append(element("privilege", element("privilegename", setting("privilege." + privilege + ".name"))
							+ element("baseprivilege", setting("privilege." + privilege + ".base"))));
				}
				writePacket(out, response(privileges.toString()));
				return true;
			case "svGetSiteDisplayNameFromServer":
				writePacket(out, setting("site.name"));
				return true;
			case "getAuthorizedChannelsIDList":
				StringBuilder channels = new StringBuilder();
				for (String camera : list("cameras"))
					channels.append(element("ChannelID", camera));
				writePacket(out, response(element("VideoChannels", channels)));
				return true;
			case "getVideoChannelDetails":
				Camera details = cameras.get(channel);
				writePacket(out, response(element("VideoChannels", details == null ? "" : element("VideoChannel", details.details()))));
				return true;
			case "getCameraPTZStatus":
				Camera ptz = cameras.get(channel);
				writePacket(out, response(element("svDescription", ptz != null && ptz.m_b_ptz ? 1 : 0)));
				return true;
			case "svGetPrivilegeStatusByPrivilegeID":
				writePacket(out, response(element("svResponseData",
						element("svPrivilegeStatus", hasRight(user, value(request, "svPrivilegeID")) ? 1 : 0))));
				return true;
			case "getOEMBrandingInfo":
				writePacket(out, response(element("svOEMBrandingInfoCompanyName", setting("oem.company"))
						+ element("svOEMBrandingInfoWebSite", setting("oem.website"))
						+ element("svOEMBrandingInfoDoNotShowPoweredBy", setting("oem.hidePoweredBy"))));
				return true;
			case "getMediumResolutionLiveVideo":
			case "getLowResolutionLiveVideo":
				Camera live = cameras.get(value(request, "svRequestParam"));
				if (live != null)
					streamLive(live, id.startsWith("getMedium"), out);
				return false;
			case "PTZCommand2":
				Camera moved = cameras.get(channel);
				if (moved != null && moved.m_b_ptz && hasRight(user, "17"))
					moved.ptzCommand(Integer.parseInt(value(request, "svPTZCommand")));
				return true;
			case "setalarmnotifications3":
				writePacket(out, response(element("svReturnCode", 1)));
				alarmConnections.add(out);
				return true;
			case "getAlarmImage":
				Camera alarmCamera = cameras.get(value(request, "svAlarmChannelID"));
				writePacket(out, alarmCamera == null ? new byte[0] : alarmCamera.alarmImage(value(request, "svAlarmName"),
						value(request, "svAlarmTimestamp")));
				return true;
			default:
				return handlePlayback(id, request, out);
		}
	}

	void streamLive(Camera camera, boolean medium, OutputStream out) throws IOException
	{
		int width = medium ? camera.m_i_width : camera.m_i_width / 2;
		int height = medium ? camera.m_i_height : camera.m_i_height / 2;
		while (!stopped)
		{
			writePacket(out, camera.liveFrame(width, height));
			pause(FRAME_INTERVAL_MS);
		}
	}

	static void pause(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	static String timestamp(String pattern, long time)
	{
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	// sends an alarm, stamped now, to every open alarm connection; answers how many it reached
	public int raiseAlarm(String cameraId, String alarmName)
	{
		String time = timestamp("yyyyMMddHHmmssSSS", System.currentTimeMillis());
		String alarm = response(element("svAlarmTimestamp", time) + element("svAlarmName", alarmName)
				+ element("svAlarmChannelID", cameraId));
		int reached = 0;
		for (OutputStream out : alarmConnections)
		{
			try
			{
				writeCString(out, alarm);
				reached++;
			}
			catch (IOException e)
			{
				alarmConnections.remove(out);
			}
		}
		System.out.println("alarm " + alarmName + " on camera " + cameraId + " at " + time + " sent to " + reached + " client(s)");
		return reached;
	}

	static long parseTime(String text, String pattern)
	{
		try
		{
			return new SimpleDateFormat(pattern).parse(text).getTime();
		}
		catch (Exception e)
		{
			return System.currentTimeMillis();
		}
	}

	static final List<String> PLAYBACK_REQUESTS = Arrays.asList("openarchiveChannelMediumResolutionVideoMJPEG", "connectarchivechannel",
			"pauseArchiveStream", "reconfigureArchiveParams", "getNextFrame", "disconnectarchivechannel");

	boolean handlePlayback(String id, String request, OutputStream out) throws IOException
	{
		if (!PLAYBACK_REQUESTS.contains(id))
		{
			writePacket(out, response(element("svReturnCode", -1) + element("svDescription", "unknown request " + id)));
			return true;
		}
		String sessionId = value(request, "svRequestParam");
		Session session = sessions.get(sessionId);
		Camera camera = cameras.get(value(request, "svRequestParam_CHID"));
		if (id.equals(PLAYBACK_REQUESTS.get(0)) ? camera == null : session == null)
		{
			writeCString(out, response(element("svDescription", "failed")));
			return true;
		}
		switch (id)
		{
			case "openarchiveChannelMediumResolutionVideoMJPEG":
				sessions.put(sessionId, new Session(camera, parseTime(value(request, "svRequestParam_SPT"), "yyyyMMddHHmmss")));
				break;
			case "connectarchivechannel":
				writeCString(out, response(element("svDescription", "success")));
				session.stream(out);
				return false;
			case "pauseArchiveStream":
				session.m_b_paused = true;
				break;
			case "reconfigureArchiveParams":
				session.reconfigure(parseTime(value(request, "svRequestParam_SPT"), "yyyyMMddHHmmssSSS"),
						value(request, "svRequestParam_streamType"), value(request, "svRequestParam_streamSpeed"));
				break;
			case "getNextFrame":
				long time = session.step("2".equals(value(request, "svRequestParam_PlaybackType")) ? -1 : 1);
				writeCString(out, response(element("svDescription", timestamp("yyyyMMddHHmmssSSS", time))));
				return true;
			case "disconnectarchivechannel":
				sessions.remove(sessionId);
				session.m_b_ended = true;
				break;
		}
		writeCString(out, response(element("svDescription", "success")));
		return true;
	}

	// one camera: its settings, and where its PTZ head points
	public class Camera
	{
		final String m_s_id, m_s_name, m_s_description, m_s_type;
		final int m_i_width, m_i_height;
		final boolean m_b_ptz;
		final Color m_u_color;
		double m_d_pan = 0, m_d_tilt = 0, m_d_zoom = 1;
		int m_i_panSpeed = 0, m_i_tiltSpeed = 0, m_i_zoomSpeed = 0;
		long m_l_movedAt = 0;

		Camera(String id)
		{
			m_s_id = id;
			m_s_name = setting("camera." + id + ".name");
			m_s_description = setting("camera." + id + ".description");
			m_s_type = setting("camera." + id + ".type");
			m_i_width = Integer.parseInt(setting("camera." + id + ".width"));
			m_i_height = Integer.parseInt(setting("camera." + id + ".height"));
			m_b_ptz = Boolean.parseBoolean(setting("camera." + id + ".ptz"));
			m_u_color = Color.getHSBColor((id.hashCode() % 12) / 12f, 0.6f, 0.5f);
		}

		String details()
		{
			return element("ChannelID", m_s_id) + element("ChannelType", m_s_type) + element("ChannelDescription", m_s_description)
					+ element("UniqueChannelName", m_s_name) + element("Width", m_i_width) + element("Height", m_i_height)
					+ element("RecWidth", m_i_width) + element("RecHeight", m_i_height);
		}

		// brings the position up to now: pan and tilt in degrees, 20 a second; zoom 0.5x a second
		synchronized void settle()
		{
			long now = System.currentTimeMillis();
			double seconds = (now - m_l_movedAt) / 1000.0;
			m_d_pan = Math.max(-180, Math.min(180, m_d_pan + 20 * m_i_panSpeed * seconds));
			m_d_tilt = Math.max(-90, Math.min(90, m_d_tilt + 20 * m_i_tiltSpeed * seconds));
			m_d_zoom = Math.max(1, Math.min(10, m_d_zoom + 0.5 * m_i_zoomSpeed * seconds));
			m_l_movedAt = now;
		}

		// eVSCCameraControl ordinals: 2 left, 3 right, 4 up, 5 down, 11 zoom in, 12 zoom out, 26 stop
		synchronized void ptzCommand(int command)
		{
			settle();
			m_i_panSpeed = command == 2 ? -1 : command == 3 ? 1 : 0;
			m_i_tiltSpeed = command == 4 ? 1 : command == 5 ? -1 : 0;
			m_i_zoomSpeed = command == 11 ? 1 : command == 12 ? -1 : 0;
		}

		public synchronized double[] position()
		{
			settle();
			return new double[] { m_d_pan, m_d_tilt, m_d_zoom };
		}

		public synchronized boolean moving()
		{
			return m_i_panSpeed != 0 || m_i_tiltSpeed != 0 || m_i_zoomSpeed != 0;
		}

		byte[] liveFrame(int width, int height)
		{
			List<String> lines = new ArrayList<>(Arrays.asList("LIVE " + m_s_name, timestamp("dd-MMM-yyyy HH:mm:ss", System.currentTimeMillis())));
			if (m_b_ptz)
			{
				double position[] = position();
				lines.add(String.format("pan %.1f tilt %.1f zoom %.1fx", position[0], position[1], position[2]));
			}
			return draw(width, height, m_u_color, lines, true);
		}

		byte[] alarmImage(String alarmName, String time)
		{
			String shown = timestamp("dd-MMM-yyyy HH:mm:ss", parseTime(time, "yyyyMMddHHmmssSSS"));
			return draw(m_i_width, m_i_height, Color.RED.darker(), Arrays.asList("ALARM " + alarmName, m_s_name, shown), false);
		}

		byte[] recordedFrame(long time)
		{
			return draw(m_i_width, m_i_height, m_u_color.darker(), Arrays.asList("RECORDED " + m_s_name,
					timestamp("dd-MMM-yyyy HH:mm:ss.SSS", time)), true);
		}
	}

	// a JPEG with those lines; video frames are drawn bottom-up as the client expects them, alarm images upright
	static byte[] draw(int width, int height, Color background, List<String> lines, boolean bottomUp)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		if (bottomUp)
		{
			graphics.translate(0, height);
			graphics.scale(1, -1);
		}
		graphics.setColor(background);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(Color.WHITE);
		graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, height / 16)));
		int lineHeight = graphics.getFontMetrics().getHeight();
		for (int i = 0; i < lines.size(); i++)
			graphics.drawString(lines.get(i), 8, (i + 1) * lineHeight);
		graphics.dispose();
		try
		{
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", jpeg);
			return jpeg.toByteArray();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// one playback session: the camera as if it had recorded continuously up to now
	class Session
	{
		final Camera m_u_camera;
		long m_l_archiveTime;
		int m_i_direction = 1;
		double m_d_speed = 1;
		volatile boolean m_b_paused = false, m_b_ended = false;
		OutputStream m_u_video = null;

		Session(Camera camera, long startTime)
		{
			m_u_camera = camera;
			m_l_archiveTime = startTime;
		}

		// streamSpeed 1 = 1x, 2 = 2x, 3 = 4x, 4 = 8x, 5 = 16x, 6 = 0.5x, 7 = 0.25x
		synchronized void reconfigure(long time, String type, String speed)
		{
			double speeds[] = { 1, 1, 2, 4, 8, 16, 0.5, 0.25 };
			int index = speed.matches("[1-7]") ? Integer.parseInt(speed) : 1;
			m_l_archiveTime = time;
			m_i_direction = "1".equals(type) ? -1 : 1;
			m_d_speed = speeds[index];
			m_b_paused = false;
		}

		// one frame a step later or earlier, sent at once
		long step(int direction)
		{
			long time;
			synchronized (this)
			{
				m_l_archiveTime += direction * 1000;
				time = m_l_archiveTime;
			}
			try
			{
				if (m_u_video != null)
					sendFrame(time);
			}
			catch (IOException e)
			{
				m_b_ended = true;
			}
			return time;
		}

		void sendFrame(long time) throws IOException
		{
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(time);
			int year = at.get(Calendar.YEAR), millis = at.get(Calendar.MILLISECOND);
			boolean noVideo = time > System.currentTimeMillis();
			byte header[] = { (byte) (year / 100), (byte) (year % 100), (byte) (at.get(Calendar.MONTH) + 1),
					(byte) at.get(Calendar.DAY_OF_MONTH), (byte) at.get(Calendar.HOUR_OF_DAY), (byte) at.get(Calendar.MINUTE),
					(byte) at.get(Calendar.SECOND), (byte) (millis / 100), (byte) (millis % 100), (byte) (noVideo ? 1 : 0), 0, 0 };
			synchronized (m_u_video)
			{
				writePacket(m_u_video, header);
				writePacket(m_u_video, noVideo ? "no video".getBytes(StandardCharsets.ISO_8859_1) : m_u_camera.recordedFrame(time));
			}
		}

		// frames on the video connection, a few a second, until the session ends
		void stream(OutputStream video) throws IOException
		{
			m_u_video = video;
			while (!m_b_ended && !stopped)
			{
				if (!m_b_paused)
				{
					long time;
					synchronized (this)
					{
						time = m_l_archiveTime;
						m_l_archiveTime += (long) (m_i_direction * m_d_speed * FRAME_INTERVAL_MS);
					}
					sendFrame(time);
				}
				pause(FRAME_INTERVAL_MS);
			}
		}
	}
}
