/*
 * Static helpers that control an AirPlay receiver over HTTP at ip:port, using port 7000 when the
 * port is not positive. Every call goes through one shared DefaultHttpClient and sends a fixed
 * iTunes User-Agent. Each call reads the response body in full, which frees the connection for the
 * next request. Each returns RS_OK on HTTP 200 and RS_ERROR on any other status or exception,
 * except getScrub, which returns {-1, -1} on failure.
 */
package com.evraren.player.airone;

import com.evraren.player.util.L;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FAirPlay {
	private static final String USER_AGENT = "iTunes/10.6 (Macintosh; Intel Mac OS X 10.7.3) AppleWebKit/535.18.5";
	private static final String TAG = "FAirPlay";
	public static final int RS_OK = 0;
	public static final int RS_ERROR = -1;

	private static DefaultHttpClient httpclient = new DefaultHttpClient();
	public static int PLAYSTATE_PLAYING = 1;
	public static int PLAYSTATE_TRANSITIONING = 2;
	public static int PLAYSTATE_PAUSED_PLAYBACK = 3;
	public static int PLAYSTATE_STOPPED = 4;
	public static int PLAYSTATE_UNKNOWN = -1;

	public static int open(String ip, int port, String filename,
			float start_at_positon) {
		L.v(TAG, "airplay open : " + filename);
		if (port <= 0)
			port = 7000;
		try {

			// toASCIIString percent-encodes non-ASCII characters. A filename that is not a valid
			// URI, such as one containing a raw space, throws URISyntaxException and ends as
			// RS_ERROR.
			String furl = (new URI(filename)).toASCIIString();
			HttpPost httpPost = new HttpPost("http://" + ip + ":" + port
					+ "/play");
			httpPost.addHeader("Content-Type", "text/parameters");
			httpPost.addHeader("User-Agent", USER_AGENT);
			StringEntity rstr = new StringEntity("Content-Location: " + furl
					+ "\nStart-Position: " + start_at_positon + "\n\n");
			httpPost.setEntity(rstr);
			HttpResponse httpResponse = httpclient.execute(httpPost);
			L.v(TAG,
					"airplay open result code : "
							+ httpResponse.getStatusLine().getStatusCode());
			String rest = EntityUtils.toString(httpResponse.getEntity());
			L.v(TAG, "airplay open result : " + rest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				return RS_OK;
			} else {
				return RS_ERROR;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return RS_ERROR;
	}

	public static int seek(String ip, int port, float start_at_positon) {
		if (port <= 0)
			port = 7000;
		// The target position is sent in the query string, so a value of 12.5 produces
		// "/scrub?position=12.5".
		HttpPost httpPost = new HttpPost("http://" + ip + ":" + port
				+ "/scrub?position=" + start_at_positon);

		try {
			httpPost.setEntity(null);
			httpPost.addHeader("User-Agent", USER_AGENT);

			HttpResponse httpResponse = httpclient.execute(httpPost);
			String rest = EntityUtils.toString(httpResponse.getEntity());
			L.v(TAG, "airplay open result : " + rest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				return RS_OK;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RS_ERROR;
	}

	public static int pause(String ip, int port) {
		L.v(TAG, "airone airplay pause!");
		return changePlayState(ip, port, false);
	}

	public static int play(String ip, int port) {
		L.v(TAG, "airone airplay play!");
		return changePlayState(ip, port, true);
	}

	public static int stop(String ip, int port) {
		L.v(TAG, "airone airplay stop!");
		if (port <= 0)
			port = 7000;
		HttpPost httpPost = new HttpPost("http://" + ip + ":" + port + "/stop");
		try {
			httpPost.setEntity(null);
			httpPost.addHeader("User-Agent", USER_AGENT);
			HttpResponse httpResponse = httpclient.execute(httpPost);
			String rest = EntityUtils.toString(httpResponse.getEntity());
			L.v(TAG, "airplay stop result : " + rest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				return RS_OK;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RS_ERROR;
	}

	// duration	double	Duration of the current playing video in seconds
	// position	double	Current position of the current playing video in
	// seconds
	public static float[] getScrub(String ip, int port) {
		if (port <= 0)
			port = 7000;
		HttpGet http = new HttpGet("http://" + ip + ":" + port + "/scrub");

		try {
			http.addHeader("User-Agent", USER_AGENT);
			HttpResponse httpResponse = httpclient.execute(http);
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				// The body is read even on failure so that the shared client's connection is
				// released before the next request.
				EntityUtils.toString(httpResponse.getEntity());
				return new float[] { -1, -1 };
			}
			String rest = EntityUtils.toString(httpResponse.getEntity());
			L.v(TAG, "airplay changePlayState result : " + rest);
			// Expects the duration line first and the position line second. For example,
			// "duration: 120.5\nposition: 30.0" gives {120.5, 30.0}. A body with fewer lines
			// returns {-1, -1}, and an unparsable number is caught and also returns {-1, -1}.
			String[] rests = rest.split("\n");
			if (rests.length > 1) {
				float duration = Float.valueOf(rests[0].substring(
						"duration: ".length()));
				float position = Float.valueOf(rests[1].substring(
						"position: ".length()));
				return new float[] { duration, position };
			}
			return new float[] { -1, -1 };
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new float[] { -1, -1 };

	}

	private static int changePlayState(String ip, int port,
			boolean playorpasuse) {
		if (port <= 0)
			port = 7000;
		// Playback rate 1 resumes and 0 pauses. The float is printed as "1.0" or "0.0" in the
		// query string.
		float t = playorpasuse ? 1 : 0;
		HttpPost httpPost = new HttpPost("http://" + ip + ":" + port
				+ "/rate?value=" + t);
		try {
			httpPost.setEntity(null);
			httpPost.addHeader("User-Agent", USER_AGENT);

			HttpResponse httpResponse = httpclient.execute(httpPost);
			String rest = EntityUtils.toString(httpResponse.getEntity());
			L.v(TAG, "airplay changePlayState result : " + rest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				return RS_OK;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RS_ERROR;
	}
}
