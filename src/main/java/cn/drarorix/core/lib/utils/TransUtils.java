package cn.drarorix.core.lib.utils;

/**
 * Hex dumps of protocol buffers for the logs.
 */
public class TransUtils {

	/**
	 * Bytes from start up to end as "0a 1b ...". Callers pass the end both as a length and as
	 * an offset, so the range is clamped to the buffer.
	 */
	public static String byteToHexString(byte[] buf, int start, int end) {
		if (buf == null) {
			return "";
		}
		if (start < 0) {
			start = 0;
		}
		if (end > buf.length) {
			end = buf.length;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < end; i++) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(Character.forDigit((buf[i] >> 4) & 0xf, 16));
			sb.append(Character.forDigit(buf[i] & 0xf, 16));
		}
		return sb.toString();
	}
}
