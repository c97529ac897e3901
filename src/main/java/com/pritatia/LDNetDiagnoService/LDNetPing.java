package com.pritatia.LDNetDiagnoService;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs the system ping and reports all of its output in one call once the process ends.
 */
public class LDNetPing {
    private LDNetPingListener listener;
    private int count;

    public interface LDNetPingListener {
        void OnNetPingFinished(String output);
    }

    public LDNetPing(LDNetPingListener listener, int count) {
        this.listener = listener;
        this.count = count;
    }

    /**
     * Runs "ping -c count host" and blocks until it exits, then hands the whole output to the
     * listener. The flag is not read; PingTask passes false.
     */
    public void exec(String host, boolean unused) {
        StringBuilder output = new StringBuilder();
        Process process = null;
        try {
            // Error output is merged into the stream read below, so messages such as an unknown
            // host reach the listener too.
            process = new ProcessBuilder("ping", "-c", String.valueOf(count), host)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
            }
            // The output is read to the end before waiting, so the process cannot stall on a full
            // output pipe.
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        // Called even after a failure, with whatever was read, which may be empty.
        listener.OnNetPingFinished(output.toString());
    }
}
