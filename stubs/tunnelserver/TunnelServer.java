/* Stand-in for the private tunnel's server (it can't be had): it answers PrivateVpnService's handshake
 * with "intranetIP,udpPort,confuseLength" and then relays packets back to the client: over TCP each
 * packet framed with a Content-Length header, over UDP each datagram as it came. For tests on 127.0.0.1. */
package tunnelserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class TunnelServer implements AutoCloseable {
    public final ServerSocket tcp;
    public final DatagramSocket udp;
    private final String hello;
    private volatile Socket client;

    /** hello is the handshake body, e.g. "167772162,UDP_PORT,16"; UDP_PORT stands for the relay's port. */
    public TunnelServer(String hello) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        tcp = new ServerSocket(0, 5, loopback);
        udp = new DatagramSocket(0, loopback);
        this.hello = hello.replace("UDP_PORT", String.valueOf(udp.getLocalPort()));
        new Thread(this::serveTcp).start();
        new Thread(this::serveUdp).start();
    }

    public int port() {
        return tcp.getLocalPort();
    }

    /** Sends one framed packet to the connected client. */
    public synchronized void send(byte[] packet) throws IOException {
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + packet.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(packet);
        out.flush();
    }

    private void serveTcp() {
        try {
            Socket socket = tcp.accept();
            client = socket;
            InputStream in = socket.getInputStream();
            readHeaders(in);
            synchronized (this) {
                byte[] body = hello.getBytes(StandardCharsets.US_ASCII);
                socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                socket.getOutputStream().write(body);
            }
            readHeaders(in);
            byte[] buffer = new byte[8400];
            for (int n; (n = in.read(buffer)) != -1; ) send(Arrays.copyOf(buffer, n));
        } catch (IOException e) {
            // closed
        }
    }

    private static void readHeaders(InputStream in) throws IOException {
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        while (!seen.toString("US-ASCII").endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b == -1) throw new IOException("closed");
            seen.write(b);
        }
    }

    private void serveUdp() {
        byte[] buffer = new byte[8400];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                udp.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
            }
        } catch (IOException e) {
            // closed
        }
    }

    @Override
    public void close() throws IOException {
        tcp.close();
        udp.close();
        if (client != null) client.close();
    }
}
