/*
 * Stand-in for libAllStreamParser.so, the native stream parser library that cannot be had here: a
 * Robolectric shadow of com.stream.AllStreamParser's native methods that the app reaches. It is a real
 * client of the device (DvrStandIn's wire format): it connects over TCP to the address and port it is
 * given, logs in, and reads frames, search results and replies; a serial number instead of an address
 * is found through LAN discovery, which sends a UDP probe to the address in system property
 * dvr.discovery (host:port, default 127.0.0.1 and DvrStandIn's discovery port), never a broadcast.
 * GetStatus answers with the library's documented codes (0 connecting, 1 online, 2 no such user,
 * 3 wrong password, 5 network failure, 11 paused, 268443649 end of stream).
 */
package standin;

import com.Player.Source.Date_Time;
import com.Player.Source.TDiscoveryDevInfo;
import com.Player.Source.TSourceFrame;
import com.Player.Source.TVideoFile;
import com.stream.AllStreamParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Each handle from GetStreamParser keys a Session in a shared static map, and only an accepted
 * login starts a daemon reader thread for it. The reader sorts device messages by their first
 * byte: 'R' counts go to replies, which SearchVideoFile waits on for up to three seconds; 'E'
 * marks the end of the stream; any other frame gets its 4-byte timestamp placed before the payload
 * and goes into a bounded video or audio queue, which drops it when full. GetOneFrame and
 * GetOneAudioFrame poll without waiting and give iLen 0 when nothing is queued. Destroy sets
 * closed first, so the reader then reports no network failure.
 */
@Implements(AllStreamParser.class)
public class NativeAllStreamParser {
	public static final int ONLINE = 1, NET_FAILURE = 5, PAUSED = 11, STREAM_ENDED = 268443649;
	private static final int TIMEOUT_MS = 3000;
	private static final Map<Long, Session> sessions = new ConcurrentHashMap<>();
	private static final AtomicLong handles = new AtomicLong();

	/** One logged-in connection to a device: the state behind a parser handle. */
	private static final class Session {
		final Socket socket;
		final DataInputStream in;
		final DataOutputStream out;
		final int channel, streamType;
		volatile int status;
		volatile boolean talking, closed;
		final BlockingQueue<byte[]> video = new ArrayBlockingQueue<>(64), audio = new ArrayBlockingQueue<>(64);
		final BlockingQueue<Integer> replies = new ArrayBlockingQueue<>(4);

		Session(Socket socket, int channel, int streamType) throws IOException {
			this.socket = socket;
			this.in = new DataInputStream(socket.getInputStream());
			this.out = new DataOutputStream(socket.getOutputStream());
			this.channel = channel;
			this.streamType = streamType;
		}

		/** Reads what the device sends until the connection ends. */
		void read() {
			try {
				while (true) {
					int type = in.readByte();
					if (type == 'R') {
						replies.offer(in.readInt());
					} else if (type == 'E') {
						status = STREAM_ENDED;
					} else {
						int stamp = in.readInt();
						byte[] frame = new byte[in.readInt() + 4];
						in.readFully(frame, 4, frame.length - 4);
						ByteBuffer.wrap(frame).putInt(stamp);
						(type == 'V' ? video : audio).offer(frame);
					}
				}
			} catch (IOException e) {
				if (!closed) {
					status = NET_FAILURE;
				}
			}
		}

