package renvotec.ursmobilesafety.network;

import java.io.IOException;

/**
 * Tries to ping a server to check if there is an active internet connection
 *
 */
public class ConnectivityChecker {
    public boolean hasInternetConnection() {
        Runtime runtime = Runtime.getRuntime();
        Process ipProcess = null;

        try {
            // Sends one ping with a 3 second deadline. Exit code 0 means a reply arrived. waitFor
            // blocks the caller for up to about 3 seconds. The system properties connectivity.ping
            // and connectivity.host point the check at another ping binary and address.
            ipProcess = runtime.exec(System.getProperty("connectivity.ping", "/system/bin/ping")
                    + " -w 3 -c 1 " + System.getProperty("connectivity.host", "8.8.8.8"));
            int exitValue = ipProcess.waitFor();

            return (exitValue == 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (ipProcess != null) ipProcess.destroy();
        }

        // A failed exec or an interrupted wait counts as no connection.
        return false;
    }
}
