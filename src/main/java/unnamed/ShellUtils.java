package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ShellUtils {

    /**
     * Returns the command's stdout, or null if the process cannot start or reading fails. Stderr
     * and the exit code are ignored, and the method never waits for the process.
     */
    public static String runCommand(String command) {
        String output = null;
        try {
            Runtime rt = Runtime.getRuntime();
            Process process = rt.exec(command);
            InputStream inputStream = process.getInputStream();
            byte[] bytesBuffer = new byte[1024];
            int readLen;
            StringBuilder stringBuilder = new StringBuilder();
            while ((readLen = inputStream.read(bytesBuffer, 0, 1024)) != -1) {
                stringBuilder.append(new String(bytesBuffer, 0, readLen));
            }
            output = stringBuilder.toString();
        } catch (IOException ignored) {
            // Ignored exception.
        }
        return output;
    }

}
