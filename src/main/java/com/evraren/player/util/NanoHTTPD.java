package com.evraren.player.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jcifstv.RemoteFile;

/**
 * The local file server for this device's players (it listens on the loopback address only):
 * GET "/&lt;url-encoded path&gt;" streams that file, where the path is either an "smb://" LAN
 * file (so the players can open LAN media over http) or a file under the root (named from the
 * root or by its absolute path; files outside the root are not served). Byte ranges are served so
 * players can seek.
 */
public class NanoHTTPD {
	private final ServerSocket mServer;
	private final File mRoot;
	private final Thread mThread;
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	public NanoHTTPD(int port, File root) throws IOException {
		mRoot = root;
		mServer = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		mThread = new Thread("NanoHTTPD:" + port) {
			public void run() {
				while (!mServer.isClosed()) {
					try {
						final Socket s = mServer.accept();
						new Thread("NanoHTTPD.session") {
							public void run() {
								serve(s);
							}
						}.start();
					} catch (IOException e) {
						break;
					}
				}
			}
		};
		mThread.setDaemon(true);
		mThread.start();
	}

	public void stop() {
		try {
			mServer.close();
		} catch (IOException e) {
		}
	}

	private void serve(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
			OutputStream out = s.getOutputStream();
			String request = in.readLine();
			if (request == null)
				return;
			String[] parts = request.split(" ");
			String range = null;
			String line;
			while ((line = in.readLine()) != null && line.length() > 0) {
				if (line.toLowerCase().startsWith("range:"))
					range = line.substring(6).trim();
			}
			if (parts.length < 2 || !("GET".equals(parts[0]) || "HEAD".equals(parts[0]))) {
				status(out, "405 Method Not Allowed");
				return;
			}
			String path = URLDecoder.decode(parts[1].substring(1), "UTF-8");
			long length;
			InputStream data;
			if (path.startsWith("smb://")) {
				RemoteFile rf = new RemoteFile(path);
				length = rf.getFileLenth();
				data = rf.getFileOutStream();
			} else {
				File f = new File(path.startsWith("/") ? path : "/" + path);
				if (!f.isFile())
					f = new File(mRoot, path);
				if (!f.isFile() || !f.getCanonicalPath().startsWith(mRoot.getCanonicalPath().replaceAll("/$", "") + "/")) {
					status(out, "404 Not Found");
					return;
				}
				length = f.length();
				data = new FileInputStream(f);
			}
			if (data == null) {
				status(out, "404 Not Found");
				return;
			}
			long start = 0, end = length - 1;
			boolean partial = false;
			if (range != null) {
				Matcher m = RANGE.matcher(range);
				if (m.find()) {
					if (m.group(1).length() > 0) {
						start = Long.parseLong(m.group(1));
						if (m.group(2).length() > 0)
							end = Math.min(Long.parseLong(m.group(2)), length - 1);
					} else if (m.group(2).length() > 0) {
						start = Math.max(0, length - Long.parseLong(m.group(2)));
					}
					partial = true;
				}
			}
			StringBuilder h = new StringBuilder();
			h.append("HTTP/1.1 ").append(partial ? "206 Partial Content" : "200 OK").append("\r\n");
			h.append("Content-Type: ").append(mime(path)).append("\r\n");
			h.append("Accept-Ranges: bytes\r\n");
			h.append("Content-Length: ").append(Math.max(0, end - start + 1)).append("\r\n");
			if (partial)
				h.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length)
						.append("\r\n");
			h.append("Connection: close\r\n\r\n");
			try {
			out.write(h.toString().getBytes("ISO-8859-1"));
			if ("GET".equals(parts[0])) {
				long skipped = 0;
				while (skipped < start) {
					long n = data.skip(start - skipped);
					if (n <= 0)
						break;
					skipped += n;
				}
				byte[] buf = new byte[64 * 1024];
				long left = end - start + 1;
				int n;
				while (left > 0 && (n = data.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
					out.write(buf, 0, n);
					left -= n;
				}
			}
			} finally {
				data.close();
			}
			out.flush();
		} catch (IOException e) {
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static void status(OutputStream out, String status) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
	}

	private static String mime(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".mp4") || p.endsWith(".m4v"))
			return "video/mp4";
		if (p.endsWith(".mkv"))
			return "video/x-matroska";
		if (p.endsWith(".mp3"))
			return "audio/mpeg";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg"))
			return "image/jpeg";
		if (p.endsWith(".png"))
			return "image/png";
		return "application/octet-stream";
	}
}
