package per.pqy.apktool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs the app's shell commands and reads what they print.
 */
public class RunExec {

    /**
     * Reads the stream to its end as text in the given charset.
     */
    public static String inputStream2String(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(charset);
    }

    /**
     * Runs the command in the given shell ("sh", or "su" for root) and returns its stderr text
     * followed by its stdout text; a shell that can't be started gives the error's text.
     */
    public static String exec(String shell, String command) {
        try {
            Process p = Runtime.getRuntime().exec(shell);
            OutputStream in = p.getOutputStream();
            in.write((command + "\nexit\n").getBytes("utf-8"));
            in.close();
            String err = inputStream2String(p.getErrorStream(), "utf-8");
            String out = inputStream2String(p.getInputStream(), "utf-8");
            p.waitFor();
            return err + out;
        } catch (IOException | InterruptedException e) {
            return e.toString();
        }
    }
}
