package dlna;

/**
 * Stand-in for the DLNA SDK's renderer callback: what the TV does when a phone pushes media to it.
 */
public interface CDLNAMediaRenderInterface {
	boolean play(String playurl, String playtitle, String playicon, long startpos);

	boolean playaudio(String playurl, String playtitle, String playicon, long startpos);

	boolean playpic(String playurl, String playtitle);
}
