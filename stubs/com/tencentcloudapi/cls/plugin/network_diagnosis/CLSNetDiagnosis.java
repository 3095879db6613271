// Stand-in for Tencent CLS's CLSNetDiagnosis: real timed probes of the given address on a background thread; lines to Output, a JSON summary to Callback.
package com.tencentcloudapi.cls.plugin.network_diagnosis;

import android.util.Log;

import com.tencentcloudapi.cls.android.CLSConfig;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CLSNetDiagnosis {
    public interface Output {
        void write(String line);
    }

    public interface Callback {
        void onComplete(String result);
    }

    private static final int COUNT = 3, TIMEOUT_MS = 2000, MAX_HOPS = 30;
    private static CLSNetDiagnosis instance;
    volatile CLSConfig config;

    public static synchronized CLSNetDiagnosis getInstance() {
        if (instance == null) {
            instance = new CLSNetDiagnosis();
        }
        return instance;
    }

    private interface Probe {
        void run(JSONObject result, Output output) throws Exception;
    }

    private void start(final String method, final String target, final Output output, final Callback callback, final Probe probe) {
        Thread worker = new Thread(() -> {
            JSONObject result = new JSONObject();
            try {
                result.put("method", method).put("target", target);
                probe.run(result, output);
            } catch (Exception e) {
                try {
                    result.put("error", e.toString());
                } catch (Exception ignored) {
                }
            }
            CLSConfig c = config;
            if (c != null && c.debuggable) {
                Log.d("CLS", result.toString());
            }
            callback.onComplete(result.toString());
        }, "CLSNetDiagnosis-" + method);
        worker.setDaemon(true);
        worker.start();
    }

    /** Times COUNT reachability probes of the host; ICMP needs privileges, so Java falls back to a TCP echo probe. */
    public void ping(final String host, final Output output, final Callback callback) {
        start("ping", host, output, callback, (result, out) -> {
            InetAddress address = InetAddress.getByName(host);
            result.put("ip", address.getHostAddress());
            List<Double> times = new ArrayList<>();
            for (int i = 1; i <= COUNT; i++) {
                long t0 = System.nanoTime();
                boolean reachable = address.isReachable(TIMEOUT_MS);
                double ms = since(t0);
                if (reachable) {
                    times.add(ms);
                }
                out.write("ping " + address.getHostAddress() + " seq=" + i + (reachable ? " time=" + ms + "ms" : " timeout"));
            }
            summarize(result, times);
        });
    }

    public void tcpPing(final String host, final int port, final Output output, final Callback callback) {
        start("tcpping", host + ":" + port, output, callback, (result, out) -> {
            InetAddress address = InetAddress.getByName(host);
            result.put("ip", address.getHostAddress()).put("port", port);
            List<Double> times = new ArrayList<>();
            for (int i = 1; i <= COUNT; i++) {
                long t0 = System.nanoTime();
                String error = null;
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(address, port), TIMEOUT_MS);
                } catch (Exception e) {
                    error = e.getMessage();
                }
                double ms = since(t0);
                if (error == null) {
                    times.add(ms);
                }
                out.write("tcp connect " + address.getHostAddress() + ":" + port + " seq=" + i + (error == null ? " time=" + ms + "ms" : " failed: " + error));
            }
            summarize(result, times);
        });
    }

    /** Java cannot see the routers between, so each hop line only says whether a probe with that TTL reached the target. */
    public void traceroute(final String host, final Output output, final Callback callback) {
        start("traceroute", host, output, callback, (result, out) -> {
            InetAddress address = InetAddress.getByName(host);
            result.put("ip", address.getHostAddress());
            for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
                long t0 = System.nanoTime();
                boolean reachable = address.isReachable(null, ttl, TIMEOUT_MS);
                double ms = since(t0);
                out.write(ttl + "  " + (reachable ? address.getHostAddress() + "  " + ms + "ms" : "*"));
                if (reachable) {
                    result.put("hops", ttl).put("timeMs", ms).put("reached", true);
                    return;
                }
            }
            result.put("hops", MAX_HOPS).put("reached", false);
        });
    }

    /** A URL without a scheme is taken as http://. */
    public void httpPing(final String url, final Output output, final Callback callback) {
        start("httpping", url, output, callback, (result, out) -> {
            URL target = new URL(url.contains("://") ? url : "http://" + url);
            long t0 = System.nanoTime();
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                int code = connection.getResponseCode();
                double firstByteMs = since(t0);
                long bytes = 0;
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                if (in != null) {
                    try (InputStream body = in) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = body.read(buffer)) > 0; ) {
                            bytes += n;
                        }
                    }
                }
                double totalMs = since(t0);
                result.put("url", target.toString()).put("httpCode", code).put("firstByteMs", firstByteMs)
                        .put("totalMs", totalMs).put("bytes", bytes);
                out.write("GET " + target + " -> " + code + " " + bytes + " bytes in " + totalMs + "ms");
            } finally {
                connection.disconnect();
            }
        });
    }

    /** Milliseconds since t0, to the microsecond. */
    private static double since(long t0) {
        return Math.round((System.nanoTime() - t0) / 1000.0) / 1000.0;
    }

    private static void summarize(JSONObject result, List<Double> times) throws Exception {
        result.put("count", COUNT).put("received", times.size()).put("loss", (COUNT - times.size()) * 100 / COUNT);
        if (!times.isEmpty()) {
            double min = Double.MAX_VALUE, max = 0, sum = 0;
            for (double t : times) {
                min = Math.min(min, t);
                max = Math.max(max, t);
                sum += t;
            }
            result.put("minMs", min).put("avgMs", Math.round(sum / times.size() * 1000) / 1000.0).put("maxMs", max);
        }
    }
}
