package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ShellUtils {

    /**
     * Returns the command's stdout, or null if the process cannot start or reading fails. Stderr
     * and the exit code are ignored; the method never waits for the process, and destroys it,
     * which closes its streams, once reading ends.
     */
    public static String runCommand(String command) {
        String output = null;
        Process process = null;
        try {
            Runtime rt = Runtime.getRuntime();
            process = rt.exec(command);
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
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return output;
    }

}
