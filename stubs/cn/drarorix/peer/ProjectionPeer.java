// Stand-in for the projection peer device (the pad/TV box the phone projects to) and for the
// phone-side remote-control agent: devices, not rebuilt. It listens on loopback only, on the
// P2P port (8888) and the agent port (9999) the links dial, and answers their frames
// (7e fe type len data... seq checksum) from its own small state: model, firmware version,
// battery, volume, brightness, active flag and mode.
package cn.drarorix.peer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ProjectionPeer {

	public static final int P2P_PORT = 8888;
	public static final int AGENT_PORT = 9999;

	private static final int MAX_VOLUME = 8;
	private static final int MAX_BRIGHTNESS = 5;

	private final String model;
	private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
	private final List<Socket> clients = new ArrayList<Socket>();
	private final List<Thread> acceptors = new ArrayList<Thread>();

	private int battery = 80;
	private int volume = 4;
	private int brightness = 3;
	private boolean active;
	private int mode;
	private int lastKey = -1;
	private String phoneAddress;
	private String upgradeUrl;
	private int shakes;

	public ProjectionPeer(String model) {
		this.model = model;
	}

	/**
	 * Opens both ports on 127.0.0.1.
	 */
	public void start() throws IOException {
		listen(P2P_PORT, false);
		listen(AGENT_PORT, true);
	}

	public void close() {
		closeSockets();
		// A thread blocked in accept() holds the listening socket until it wakes: wait for each, so
		// that the ports are free for the next peer at once.
		for (Thread t : acceptors) {
			try {
				t.join(1000);
			} catch (InterruptedException ignore) {
			}
		}
		acceptors.clear();
	}

	private synchronized void closeSockets() {
		for (ServerSocket s : servers) {
			try {
				s.close();
			} catch (IOException ignore) {
			}
		}
		for (Socket s : clients) {
			try {
				s.close();
			} catch (IOException ignore) {
			}
		}
		servers.clear();
		clients.clear();
	}

	public synchronized int getBrightness() {
		return brightness;
	}

	public synchronized boolean isActive() {
		return active;
	}

	public synchronized int getMode() {
		return mode;
	}

	public synchronized int getLastKey() {
		return lastKey;
	}

	public synchronized String getPhoneAddress() {
		return phoneAddress;
	}

	public synchronized String getUpgradeUrl() {
		return upgradeUrl;
	}

	/**
	 * Shakes (DESC requests) seen on either port.
	 */
	public synchronized int getShakes() {
		return shakes;
	}

	private void listen(int port, final boolean agent) throws IOException {
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		synchronized (this) {
			servers.add(server);
		}
		Thread t = new Thread("ProjectionPeer-" + port) {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						synchronized (ProjectionPeer.this) {
							clients.add(s);
						}
						Thread c = new Thread("ProjectionPeer-conn-" + port) {
							@Override
							public void run() {
								serve(s, agent);
							}
						};
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		acceptors.add(t);
	}

	private void serve(Socket s, boolean agent) {
		Connection c;
		try {
			c = new Connection(s.getInputStream(), s.getOutputStream());
			byte[] frame;
			while ((frame = c.readFrame()) != null) {
				if (agent) {
					onAgentFrame(c, frame);
				} else {
					onPeerFrame(c, frame);
				}
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			try {
				s.close();
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * The P2P link: a shake gets the descriptor and a status report; general data items set the
	 * state and are confirmed; an upgrade frame records its URL.
	 */
	private void onPeerFrame(Connection c, byte[] f) throws IOException {
		int type = f[2] & 0xff;
		int len = f[3] & 0xff;
		if (type == 0x10 && len == 0) {
			synchronized (this) {
				shakes++;
			}
			byte[] m = model.getBytes("UTF-8");
			byte[] desc = new byte[8 + 2 + m.length];
			// capability 1: firmware x.y.z, protocol version 6
			desc[0] = 1;
			desc[1] = 6;
			desc[2] = 1;
			desc[3] = 2;
			desc[4] = 3;
			desc[5] = 6;
			desc[8] = 3;
			desc[9] = (byte) m.length;
			System.arraycopy(m, 0, desc, 10, m.length);
			c.send(0x11, desc);
			c.send(0x10, status());
		} else if (type == 0x10) {
			List<Byte> adjust = new ArrayList<Byte>();
			List<Byte> report = new ArrayList<Byte>();
			for (int off = 4; off + 1 < 4 + len; ) {
				int item = f[off] & 0xff;
				int ln = f[off + 1] & 0xff;
				int v = off + 2 < 4 + len ? f[off + 2] & 0xff : 0;
				synchronized (this) {
					switch (item) {
						case 0x04: // volume, (max << 4) | level
							volume = Math.min(v & 0xf, MAX_VOLUME);
							add(adjust, 0x04, (MAX_VOLUME << 4) | volume);
							break;
						case 0x05: // brightness, (max << 4) | level
							brightness = Math.min(v & 0xf, MAX_BRIGHTNESS);
							add(adjust, 0x05, (MAX_BRIGHTNESS << 4) | brightness);
							break;
						case 0x11: // activate or lock
							active = v == 1;
							add(report, 0x11, active ? 1 : 0);
							break;
						case 0x12: // mode: state, mode
							mode = f[off + 3] & 0xff;
							report.add((byte) 0x12);
							report.add((byte) 2);
							report.add((byte) 1);
							report.add((byte) mode);
							break;
						default:
							break;
					}
				}
				off += 2 + ln;
			}
			if (!adjust.isEmpty()) {
				c.send(0x13, bytes(adjust));
			}
			if (!report.isEmpty()) {
				c.send(0x10, bytes(report));
			}
		} else if (type == 0x90 && len >= 2) {
			int ul = f[5] & 0xff;
			synchronized (this) {
				upgradeUrl = new String(f, 6, Math.min(ul, len - 2), "UTF-8");
			}
		}
	}

	/**
	 * The agent link: the phone's address entry is answered with the screen size and the
	 * running state (which makes the phone shake); key entries are recorded.
	 */
	private void onAgentFrame(Connection c, byte[] f) throws IOException {
		int type = f[2] & 0xff;
		int len = f[3] & 0xff;
		if (type == 0x10 && len == 0) {
			synchronized (this) {
				shakes++;
			}
			return;
		}
		if (type != 0x60) {
			return;
		}
		byte[] size = null;
		boolean addressed = false;
		for (int off = 4; off + 1 < 4 + len; ) {
			int item = f[off] & 0xff;
			int ln = f[off + 1] & 0xff;
			if (item == 1 && ln >= 4) {
				size = new byte[] { f[off + 2], f[off + 3], f[off + 4], f[off + 5] };
			} else if (item == 3 && ln >= 1) {
				synchronized (this) {
					phoneAddress = new String(f, off + 3, ln - 1, "UTF-8");
				}
				addressed = true;
			} else if (item == 9 && ln >= 2) {
				synchronized (this) {
					lastKey = ((f[off + 2] & 0xff) << 8) | (f[off + 3] & 0xff);
				}
			}
			off += 2 + ln;
		}
		if (addressed) {
			byte[] answer = new byte[size != null ? 10 : 4];
			int i = 0;
			if (size != null) {
				answer[i++] = 1;
				answer[i++] = 4;
				System.arraycopy(size, 0, answer, i, 4);
				i += 4;
			}
			answer[i++] = 3;
			answer[i++] = 2;
			answer[i++] = 2;
			answer[i] = 2;
			c.send(0x60, answer);
		}
	}

	private synchronized byte[] status() {
		return new byte[] {
				3, 1, (byte) battery,
				4, 1, (byte) ((MAX_VOLUME << 4) | volume),
				5, 1, (byte) ((MAX_BRIGHTNESS << 4) | brightness),
				0x11, 1, (byte) (active ? 1 : 0) };
	}

	private static void add(List<Byte> out, int item, int value) {
		out.add((byte) item);
		out.add((byte) 1);
		out.add((byte) value);
	}

	private static byte[] bytes(List<Byte> list) {
		byte[] b = new byte[list.size()];
		for (int i = 0; i < b.length; i++) {
			b[i] = list.get(i);
		}
		return b;
	}

	/**
	 * One socket's framing: marker 7e fe, type, data length, data, sequence, checksum (the
	 * inverted end-around sum of all bytes before it).
	 */
	static class Connection {
		private final InputStream in;
		private final OutputStream out;
		private int seq;

		Connection(InputStream in, OutputStream out) {
			this.in = in;
			this.out = out;
		}

		byte[] readFrame() throws IOException {
			int b;
			while (true) {
				b = in.read();
				if (b < 0) {
					return null;
				}
				if (b != 0x7e) {
					continue;
				}
				b = in.read();
				if (b == 0xfe) {
					break;
				}
				if (b < 0) {
					return null;
				}
			}
			int type = in.read();
			int len = in.read();
			if (type < 0 || len < 0) {
				return null;
			}
			byte[] f = new byte[len + 6];
			f[0] = 0x7e;
			f[1] = (byte) 0xfe;
			f[2] = (byte) type;
			f[3] = (byte) len;
			for (int i = 4; i < f.length; i++) {
				b = in.read();
				if (b < 0) {
					return null;
				}
				f[i] = (byte) b;
			}
			if (checksum(f, f.length - 1) != (f[f.length - 1] & 0xff)) {
				return readFrame();
			}
			return f;
		}

		synchronized void send(int type, byte[] data) throws IOException {
			byte[] f = new byte[data.length + 6];
			f[0] = 0x7e;
			f[1] = (byte) 0xfe;
			f[2] = (byte) type;
			f[3] = (byte) data.length;
			System.arraycopy(data, 0, f, 4, data.length);
			f[f.length - 2] = (byte) seq;
			seq = (seq + 1) & 0xff;
			f[f.length - 1] = (byte) checksum(f, f.length - 1);
			out.write(f);
			out.flush();
		}

		static int checksum(byte[] f, int n) {
			int sum = 0;
			for (int i = 0; i < n; i++) {
				sum += f[i] & 0xff;
			}
			while ((sum >> 8) != 0) {
				sum = (sum & 0xff) + (sum >> 8);
			}
			return ~sum & 0xff;
		}
	}

	/**
	 * Runs the peer on this machine until the process is stopped.
	 */
	public static void main(String[] args) throws Exception {
		ProjectionPeer peer = new ProjectionPeer(args.length > 0 ? args[0] : "ProjectorPad");
		peer.start();
		System.out.println("peer listening on 127.0.0.1:" + P2P_PORT + " and :" + AGENT_PORT);
		Thread.currentThread().join();
	}
}
