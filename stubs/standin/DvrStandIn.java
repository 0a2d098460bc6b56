/*
 * Stand-in for the DVR/NVR/IP camera that the app talks to (outside hardware that cannot be had here).
 * A small TCP server on loopback, reached by NativeAllStreamParser, with one account, a serial number,
 * a name, a channel count and a parser type. It streams H.264 video (encoded with jcodec from a picture
 * that differs per channel and moves with time and with PTZ) and G.711 A-law audio, counts PTZ commands
 * and talk audio, holds recordings per channel (minutes 0-49 of every hour of the last 7 days) for search
 * and playback with pause, resume and seek, and answers LAN discovery on UDP.
 * In-process: new DvrStandIn(...).start(host, port, discoveryPort); alone: main (see its comment).
 */
package standin;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DvrStandIn {
	public static final int DEFAULT_DISCOVERY_PORT = 18600;
	public static final String DISCOVER = "DVR-DISCOVER";
	/** Picture sizes of the sub stream (also recordings) and of the main stream. */
	public static final int WIDTH = 176, HEIGHT = 144, MAIN_WIDTH = 352, MAIN_HEIGHT = 288, FPS = 10;
	/** Login results, as the stream parser reports them in GetStatus. */
	public static final int LOGIN_OK = 0, LOGIN_NO_USER = 2, LOGIN_BAD_PASSWORD = 3;
	static final int RECORDED_MINUTES = 50;
	static final long RECORDED_DAYS = 7;

	public final String user, password, serial, name;
	public final int channels, parserType;
	public final AtomicInteger ptzCommands = new AtomicInteger();
	public volatile int lastPtzCmd = -1, lastPtzData, lastPtzChannel;
	public final AtomicLong talkBytes = new AtomicLong();
	public final AtomicInteger talkSessions = new AtomicInteger();
	/** Where PTZ has moved each channel's picture, in pixels. */
	final int[][] ptzOffset;
	final int[][] ptzMotion;
	private ServerSocket server;
	private DatagramSocket discovery;
	private String host;
	private final List<Socket> clients = new CopyOnWriteArrayList<>();
	private Thread acceptor;

	public DvrStandIn(String user, String password, String serial, String name, int channels, int parserType) {
		this.user = user;
		this.password = password;
		this.serial = serial;
		this.name = name;
		this.channels = channels;
		this.parserType = parserType;
		ptzOffset = new int[channels][2];
		ptzMotion = new int[channels][2];
	}

	/** Listens on host:port (0 picks a free port) and answers discovery on discoveryPort (0: free). */
	public DvrStandIn start(String host, int port, int discoveryPort) throws IOException {
		this.host = host;
		server = new ServerSocket();
		server.bind(new InetSocketAddress(host, port));
		discovery = new DatagramSocket(new InetSocketAddress(host, discoveryPort));
		acceptor = daemon(this::acceptLoop);
		daemon(this::discoveryLoop);
		return this;
	}

	public int port() {
		return server.getLocalPort();
	}

	public int discoveryPort() {
		return discovery.getLocalPort();
	}

	/** Stops answering and drops every connection, as a device that is switched off. */
	public void stop() {
		try {
			server.close();
			acceptor.join(3000);
		} catch (IOException | InterruptedException ignored) {
		}
		discovery.close();
		for (Socket s : clients) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Alone: system properties dvr.host (127.0.0.1), dvr.port (34567), dvr.user (admin), dvr.password (""),
	 * dvr.serial (DVR0000001), dvr.name (Stand-in DVR), dvr.channels (4), dvr.parser (32), dvr.discoveryPort.
	 */
	public static void main(String[] args) throws Exception {
		DvrStandIn dvr = new DvrStandIn(System.getProperty("dvr.user", "admin"), System.getProperty("dvr.password", ""),
				System.getProperty("dvr.serial", "DVR0000001"), System.getProperty("dvr.name", "Stand-in DVR"),
				Integer.getInteger("dvr.channels", 4), Integer.getInteger("dvr.parser", 0x20));
		dvr.start(System.getProperty("dvr.host", "127.0.0.1"), Integer.getInteger("dvr.port", 34567),
				Integer.getInteger("dvr.discoveryPort", DEFAULT_DISCOVERY_PORT));
		System.out.println("stand-in DVR " + dvr.serial + " on " + dvr.host + ":" + dvr.port() + ", discovery "
				+ dvr.discoveryPort());
		Thread.currentThread().join();
	}

	/** True when the channel recorded at that instant (epoch seconds). */
	public static boolean hasRecording(long sec) {
		long now = System.currentTimeMillis() / 1000;
		return sec <= now && sec >= now - RECORDED_DAYS * 86400 && minuteOfHour(sec) < RECORDED_MINUTES;
	}

	/** How many recordings (one per hour) overlap [start, end]. */
	public static int countRecordings(long start, long end) {
		int count = 0;
		for (long h = start - minuteOfHour(start) * 60 - start % 60; h <= end; h += 3600) {
			if (h + RECORDED_MINUTES * 60 > start && hasRecording(h)) {
				count++;
			}
		}
		return count;
	}

	static int minuteOfHour(long sec) {
		return Instant.ofEpochSecond(sec).atZone(ZoneId.systemDefault()).getMinute();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				clients.add(s);
				daemon(() -> serve(s));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void discoveryLoop() {
		byte[] buf = new byte[512];
		while (!discovery.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				discovery.receive(p);
				if (DISCOVER.equals(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8))) {
					byte[] reply = String.join("\n", serial, name, host, String.valueOf(port()))
							.getBytes(StandardCharsets.UTF_8);
					discovery.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
				}
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		Stream stream = null;
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			String cmd = in.readUTF();
			if (cmd.equals("PROBE")) {
				out.writeInt(parserType);
				out.flush();
				return;
			}
			if (!cmd.equals("LOGIN")) {
				return;
			}
			String u = in.readUTF(), p = in.readUTF();
			int result = !user.equals(u) ? LOGIN_NO_USER : !password.equals(p) ? LOGIN_BAD_PASSWORD : LOGIN_OK;
			out.writeInt(result);
			out.writeInt(channels);
			out.flush();
			if (result != LOGIN_OK) {
				return;
			}
			while (true) {
				cmd = in.readUTF();
				switch (cmd) {
				case "LIVE":
				case "FILE": {
					int chn = Math.floorMod(in.readInt(), channels);
					boolean main = cmd.equals("LIVE") && in.readInt() == 0;
					long from = cmd.equals("FILE") ? in.readLong() : -1;
					if (stream != null) {
						stream.running = false;
					}
					stream = new Stream(out, chn, from, main);
					daemon(stream);
					break;
				}
				case "SEARCH": {
					in.readInt();
					int n = countRecordings(in.readLong(), in.readLong());
					synchronized (out) {
						out.writeByte('R');
						out.writeInt(n);
						out.flush();
					}
					break;
				}
				case "PAUSE":
				case "RESUME":
					if (stream != null) {
						stream.paused = cmd.equals("PAUSE");
					}
					break;
				case "SEEK": {
					long to = in.readLong();
					if (stream != null) {
						stream.seek(to);
					}
					break;
				}
				case "STOP":
					if (stream != null) {
						stream.running = false;
						stream = null;
					}
					break;
				case "AUDIO": {
					boolean on = in.readBoolean();
					if (stream != null) {
						stream.audio = on;
					}
					break;
				}
				case "PTZ":
					ptz(in.readInt(), in.readInt(), in.readInt());
					break;
				case "TALK":
					if (in.readBoolean()) {
						talkSessions.incrementAndGet();
					}
					break;
				case "TALKDATA": {
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					talkBytes.addAndGet(data.length);
					break;
				}
				default:
					return;
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			if (stream != null) {
				stream.running = false;
			}
			clients.remove(s);
		}
	}

	/** Directions move the channel's picture by data pixels a frame until the stop command (0). */
	private void ptz(int cmd, int data, int chn) {
		ptzCommands.incrementAndGet();
		lastPtzCmd = cmd;
		lastPtzData = data;
		lastPtzChannel = chn;
		int dx = 0, dy = 0;
		switch (cmd) {
		case 0x9: dy = -1; break;
		case 0xa: dy = 1; break;
		case 0xb: dx = -1; break;
		case 0xc: dx = 1; break;
		case 0x15: dx = -1; dy = -1; break;
		case 0x16: dx = -1; dy = 1; break;
		case 0x17: dx = 1; dy = -1; break;
		case 0x18: dx = 1; dy = 1; break;
		default: break;
		}
		int[] motion = ptzMotion[Math.floorMod(chn, channels)];
		motion[0] = dx * data;
		motion[1] = dy * data;
	}

	/** Sends one channel's frames: live (from < 0) or a recording from epoch second from. */
	private final class Stream implements Runnable {
		final DataOutputStream out;
		final int chn;
		final boolean recorded;
		volatile boolean running = true, paused, audio;
		private long positionMs;
		private volatile long seekTo = -1;
		private H264Encoder encoder;
		private final boolean main;

		Stream(DataOutputStream out, int chn, long from, boolean main) {
			this.out = out;
			this.main = main;
			this.chn = chn;
			this.recorded = from >= 0;
			positionMs = from * 1000;
		}

		void seek(long sec) {
			seekTo = sec;
		}

		@Override
		public void run() {
			Picture pic = main ? Picture.create(MAIN_WIDTH, MAIN_HEIGHT, ColorSpace.YUV420J)
					: Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
			ByteBuffer buf = ByteBuffer.allocate(pic.getWidth() * pic.getHeight() * 3);
			try {
				if (recorded && !toRecording()) {
					return;
				}
				while (running) {
					long tick = System.currentTimeMillis();
					if (seekTo >= 0) {
						positionMs = seekTo * 1000;
						seekTo = -1;
						encoder = null;
						if (!toRecording()) {
							return;
						}
					}
					if (!paused) {
						long t = recorded ? positionMs : tick;
						int[] off = ptzOffset[chn], motion = ptzMotion[chn];
						off[0] += motion[0];
						off[1] += motion[1];
						draw(pic, t, chn, off);
						if (encoder == null) {
							encoder = H264Encoder.createH264Encoder();
							encoder.setKeyInterval(FPS * 2);
						}
						buf.clear();
						ByteBuffer data = encoder.encodeFrame(pic, buf).getData();
						byte[] bytes = new byte[data.remaining()];
						data.get(bytes);
						int stamp = secondOfDay(t / 1000);
						send('V', stamp, bytes);
						if (audio) {
							send('A', stamp, tone());
						}
						if (recorded) {
							positionMs += 1000 / FPS;
							if (!hasRecording(positionMs / 1000)) {
								return;
							}
						}
					}
					Thread.sleep(Math.max(1, 1000 / FPS - (System.currentTimeMillis() - tick)));
				}
			} catch (IOException | InterruptedException e) {
				running = false;
			} finally {
				if (running && recorded) {
					try {
						synchronized (out) {
							out.writeByte('E');
							out.flush();
						}
					} catch (IOException ignored) {
					}
				}
			}
		}

		/** Moves a position that falls between recordings to the next one; false when none follows. */
		private boolean toRecording() {
			long sec = positionMs / 1000;
			if (hasRecording(sec)) {
				return true;
			}
			long next = sec - minuteOfHour(sec) * 60 - sec % 60 + 3600;
			positionMs = next * 1000;
			return hasRecording(next);
		}

		private void send(char type, int stamp, byte[] bytes) throws IOException {
			synchronized (out) {
				out.writeByte(type);
				out.writeInt(stamp);
				out.writeInt(bytes.length);
				out.write(bytes);
				out.flush();
			}
		}

		private double phase;

		/** 100 ms of a tone whose pitch tells the channel, as G.711 A-law at 8 kHz. */
		private byte[] tone() {
			byte[] out = new byte[800];
			double step = 2 * Math.PI * (300 + 100 * chn) / 8000;
			for (int i = 0; i < out.length; i++) {
				out[i] = alaw((short) (8000 * Math.sin(phase)));
				phase += step;
			}
			phase %= 2 * Math.PI;
			return out;
		}
	}

	static int secondOfDay(long sec) {
		return Instant.ofEpochSecond(sec).atZone(ZoneId.systemDefault()).toLocalTime().toSecondOfDay();
	}

	/**
	 * Channel chn's picture at time t (ms): a background whose colour tells the channel, a bright bar
	 * that moves across with time, and a dark block that PTZ moves.
	 */
	static void draw(Picture pic, long t, int chn, int[] ptz) {
		byte[] y = pic.getPlaneData(0), u = pic.getPlaneData(1), v = pic.getPlaneData(2);
		int w = pic.getWidth(), h = pic.getHeight();
		int barX = (int) ((t / 25) % w);
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				boolean bar = Math.floorMod(col - barX, w) < 10;
				boolean block = Math.floorMod(col - ptz[0] - w / 2, w) < 24 && Math.floorMod(row - ptz[1] - h / 2, h) < 24;
				y[row * w + col] = (byte) ((bar ? 235 : block ? 20 : 60 + (row + col) / 4) - 128);
			}
		}
		java.util.Arrays.fill(u, (byte) (chn * 47 % 160 - 80));
		java.util.Arrays.fill(v, (byte) (80 - chn * 71 % 160));
	}

	/** ITU-T G.711 A-law encoding of one 16-bit sample. */
	static byte alaw(short sample) {
		int pcm = sample >> 3;
		int mask = 0xD5;
		if (pcm < 0) {
			mask = 0x55;
			pcm = -pcm - 1;
		}
		int seg = 0;
		while (seg < 8 && pcm > (0x1F << seg)) {
			seg++;
		}
		int aval = seg >= 8 ? 0x7F : (seg << 4) | ((seg < 2 ? pcm >> 1 : pcm >> seg) & 0xF);
		return (byte) (aval ^ mask);
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "dvr-stand-in");
		t.setDaemon(true);
		t.start();
		return t;
	}
}
