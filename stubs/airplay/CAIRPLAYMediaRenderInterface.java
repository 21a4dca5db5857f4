package airplay;

import android.graphics.Bitmap;

/**
 * Stand-in for the AirPlay receiver SDK's renderer callback: what the TV does when an AirPlay
 * sender controls it.
 */
public interface CAIRPLAYMediaRenderInterface {
	void init();

	String getCurrentURI();

	int getPlayState();

	int getPlayVolume();

	int getplaycurtime();

	int getvideoduration();

	boolean play(String playurl, String playtitle, String playicon, float startpos);

	boolean playorpause(boolean bpaused);

	boolean playpic(Bitmap bmp);

	boolean seek(int nSeconds);

	boolean setPlayVolume(int nVolume);

	boolean stop();
}
