// Stands in for the video monitoring server that com.welvotec.zyzdzs.utils.UdpSocketUtil talks to
// over UDP: "#live#<CHID>#0#0#0#0#" -> the camera's stream address, "#stoplive#<CHID>#3" -> "#OK#".
package stub;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoServerStub {
    private static final Pattern LIVE = Pattern.compile("#live#([^#]+)#0#0#0#0#");
    private static final Pattern STOP = Pattern.compile("#stoplive#([^#]+)#3");

    private final JSONObject data;
    private final DatagramSocket socket;
    private volatile String lastStopped;

    public VideoServerStub(JSONObject data) throws Exception {
        this.data = data;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        Thread t = new Thread(this::serve, "video-stub");
        t.setDaemon(true);
        t.start();
    }

    public int port() { return socket.getLocalPort(); }
    public String lastStopped() { return lastStopped; }
    public void stop() { socket.close(); }

    private void serve() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                byte[] out = answer(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim())
                        .getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
            } catch (Exception e) {
                // socket closed by stop(), or a reply could not be sent: go on / end the loop
            }
        }
    }

    private String answer(String msg) {
        Matcher m = LIVE.matcher(msg);
        if (m.matches()) {
            synchronized (data) {
                JSONArray cams = data.optJSONArray("cameras");
                for (int i = 0; cams != null && i < cams.length(); i++) {
                    JSONObject c = cams.optJSONObject(i);
                    if (c != null && c.optString("CHID").equals(m.group(1)) && !c.optString("URL").isEmpty())
                        return c.optString("URL");
                }
            }
            return "#ERROR#1#";
        }
        m = STOP.matcher(msg);
        if (m.matches()) {
            lastStopped = m.group(1);
            return "#OK#";
        }
        return "#ERROR#1#";
    }
}
