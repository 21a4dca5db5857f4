package cn.drarorix.core.lib.utils;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Runs one shell command through sh, or su when root is asked for.
 */
public class ShellUtils {

	/**
	 * Returns the command's exit code, or -1 when the shell cannot be started.
	 */
	public static int execCommand(String command, boolean root) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(root ? "su" : "sh");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.write(command.getBytes());
			os.writeBytes("\nexit\n");
			os.flush();
			os.close();
			return process.waitFor();
		} catch (IOException e) {
			L.e("ShellUtils", "execCommand", e.getMessage());
			return -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}
}