		synchronized boolean send(String cmd, Object... args) {
			try {
				out.writeUTF(cmd);
				for (Object a : args) {
					if (a instanceof Integer) {
						out.writeInt((Integer) a);
					} else if (a instanceof Long) {
						out.writeLong((Long) a);
					} else if (a instanceof Boolean) {
						out.writeBoolean((Boolean) a);
					} else {
						byte[] b = (byte[]) a;
						out.writeInt(b.length);
						out.write(b);
					}
				}
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		void close() {
			closed = true;
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	@Implementation
	protected static void SetPackageName(long parser, String name) {
	}

	@Implementation
	protected static int getSupportParser(String devId, int devPort) {
		try (Socket s = connect(devId, devPort)) {
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeUTF("PROBE");
			out.flush();
			return new DataInputStream(s.getInputStream()).readInt();
		} catch (IOException e) {
			return -1;
		}
	}

	@Implementation
	protected static int GetDevChnNum(String url, int port, String userName, String pswd, int protocal) {
		try (Socket s = connect(url, port)) {
			int[] login = login(s, userName, pswd);
			return login[0] == DvrStandIn.LOGIN_OK ? login[1] : -1;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Connects and logs in. Zero when the device cannot be reached; a refused login keeps its handle. */
	@Implementation
	protected static long GetStreamParser(String url, int port, int chnId, String userName, String pswd, int protocal,
			int streamType) {
		Socket s = null;
		try {
			s = connect(url, port);
			Session session = new Session(s, chnId, streamType);
			int[] login = login(s, userName, pswd);
			session.status = login[0] == DvrStandIn.LOGIN_OK ? ONLINE : login[0];
			if (session.status == ONLINE) {
				s.setSoTimeout(0);
				Thread t = new Thread(session::read, "stream-parser-reader");
				t.setDaemon(true);
				t.start();
			}
			long handle = handles.incrementAndGet();
			sessions.put(handle, session);
			return handle;
		} catch (IOException e) {
			if (s != null) {
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
			return 0;
		}
	}

	@Implementation
	protected static int GetStatus(long parser) {
		Session s = sessions.get(parser);
		return s == null ? 0 : s.status;
	}

	@Implementation
	protected static int GetLoginStatus(long parser) {
		return GetStatus(parser);
	}

	@Implementation
	protected static int Play(long parser) {
		Session s = online(parser);
		return s != null && s.send("LIVE", s.channel, s.streamType) ? 1 : -1;
	}

	@Implementation
	protected static int PlayVideoFile(long parser, TVideoFile f) {
		Session s = online(parser);
		if (s == null) {
			return -1;
		}
		s.video.clear();
		s.audio.clear();
		return s.send("FILE", (int) f.Channel, epoch(f.syear, f.smonth, f.sday, f.shour, f.sminute, f.ssecond)) ? 1 : -1;
	}

	@Implementation
	protected static int SearchVideoFile(long parser, Date_Time start, Date_Time end, int channel, int fileType) {
		Session s = online(parser);
		if (s == null || !s.send("SEARCH", channel, epoch(start), epoch(end))) {
			return -1;
		}
		try {
			Integer n = s.replies.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
			return n == null ? -1 : n;
		} catch (InterruptedException e) {
			return -1;
		}
	}

	@Implementation
	protected static TSourceFrame GetOneFrame(long parser, ByteBuffer outBuffer, TSourceFrame frame) {
		Session s = sessions.get(parser);
		return fill(s == null ? null : s.video.poll(), outBuffer, frame, 0);
	}

	@Implementation
	protected static TSourceFrame GetOneAudioFrame(long parser, ByteBuffer outBuffer, TSourceFrame frame) {
		Session s = sessions.get(parser);
		return fill(s == null ? null : s.audio.poll(), outBuffer, frame, TSourceFrame.ENCODE_G711A);
	}

	@Implementation
	protected static int Pause(long parser) {
		Session s = online(parser);
		if (s == null || !s.send("PAUSE")) {
			return -1;
		}
		s.status = PAUSED;
		return 1;
	}

	@Implementation
	protected static int Resume(long parser) {
		Session s = sessions.get(parser);
		if (s == null || s.status != PAUSED || !s.send("RESUME")) {
			return -1;
		}
		s.status = ONLINE;
		return 1;
	}

	@Implementation
	protected static int Seek(long parser, Date_Time to) {
		Session s = sessions.get(parser);
		if (s == null || !s.send("SEEK", epoch(to))) {
			return -1;
		}
		s.video.clear();
		s.audio.clear();
		if (s.status == STREAM_ENDED) {
			s.status = ONLINE;
		}
		return 1;
	}

	@Implementation
	protected static int OpenAudio(long parser) {
		Session s = online(parser);
		return s != null && s.send("AUDIO", true) ? 1 : -1;
	}

	@Implementation
	protected static int CloseAudio(long parser) {
		Session s = sessions.get(parser);
		return s != null && s.send("AUDIO", false) ? 1 : -1;
	}

	@Implementation
	protected static int StartPPtTalk(long parser) {
		Session s = online(parser);
		if (s == null || !s.send("TALK", true)) {
			return -1;
		}
		s.talking = true;
		return 1;
	}

	@Implementation
	protected static int StopPPtTalk(long parser) {
		Session s = sessions.get(parser);
		if (s == null || !s.send("TALK", false)) {
			return -1;
		}
		s.talking = false;
		return 1;
	}

	/** Talk state in the app's codes: 1 talking, 0 ready. */
	@Implementation
	protected static int GetPPTStatus(long parser) {
		Session s = sessions.get(parser);
		return s != null && s.talking ? 1 : 0;
	}

	@Implementation
	protected static int SendPPTAudio(long parser, byte[] data, int length, int isEncode) {
		Session s = sessions.get(parser);
		if (s == null || !s.talking) {
			return -1;
		}
		byte[] chunk;
		if (isEncode != 0) {
			// 16-bit little-endian PCM, encoded to G.711 A-law before it is sent
			chunk = new byte[length / 2];
			for (int i = 0; i < chunk.length; i++) {
				chunk[i] = DvrStandIn.alaw((short) (data[2 * i] & 0xff | data[2 * i + 1] << 8));
			}
		} else {
			chunk = Arrays.copyOf(data, length);
		}
		return s.send("TALKDATA", chunk) ? length : -1;
	}

	@Implementation
	protected static void SetPtzCmdEx(long parser, int cmd, int data, int channel) {
		Session s = sessions.get(parser);
		if (s != null) {
			s.send("PTZ", cmd, data, channel);
		}
	}

	@Implementation
	protected static void Stop(long parser) {
		Session s = sessions.get(parser);
		if (s != null) {
			s.send("STOP");
			s.video.clear();
			s.audio.clear();
		}
	}

	@Implementation
	protected static void Destroy(long parser) {
		Session s = sessions.remove(parser);
		if (s != null) {
			s.close();
		}
	}

	/** Each parser's connection is closed by Destroy, so no idle connection is left to release. */
	@Implementation
	protected static void ReleaseClient() {
	}

	/** Sends the discovery probe and lists every device that answers within a second; null for none. */
	@Implementation
	protected static TDiscoveryDevInfo[] LanScanDevice() {
		List<TDiscoveryDevInfo> found = new ArrayList<>();
		try (DatagramSocket socket = new DatagramSocket()) {
			byte[] probe = DvrStandIn.DISCOVER.getBytes(StandardCharsets.UTF_8);
			socket.send(new DatagramPacket(probe, probe.length, discoveryAddress()));
			socket.setSoTimeout(1000);
			byte[] buf = new byte[512];
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				String[] f = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split("\n");
				TDiscoveryDevInfo d = new TDiscoveryDevInfo();
				d.uid = f[0];
				d.name = f[1];
				d.devAddr = f[2];
				d.port = Integer.parseInt(f[3]);
				found.add(d);
			}
		} catch (SocketTimeoutException e) {
			// every answer is in
		} catch (IOException e) {
			return null;
		}
		return found.isEmpty() ? null : found.toArray(new TDiscoveryDevInfo[0]);
	}

	private static InetSocketAddress discoveryAddress() {
		String[] hp = System.getProperty("dvr.discovery", "127.0.0.1:" + DvrStandIn.DEFAULT_DISCOVERY_PORT).split(":");
		return new InetSocketAddress(hp[0], Integer.parseInt(hp[1]));
	}

	/** An address, or a serial number that discovery turns into one. */
	private static Socket connect(String addr, int port) throws IOException {
		String host = addr.replace("http://", "");
		if (!host.contains(".") && !host.contains(":") && !host.equals("localhost")) {
			TDiscoveryDevInfo[] devices = LanScanDevice();
			TDiscoveryDevInfo dev = null;
			for (int i = 0; devices != null && i < devices.length; i++) {
				if (devices[i].uid.equals(host)) {
					dev = devices[i];
				}
			}
			if (dev == null) {
				throw new IOException("no device " + host + " answers discovery");
			}
			host = dev.devAddr;
			port = dev.port;
		}
		Socket s = new Socket();
		s.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
		s.setSoTimeout(TIMEOUT_MS);
		return s;
	}

	/** {result, channels}; result is DvrStandIn.LOGIN_*. */
	private static int[] login(Socket s, String user, String password) throws IOException {
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		out.writeUTF("LOGIN");
		out.writeUTF(user == null ? "" : user);
		out.writeUTF(password == null ? "" : password);
		out.flush();
		DataInputStream in = new DataInputStream(s.getInputStream());
		return new int[] { in.readInt(), in.readInt() };
	}

	private static Session online(long parser) {
		Session s = sessions.get(parser);
		return s != null && s.status != DvrStandIn.LOGIN_NO_USER && s.status != DvrStandIn.LOGIN_BAD_PASSWORD ? s : null;
	}

	private static TSourceFrame fill(byte[] item, ByteBuffer outBuffer, TSourceFrame frame, int encodeType) {
		if (item == null) {
			frame.iLen = 0;
			return frame;
		}
		frame.TimeStamp = ByteBuffer.wrap(item).getInt();
		frame.iLen = item.length - 4;
		frame.EncodeType = encodeType;
		System.arraycopy(item, 4, outBuffer.array(), 0, frame.iLen);
		return frame;
	}

	private static long epoch(Date_Time t) {
		return epoch(t.year, t.month, t.day, t.hour, t.minute, t.second);
	}

	private static long epoch(int year, int month, int day, int hour, int minute, int second) {
		return LocalDateTime.of(year, month, day, hour, minute, second).atZone(ZoneId.systemDefault()).toEpochSecond();
	}
}
