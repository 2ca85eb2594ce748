/*
 * Drives PrivateVpnService under Robolectric against loopback servers. The main screen's connect
 * sends the start command and the service parses the config. The tests then point the service at
 * TunnelServer, or at hand-written sockets that answer its HTTP-framed handshake. A temporary file
 * opened as tunFileDescriptor supplies outgoing packets and receives incoming ones. Results are
 * checked through the shared Logger's lines, the file's bytes, the socket's received count and the
 * service's fields.
 */
package com.dorrefen.mci.vpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.ParcelFileDescriptor;

import com.dorrefen.mci.vpn.util.Logger;
import com.utils.MyApplication;
import com.valtavo.MainActivity2;
import com.valtavo.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import tunnelserver.TunnelServer;

@RunWith(RobolectricTestRunner.class)
public class PrivateTunnelTest {
    /**
     * The Logger is the shared instance, so its lines persist from test to test; the checks either
     * look only at lines added after a saved size or search for one specific line.
     */
    private final Logger logger = Logger.getInstance(MyApplication.instance);

    private static String config(String protocol, int... ports) {
        StringBuilder list = new StringBuilder();
        for (int port : ports) {
            list.append(list.length() == 0 ? "" : ",").append("{\"country\":\"de\",\"ip\":\"127.0.0.1\",\"port\":").append(port).append(",\"landingCountry\":\"nl\"}");
        }
        return "{\"protocol\":\"" + protocol + "\",\"server_list\":[" + list + "]}";
    }

    /**
     * Binds a free port and closes it at once, so nothing listens there afterwards; tests use it
     * for a server that cannot be reached.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** The service as the power button starts it, its config parsed; the tunnel itself can't be built on the JVM. */
    private PrivateVpnService started(String config) throws Exception {
        MainActivity2 activity = Screens.mainBehindCheck();
        MyApplication.instance.setHighFiltered(true);
        // The protocol type and the config must be committed before connect, which is expected to
        // start the service with SERVICE_COMMAND 1, as checked next.
        activity.prefs.edit().putInt("protocolType", 2).putString("SERVICE_CONFIG", config).commit();
        activity.connect();
        Intent intent = shadowOf(MyApplication.instance).getNextStartedService();
        assertEquals(1, intent.getIntExtra("SERVICE_COMMAND", 0));
        // Only lines after this size count, so a finish line from an earlier test cannot end the
        // wait.
        int before = logger.lines.size();
        PrivateVpnService service = Robolectric.buildService(PrivateVpnService.class, intent).create().startCommand(0, 1).get();
        // Parsing ends on another thread. The loop polls up to 100 times every 20 ms, about 2 s,
        // for finish_config_parse or config_parse_error, copying the list so iteration does not
        // race with the writers. After a timeout it returns anyway.
        for (int i = 0; i < 100 && !new ArrayList<>(logger.lines).stream().skip(before).anyMatch(l -> l.matches("finish_config_parse|config_parse_error")); i++) {
            Thread.sleep(20);
        }
        return service;
    }

    private PrivateVpnService connectedTo(String config) throws Exception {
        PrivateVpnService service = started(config);
        // Gives the service an open Selector before the tests call startConnect or
        // connectToServer.
        service.selector = Selector.open();
        return service;
    }

    /** The disconnect command, as stopAllVpn sends it. */
    private static void stop(PrivateVpnService service) {
        // Command 2 is the disconnect; start id 2 follows the start command's 1.
        service.onStartCommand(new Intent(MyApplication.instance, PrivateVpnService.class).putExtra("SERVICE_COMMAND", 2), 0, 2);
    }

