// Runs the stand-in cleaner (StandInCleaner) as the real one is met: on a network of its own.
// The phone side binds UDP 25650 itself for the link password, so the device can't share the
// test's network stack: start() makes a network namespace and a veth pair (198.18.N.0/24, a
// range kept for tests; needs root and iproute2), runs StandInCleaner.main() in the namespace
// with this JVM's class path, and points HostSetting's broadcast address at that network and the
// set-up interface's base URL at the device. close() ends the device and removes the namespace.
package standin.device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import nl.daldevio.android.link.library.base.HostSetting;
import nl.daldevio.android.link.library.deviceconfig.ConfigurationRequest;

public class StandInCleanerNamespace implements AutoCloseable {

    public static final String BROADCAST = "255.255.255.255";

    public final InetAddress deviceAddress;
    private final String pid;
    private Process device;

    private StandInCleanerNamespace(String pid, InetAddress deviceAddress) {
        this.pid = pid;
        this.deviceAddress = deviceAddress;
    }

    public static StandInCleanerNamespace start() throws Exception {
        String pid = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
        String net = "198.18." + (Integer.parseInt(pid) % 250 + 1) + ".";
        String name = "cleaner" + pid;
        StandInCleanerNamespace namespace = new StandInCleanerNamespace(pid, InetAddress.getByName(net + "2"));
        run("ip", "netns", "add", name);
        try {
            run("ip", "link", "add", "sc" + pid + "h", "type", "veth", "peer", "name", "sc" + pid + "d");
            run("ip", "link", "set", "sc" + pid + "d", "netns", name);
            run("ip", "addr", "add", net + "1/24", "brd", "+", "dev", "sc" + pid + "h");
            run("ip", "link", "set", "sc" + pid + "h", "up");
            run("ip", "-n", name, "addr", "add", net + "2/24", "brd", "+", "dev", "sc" + pid + "d");
            run("ip", "-n", name, "link", "set", "sc" + pid + "d", "up");
            run("ip", "-n", name, "link", "set", "lo", "up");
            namespace.device = new ProcessBuilder("ip", "netns", "exec", name,
                    System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                    StandInCleaner.class.getName(), net + "2").redirectErrorStream(true).start();
            BufferedReader output = new BufferedReader(new InputStreamReader(namespace.device.getInputStream()));
            CompletableFuture<Void> ready = new CompletableFuture<>();
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = output.readLine()) != null; ) {
                        System.out.println("[stand-in cleaner] " + line);
                        if (line.equals("ready")) {
                            ready.complete(null);
                        }
                    }
                } catch (IOException ignored) {
                }
                ready.completeExceptionally(new IOException("stand-in cleaner ended"));
            });
            reader.setDaemon(true);
            reader.start();
            ready.get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            namespace.close();
            throw e;
        }
        HostSetting.set(BROADCAST, net + "255");
        HostSetting.set(ConfigurationRequest.BASE_URL, "http://" + net + "2/");
        return namespace;
    }

    @Override
    public void close() throws Exception {
        HostSetting.set(BROADCAST, BROADCAST);
        HostSetting.set(ConfigurationRequest.BASE_URL, ConfigurationRequest.BASE_URL);
        if (device != null) {
            device.destroy();
            device.waitFor(10, TimeUnit.SECONDS);
        }
        try {
            // the veth pair goes at once with its end here; the namespace's own clean-up comes later
            run("ip", "link", "del", "sc" + pid + "h");
        } catch (IOException notMade) {
        }
        run("ip", "netns", "del", "cleaner" + pid);
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        StringBuilder text = new StringBuilder();
        for (String line; (line = output.readLine()) != null; ) {
            text.append(line).append('\n');
        }
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + text);
        }
    }
}
