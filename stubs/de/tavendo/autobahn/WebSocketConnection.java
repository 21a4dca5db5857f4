package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.security.SecureRandom;

import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the Autobahn WebSocket library's client connection: a small RFC 6455 client
 * (ws:// and wss://) on a plain socket, with text and binary messages, ping replies and close.
 */
public class WebSocketConnection {
	static final int CLOSE_NORMAL = 1;
	static final int CLOSE_CANNOT_CONNECT = 2;
	static final int CLOSE_CONNECTION_LOST = 3;

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final SecureRandom mRandom = new SecureRandom();
	private Socket mSocket;
	private OutputStream mOut;
	private WebSocketHandler mHandler;
	private volatile boolean mClosed;

	public void connect(final String url, WebSocketHandler handler) throws WebSocketException {
		final URI uri;
		try {
			uri = new URI(url);
		} catch (Exception e) {
			throw new WebSocketException("invalid url " + url);
		}
		if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme()))
			throw new WebSocketException("unsupported scheme " + uri.getScheme());
		mHandler = handler;
		new Thread("WebSocketConnection") {
			public void run() {
				try {
					open(uri);
					post(-1, null, null);
					read();
				} catch (IOException e) {
					if (!mClosed)
						post(mSocket == null || mOut == null ? CLOSE_CANNOT_CONNECT : CLOSE_CONNECTION_LOST, e.toString(), null);
				}
			}
		}.start();
	}

	private void open(URI uri) throws IOException {
		boolean tls = "wss".equals(uri.getScheme());
		int port = uri.getPort() > 0 ? uri.getPort() : tls ? 443 : 80;
		Socket s = tls ? SSLSocketFactory.getDefault().createSocket(uri.getHost(), port) : new Socket(uri.getHost(), port);
		String path = (uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath())
				+ (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
		byte[] nonce = new byte[16];
		mRandom.nextBytes(nonce);
		String req = "GET " + path + " HTTP/1.1\r\nHost: " + uri.getHost() + (uri.getPort() > 0 ? ":" + port : "")
				+ "\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Key: "
				+ android.util.Base64.encodeToString(nonce, android.util.Base64.NO_WRAP)
				+ "\r\nSec-WebSocket-Version: 13\r\n\r\n";
		s.getOutputStream().write(req.getBytes("ISO-8859-1"));
		InputStream in = s.getInputStream();
		String status = readLine(in);
		if (status == null || !status.contains(" 101"))
			throw new IOException("handshake refused: " + status);
		String line;
		while ((line = readLine(in)) != null && line.length() > 0) {
		}
		mSocket = s;
		mOut = s.getOutputStream();
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r')
				sb.append((char) c);
		}
		return c == -1 && sb.length() == 0 ? null : sb.toString();
	}

	private void read() throws IOException {
		DataInputStream in = new DataInputStream(mSocket.getInputStream());
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		int messageOp = 0;
		while (!mClosed) {
			int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
			int op = b0 & 0x0F;
			long len = b1 & 0x7F;
			if (len == 126)
				len = in.readUnsignedShort();
			else if (len == 127)
				len = in.readLong();
			byte[] mask = null;
			if ((b1 & 0x80) != 0) {
				mask = new byte[4];
				in.readFully(mask);
			}
			byte[] data = new byte[(int) len];
			in.readFully(data);
			if (mask != null)
				for (int i = 0; i < data.length; i++)
					data[i] ^= mask[i % 4];
			if (op == 0x8) {
				int code = data.length >= 2 ? ((data[0] & 0xff) << 8) | (data[1] & 0xff) : CLOSE_NORMAL;
				send(0x8, new byte[0]);
				mClosed = true;
				mSocket.close();
				post(code, data.length > 2 ? new String(data, 2, data.length - 2, "UTF-8") : "", null);
				return;
			} else if (op == 0x9) {
				send(0xA, data);
				continue;
			} else if (op == 0xA) {
				continue;
			}
			if (op != 0)
				messageOp = op;
			message.write(data);
			if ((b0 & 0x80) != 0) {
				post(messageOp == 0x1 ? -2 : -3, null, message.toByteArray());
				message.reset();
			}
		}
	}

	/** code -1: open; -2: text message; -3: binary message; else closed with code. */
	private void post(final int code, final String reason, final byte[] payload) {
		final WebSocketHandler h = mHandler;
		if (h == null)
			return;
		mMain.post(new Runnable() {
			public void run() {
				try {
					if (code == -1)
						h.onOpen();
					else if (code == -2) {
						h.onRawTextMessage(payload);
						h.onTextMessage(new String(payload, "UTF-8"));
					} else if (code == -3)
						h.onBinaryMessage(payload);
					else
						h.onClose(code, reason);
				} catch (java.io.UnsupportedEncodingException e) {
				}
			}
		});
	}

	private synchronized void send(int op, byte[] data) throws IOException {
		if (mOut == null)
			throw new IOException("not connected");
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write(0x80 | op);
		if (data.length < 126)
			f.write(0x80 | data.length);
		else if (data.length < 65536) {
			f.write(0x80 | 126);
			f.write(data.length >> 8);
			f.write(data.length & 0xff);
		} else {
			f.write(0x80 | 127);
			for (int i = 7; i >= 0; i--)
				f.write((int) ((long) data.length >> (8 * i)) & 0xff);
		}
		byte[] mask = new byte[4];
		mRandom.nextBytes(mask);
		f.write(mask);
		for (int i = 0; i < data.length; i++)
			f.write(data[i] ^ mask[i % 4]);
		mOut.write(f.toByteArray());
		mOut.flush();
	}

	public void sendTextMessage(final String payload) {
		new Thread("WebSocketConnection.send") {
			public void run() {
				try {
					send(0x1, payload.getBytes("UTF-8"));
				} catch (IOException e) {
				}
			}
		}.start();
	}

	public void disconnect() {
		mClosed = true;
		new Thread("WebSocketConnection.close") {
			public void run() {
				try {
					send(0x8, new byte[] { 0x03, (byte) 0xE8 });
				} catch (IOException e) {
				}
				try {
					if (mSocket != null)
						mSocket.close();
				} catch (IOException e) {
				}
			}
		}.start();
		post(CLOSE_NORMAL, "disconnect", null);
	}
}