    @Test
    public void connectsToTheAnsweringServerAndRelaysFramedPackets() throws Exception {
        // The string is the handshake answer the server sends; its first field is later read back
        // as intranetIP.
        try (TunnelServer server = new TunnelServer("167772162,UDP_PORT,16")) {
            // The unreachable port comes first, so connecting must get past the first server and
            // reach the second.
            PrivateVpnService service = connectedTo(config("tcp", closedPort(), server.port()));
            // Both entries are parsed, and landingCountry comes from the config.
            assertEquals(2, service.servers.size());
            assertEquals(Protocol.PROTOCOL_TCP, service.protocol);
            assertEquals("nl", service.landingCountry);
            File tun = File.createTempFile("tun", ".bin");
            byte[] packet = "a-packet-to-the-server".getBytes();
            Files.write(tun.toPath(), packet);
            service.tunFileDescriptor = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
            service.startConnect();
            // Waits up to 200 times 20 ms, 4 s, until the file holds twice the packet: the bytes
            // the service read plus the copy the server framed back and the service wrote.
            for (int i = 0; i < 200 && tun.length() < 2 * packet.length; i++) Thread.sleep(20);
            assertTrue(logger.lines.contains("connect_success,0,de,127.0.0.1"));
            // foregrounded with a notification on its own channel
            NotificationManager manager = (NotificationManager) MyApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
            // A foreground notification has a nonzero id, and its channel must exist in the
            // NotificationManager.
            assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
            assertNotNull(manager.getNotificationChannel(shadowOf(service).getLastForegroundNotification().getChannelId()));
            assertEquals(167772162, service.intranetIP);
            assertEquals(server.port(), service.server.port);
            // read from the tunnel, sent to the server, framed back by it and written to the tunnel
            assertEquals(new String(packet) + new String(packet), new String(Files.readAllBytes(tun.toPath())));

            stop(service);
            // Waits up to 3 s for the service's thread to end before the channel and the logger
            // are checked.
            service.runningThread.join(3000);
            assertFalse(service.tcpChannel.isOpen());
            assertTrue(logger.isStop());
            // After the disconnect the last line is terminate_connect, the event that also sets
            // the logger's stop flag.
            assertTrue(logger.lines.get(logger.lines.size() - 1).startsWith("terminate_connect"));
        }
    }

    /** A server that answers the handshake, then runs the rest of its part on the accepted socket. */
    private static ServerSocket rawServer(ThrowingConsumer<Socket> rest) throws Exception {
        ServerSocket raw = new ServerSocket();
        // Set before bind so that accepted sockets get the small 8 KB receive buffer, which lets a
        // server that does not read make the service's writes back up.
        raw.setReceiveBufferSize(8192);
        raw.bind(new InetSocketAddress("127.0.0.1", 0));
        new Thread(() -> {
            try (Socket s = raw.accept()) {
                rest.accept(s);
                // Keeps the socket open for 2 s after the script, so the service does not meet an
                // early close while the test is still checking.
                Thread.sleep(2000);
            } catch (Exception ignored) {
            }
        }).start();
        return raw;
    }

    interface ThrowingConsumer<T> {
        void accept(T t) throws Exception;
    }

    /**
     * Wraps a packet as an HTTP response with its Content-Length, e.g. 8 bytes give the header
     * "Content-Length: 8" followed by those bytes.
     */
    private static byte[] framed(byte[] packet) {
        byte[] header = ("HTTP/1.1 200 OK\r\nContent-Length: " + packet.length + "\r\n\r\n").getBytes();
        return ByteBuffer.allocate(header.length + packet.length).put(header).put(packet).array();
    }

    private static void skipHeaders(InputStream in) throws Exception {
        // Reads until the four bytes CR LF CR LF arrive in a row; any mismatch restarts the count
        // at zero.
        for (int matched = 0; matched < 4; ) matched = in.read() == "\r\n\r\n".charAt(matched) ? matched + 1 : 0;
    }

    private PrivateVpnService relayingTo(ServerSocket raw, File tun) throws Exception {
        PrivateVpnService service = connectedTo(config("tcp", raw.getLocalPort()));
        service.tunFileDescriptor = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        service.startConnect();
        return service;
    }

    @Test
    public void packetSentWithTheHandshakeAnswerReachesTheTunnel() throws Exception {
        // Two short packets, 8 and 6 bytes long, whose exact bytes are compared at the end.
        byte[] first = {0x45, 0, 0, 8, (byte) 0xC0, (byte) 0xA8, (byte) 0xFF, 1};
        byte[] second = {0x45, 0, 0, 6, (byte) 0x80, 2};
        try (ServerSocket raw = rawServer(s -> {
            skipHeaders(s.getInputStream());
            // the answer and the first packet leave in one write
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            out.write(framed("167772162,4000,16".getBytes()));
            out.write(framed(first));
            out.flush();
            // The pause makes the second packet arrive in a separate read, after the service has
            // already handled the handshake and the first packet.
            Thread.sleep(500);
            out.write(framed(second));
            out.flush();
        })) {
            File tun = File.createTempFile("tun", ".bin");
            PrivateVpnService service = relayingTo(raw, tun);
            for (int i = 0; i < 200 && tun.length() < first.length + second.length; i++) Thread.sleep(20);
            // The file must hold exactly first and then second, so the packet that came in the
            // same write as the answer was not lost.
            assertArrayEquals(ByteBuffer.allocate(first.length + second.length).put(first).put(second).array(), Files.readAllBytes(tun.toPath()));
            stop(service);
        }
    }

