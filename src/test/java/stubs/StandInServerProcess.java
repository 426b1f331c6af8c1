package stubs;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Starts the stand-in server (stubs/server/StandInServer.java) as its own process once per test
 * run and ends it when the test JVM exits. A server that already answers (started by an earlier
 * test class, or by the start command) is used as it is. tools/standin-keys.sh made its key
 * (generate-test-resources); the surefire argLine points the app's hosts at it and trusts the key.
 */
public final class StandInServerProcess {

    private StandInServerProcess() {
    }

    public static synchronized void start() throws Exception {
        if (answers()) {
            return;
        }
        File root = new File(System.getProperty("user.dir"));
        File log = new File(root, "target/standin/server.log");
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/StandInServer.java", "target/standin/server.p12", "standin")
                .directory(root).redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 600 && !answers(); i++) {
            if (!server.isAlive()) {
                throw new IllegalStateException("stand-in server ended: " + Files.readString(log.toPath()));
            }
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/").openConnection();
            c.setConnectTimeout(500);
            return c.getResponseCode() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