    @Test
    public void packetsAreSentWholeWhenTheServerReadsSlowly() throws Exception {
        AtomicLong received = new AtomicLong();
        // The server answers, then sleeps 1 s without reading, so the service's writes fill the
        // buffers; after that it skips the request headers and counts every byte it receives.
        try (ServerSocket raw = rawServer(s -> {
            InputStream in = s.getInputStream();
            skipHeaders(in);
            s.getOutputStream().write(framed("167772162,4000,16".getBytes()));
            Thread.sleep(1000);
            skipHeaders(in);
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) != -1; ) received.addAndGet(n);
        })) {
            File tun = File.createTempFile("tun", ".bin");
            // 16 << 20 is 16 MiB of random bytes from a fixed seed, so each run sends the same
            // data.
            byte[] packets = new byte[16 << 20];
            new Random(2).nextBytes(packets);
            Files.write(tun.toPath(), packets);
            PrivateVpnService service = relayingTo(raw, tun);
            // Waits up to 300 times 20 ms, 6 s; the check passes only if exactly the file's length
            // arrives after the first header block, so no packet is cut or dropped.
            for (int i = 0; i < 300 && received.get() < packets.length; i++) Thread.sleep(20);
            assertEquals(packets.length, received.get());
            stop(service);
        }
    }

    @Test
    public void statusShowsConnectedOnAVpnNetworkElseResetsAfter15s() throws Exception {
        // With nothing listening, the status returns to Disconnected once the main looper has run
        // 16 s, past the 15 s reset.
        started(config("tcp", closedPort()));
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertEquals("Disconnected", MainActivity2.statusText.getText().toString());

        started(config("tcp", closedPort()));
        ConnectivityManager manager = (ConnectivityManager) MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reporting the active network as a VPN must make the status Connected within 2 s of
        // looper time.
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), vpn);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Connected", MainActivity2.statusText.getText().toString());
    }

    @Test
    public void unconfuseGivesBackWhatConfuseHid() throws Exception {
        PrivateVpnService service = Robolectric.buildService(PrivateVpnService.class).create().get();
        // confuseLength is private, so reflection sets it to 16 before confuse. unconfuse, also
        // private, gets the same 16 as its third argument and must return the original 300 bytes.
        java.lang.reflect.Field confuseLength = PrivateVpnService.class.getDeclaredField("confuseLength");
        confuseLength.setAccessible(true);
        confuseLength.setInt(service, 16);
        byte[] packet = new byte[300];
        new Random(1).nextBytes(packet);
        byte[] hidden = service.confuse(packet, packet.length);
        Method unconfuse = PrivateVpnService.class.getDeclaredMethod("unconfuse", byte[].class, int.class, int.class);
        unconfuse.setAccessible(true);
        assertArrayEquals(packet, (byte[]) unconfuse.invoke(service, hidden, hidden.length, 16));
    }

    @Test
    public void badContentLengthOrHandshakeValuesFailTheConnect() throws Exception {
        // The handshake field that the first test fills with UDP_PORT holds 70000 here, beyond the
        // 16-bit port range.
        try (TunnelServer server = new TunnelServer("167772162,70000,16")) {
            assertFalse(connectedTo(config("udp", server.port())).connectToServer());
            assertTrue(logger.lines.contains("protocol_error,de,127.0.0.1"));
            // Clearing the lines keeps this protocol_error from satisfying the next check.
            logger.lines.clear();
        }
        try (ServerSocket raw = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket s = raw.accept(); OutputStream out = s.getOutputStream()) {
                    // A Content-Length of 99999999999 is beyond the int range, and the body that
                    // follows has only five bytes; the server writes without reading the request.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 99999999999\r\n\r\n1,2,3".getBytes());
                    Thread.sleep(500);
                } catch (Exception ignored) {
                }
            }).start();
            assertFalse(connectedTo(config("tcp", raw.getLocalPort())).connectToServer());
            assertTrue(logger.lines.contains("protocol_error,de,127.0.0.1"));
        }
    }

    @Test
    public void brokenConfigStopsAtParseError() throws Exception {
        // Truncated JSON ends the wait with config_parse_error as the last line and leaves the
        // service's servers null.
        PrivateVpnService service = started("{\"server_list\":");
        assertEquals("config_parse_error", logger.lines.get(logger.lines.size() - 1));
        assertEquals(null, service.servers);
        assertNotNull(service);
    }
}
