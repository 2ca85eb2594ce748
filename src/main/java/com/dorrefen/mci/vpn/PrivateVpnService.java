/*
 * Runs an Android VPN whose traffic goes to one of several configured servers. A connect command
 * parses a server list on a background thread, builds a tunnel that routes all IPv4 traffic, and
 * opens a shared Selector. It then races non-blocking TCP connects, exchanges an HTTP-style
 * header-framed handshake with the first server to answer, and starts two loops. One thread copies
 * tunnel packets to the server, either raw over TCP or padded by confuse() over UDP. The
 * connecting thread then stays in setUpListener, writing server packets back into the tunnel. The
 * selector, both channels, readerBuffer/readIndex and the stopConnect/isConnected flags are shared
 * by these threads, and closeConnect tears them down.
 */
package com.dorrefen.mci.vpn;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.belvetec.ang.R;

import com.dorrefen.mci.vpn.util.Logger;
import com.dorrefen.mci.vpn.util.ServerConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.StandardProtocolFamily;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivateVpnService extends VpnService {

    private String ConnectLock = "connect_lock";
    /**
     * Used as monitors so the listener's reads and the speaker thread's writes on the same channel
     * never overlap; the UDP channel has its own lock.
     */
    private static final String TcpLock = "tcp_lock";
    private static final String UdpLock = "udp_lock";

    private static final String TAG = "PrivateVpnService";
    public Handler netSpeedFlashHandler;
	private IntentFilter networkChangedIntentFilter;

    /**
     * Starts true, so startConnect does nothing until CmdConnect clears it; every connect and
     * transfer loop checks it to abort.
     */
    public boolean stopConnect = true;
    public SocketChannel tcpChannel;
    public DatagramChannel udpChannel;

    public Thread thread;
    public Thread runningThread;

    /**
     * Preference keys for the two header prefixes; the defaults are a request line plus Host line,
     * and callers append one Accept-Encoding line and the blank line that ends the block.
     */
    public static final String CfString = "private_connect.cf_string";
    public static final String PhString = "private_connect.ph_string";
    private static final String DefaultCfString = "GET /index HTTP/1.1\r\nHost: www.bing.net\r\n";
    private static final String DefaultPhString = "POST /login HTTP/1.1\r\nHost: www.bing.net\r\n";

    public List<ServerConfig.VpnServer> servers;

    public String landingCountry;

    public Protocol protocol;

	/**
	 * Values of the SERVICE_COMMAND intent extra; onStartCommand acts only on CmdConnect and
	 * CmdDisconnect.
	 */
	public static final int CmdConnect = 1;
	public static final int CmdDisconnect = 2;
	public static final int CmdTcp = 3;
	public static final int CmdUdp = 4;

    
    /**
     * Reads four bytes little-endian into a non-negative long, e.g. {1,0,0,0} gives 1 and
     * {0xFF,0xFF,0xFF,0xFF} gives 4294967295.
     */
    private static long bytesToLong(byte[] bytes) {
		return ((long) bytes[0] & 0xFF)
				| ((long) bytes[1] & 0xFF) << 8
				| ((long) bytes[2] & 0xFF) << 16
				| ((long) bytes[3] & 0xFF) << 24;
	}

	/**
	 * Same little-endian order but into an int, so a set top bit yields a negative value;
	 * unconfuse rejects those.
	 */
	private static int bytesToInt(byte[] bytes) {
		return (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8 | (bytes[2] & 0xFF) << 16 | (bytes[3] & 0xFF) << 24;
	}

	private long getFromIP(byte[] packet) {
		byte[] ip = new byte[4];
		System.arraycopy(packet, 12, ip, 0, 4);
		return getLongIPFromBytes(ip);
	}

	/**
	 * Bytes 16 to 19 of an IPv4 header hold the destination address.
	 */
	private long getToIP(byte[] packet) {
		byte[] ip = new byte[4];
		System.arraycopy(packet, 16, ip, 0, 4);
		return getLongIPFromBytes(ip);
	}

	private long getLongIPFromBytes(byte[] bytes) {
		return bytesToLong(bytes);
	}

	/**
	 * Static byte counters that only grow in this class, so they accumulate across reconnects; the
	 * listener adds received bytes and the speaker adds sent bytes.
	 */
	static long totalRx;
	public static long getTotalRx() {
		return totalRx;
	}

    public static long totalTx;
    public static long getTotalTx() {
        return totalTx;
    }

	Selector selector;
	public boolean isConnected = false;

    ServerConfig.VpnServer server;

    /**
     * Sizes the internal buffers (8400 for reassembly, 7000 per tunnel read); the tunnel itself is
     * set to an MTU of 1500.
     */
    private final int Mtu = 1400;

    private SharedPreferences preferences;

	private String cfString;
	private int confuseLength;
	Random random = new Random();
	private String host;
	private int port;
	private int udpPort;
	int intranetIP;

    int bufferLength = Mtu * 6;

    /**
     * Batch size startConnect counts servers in before launching each connection attempt.
     */
    private final int ConnectSize = 5;

	/**
	 * Holds TCP bytes received but not yet written to the tunnel, with readIndex counting the
	 * valid bytes; sayHelloToServer seeds it with any bytes that arrived after the handshake
	 * reply.
	 */
	byte[] readerBuffer = new byte[bufferLength];
	int readIndex;
    public String phString;

            
    /**
     * Hex-encodes the MD5 digest, keeps only its decimal digit characters in order, and returns
     * the first five.
     */
    public final String getSecret(byte[] bytes) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(bytes);
        byte[] digest = md.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            String hex = Integer.toHexString(b & 0xFF);
            while (hex.length() < 2) hex = "0" + hex;
            sb.append(hex);
        }
        String str = sb.toString();
        String number = "";
        for(int i=0;i!=str.length();i++)
        	if(str.charAt(i)>='0'&&str.charAt(i)<='9') number += str.charAt(i);
        // Throws StringIndexOutOfBoundsException when the hex digest holds fewer than five digits.
        number = number.substring(0,5);
        return number;
    }

            
    /**
     * Shuffles the servers on a new thread and, each time ConnectSize servers are counted or the
     * list ends, interrupts any running attempt, starts a new one and polls every 50 ms until it
     * finishes. With 12 servers, attempts start after the 5th, 10th and 12th.
     */
    public final void startConnect() {
        if(stopConnect) return;

        thread = new Thread(() -> {
            // Aborts before any attempt when the logger reports a stop, interrupting an attempt
            // still running.
            if(Logger.getInstance(PrivateVpnService.this).isStop()) {
                if(runningThread != null && runningThread.isAlive()) {
                    runningThread.interrupt();
                }
                return;
            }
            ArrayList<ServerConfig.VpnServer> toConnect = new ArrayList<>();
            // Shuffles the shared list in place, so the indices used later by connectToServer
            // follow the shuffled order.
            Collections.shuffle(servers);
            for (int i = 0; i < servers.size();i++) {
                toConnect.add(servers.get(i));
                if (toConnect.size() >= this.ConnectSize || i == servers.size() - 1) {
                    if(runningThread != null && runningThread.isAlive()) {
                        runningThread.interrupt();
                    }
                    startConnect(thread);
                    toConnect.clear();
                    // runningThread was assigned synchronously by startConnect(thread) just above,
                    // so it is non-null here.
                    do {
                        if (!runningThread.isAlive()) {
                            break;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                        }
                    } while (true);
                }
            }
        });
        thread.start();
    }
            
    /**
     * Opens one non-blocking socket per server, registered for OP_CONNECT, and polls the selector
     * in 100 ms rounds for up to 50 rounds, about 5 seconds. The first channel whose finishConnect
     * succeeds becomes tcpChannel and every other open one is closed. It then sends the opening
     * header, runs the handshake, and sends the mode-specific setup header.
     */
    final boolean connectToServer() throws IOException {

		// The three headers differ in their base string and Accept-Encoding line; each ends with
		// CRLFCRLF so the server can find the end of the block.
		String cfHeader = cfString + "Accept-Encoding: compress\r\n\r\n";
		String pHeader = phString + "Accept-Encoding: deflate\r\n\r\n";
		String pStr = cfString + "Accept-Encoding: gzip\r\n\r\n";
		SocketChannel tcpChannels[] = new SocketChannel[servers.size()];

		for(int k = 0; k != servers.size(); k++) {
			ServerConfig.VpnServer server = servers.get(k);
			tcpChannels[k] = SocketChannel.open();
			protect(tcpChannels[k].socket());
			tcpChannels[k].configureBlocking(false);
			SelectionKey key = tcpChannels[k].register(selector, SelectionKey.OP_CONNECT);
			// The attachment is the server's index, so a ready key maps back to its server and its
			// slot in tcpChannels.
			key.attach(k);

			tcpChannels[k].connect(new InetSocketAddress(server.ip, server.port));

            Logger.getInstance(PrivateVpnService.this).log(String.format("start_connect,%s,%s",server.country,server.ip));
        }

		Set<Integer> abandonedSockets = new HashSet<>();
		boolean connected = false;
		int cnt = 0;

		do
		{
			cnt++;
			// Gives up after 50 rounds, closing every channel and logging each server as failed.
			if(cnt > 50)
			{
				for(int k = 0; k != servers.size(); k++)
				{
					ServerConfig.VpnServer server = servers.get(k);
					tcpChannels[k].close();
                    Logger.getInstance(PrivateVpnService.this).log(String.format("connect_failed,%s,%s", server.country,server.ip));
                }
				return false;
			}
			selector.select(100);
			if(stopConnect) return false;
			Set<SelectionKey> keys = selector.selectedKeys();
			for(Iterator<SelectionKey> keyIterator = keys.iterator(); keyIterator.hasNext();)
			{
				SelectionKey key = keyIterator.next();
				if(key.isConnectable())
				{
					boolean success = false;
					SocketChannel channel = (SocketChannel) key.channel();
					int serverIndex = (Integer) key.attachment();

					try {
						// finishConnect returns false while the connect is still pending, leaving
						// the key for a later round.
						success = channel.finishConnect();
					} catch (IOException e) {
						ServerConfig.VpnServer server = servers.get(serverIndex);
                        Logger.getInstance(PrivateVpnService.this).log(String.format("connect_failed,%s,%s", server.country,server.ip));
                        channel.close();
						// Records a refused server so the winner's cleanup loop neither closes nor
						// logs it as abandoned a second time.
						abandonedSockets.add(serverIndex);
					}

					if(success)
					{
						tcpChannel = channel;
						// Sets the field server, which the handshake and listener use in their log
						// lines; the local variables named server only shadow it inside the loops.
						server = servers.get(serverIndex);
						for(int k = 0; k != servers.size(); k++)
						{
							if(k == serverIndex) continue;
							if(tcpChannels[k] == null) continue;
							if(abandonedSockets.contains(k)) continue;

							tcpChannels[k].close();
							ServerConfig.VpnServer server = servers.get(k);
							if(server != null) Logger.getInstance(PrivateVpnService.this).log(String.format("connect_abandon,%s,%s", server.country, server.ip));
						}
						protect(tcpChannel.socket());
						connected = true;
						break;
					}
				}
				// Removes the handled key so the next select reports it again only if it becomes
				// ready again.
				keyIterator.remove();
			}
		} while (!connected);

		// The opening header must go out before sayHelloToServer waits for the server's reply.
		tcpChannel.write(ByteBuffer.wrap(pStr.getBytes()));
		if(!sayHelloToServer()) {
			Logger.getInstance(PrivateVpnService.this).log(String.format("initialize_failed,%s,%s", server.country, server.ip));
			Logger.getInstance(PrivateVpnService.this).log(String.format("connect_failed,%s,%s", server.country, server.ip));
			return false;
		}

		// In UDP mode the packets use a datagram channel to the same server IP at the port the
		// handshake returned, while the TCP channel only carries the setup header.
		if(protocol == Protocol.PROTOCOL_UDP)
		{
			udpChannel = DatagramChannel.open(StandardProtocolFamily.INET);
			udpChannel.connect(new InetSocketAddress(server.ip, udpPort));
			protect(udpChannel.socket());
			udpChannel.configureBlocking(false);
			SelectionKey key = udpChannel.register(selector, SelectionKey.OP_READ);
			// setUpListener chooses the read path by comparing this attachment.
			key.attach(Protocol.PROTOCOL_UDP);

			tcpChannel.write(ByteBuffer.wrap(cfHeader.getBytes()));
		}
		else if(protocol == Protocol.PROTOCOL_TCP)
		{
			tcpChannel.write(ByteBuffer.wrap(pHeader.getBytes()));
		}

		return true;
	}
            
    /**
     * Waits 500 ms, runs connectToServer on its own thread, then starts the transfer loops,
     * reports a user stop, or tears everything down. The join only runs when lastThread is already
     * dead, so it returns at once.
     */
    public final void startConnect(final Thread lastThread) {
        runningThread = new Thread(() -> {
            try {
                Thread.sleep(500);
                if(lastThread != null && !lastThread.isAlive()){
					lastThread.interrupt();
                    try {
						lastThread.join();
					} catch (InterruptedException e) {
					}
				}

                Logger.getInstance(PrivateVpnService.this).log("select_server");

                boolean connected = connectToServer();
                // A connect that finished after stopConnect was set still counts as failed here.
                boolean exchangeSuccess = !stopConnect && connected;

                if (exchangeSuccess) {
                    Logger.getInstance(PrivateVpnService.this).updateIsConnected(true);
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // On API 26 and above, the foreground notification needs its channel to exist
                    // first.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        manager.createNotificationChannel(new NotificationChannel(TAG, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
                    }
                    startForeground(1, new NotificationCompat.Builder(this, TAG).setSmallIcon(R.drawable.global).setContentTitle(getString(R.string.Connected)).build());
                    // The speaker thread must start first because setUpListener blocks this thread
                    // until the link drops.
                    setUpSocketChannelSpeaker();
                    setUpListener();
                } else if (stopConnect) {
                    Logger.getInstance(PrivateVpnService.this).updateIsConnected(false);
                    stopForeground(true);
                } else {
                    closeConnect();
                    // Do not retry after failure
                }
            } catch (IOException e) {
                // Any I/O error closes the tunnel and channels; the foreground state is cleared
                // only when a stop was requested.
                closeConnect();
                if (stopConnect) {
                    Logger.getInstance(PrivateVpnService.this).updateIsConnected(false);
                    stopForeground(true);
                }
            } catch (InterruptedException e) {
            }
        });
        runningThread.start();
    }

	
	/**
	 * Runs the receive loop on the shared selector until disconnect. Each TCP message is a header
	 * block ending in CRLFCRLF with a Content-Length, followed by that many bytes of packet, which
	 * go to the tunnel. Each UDP datagram is unpadded by unconfuse and written to the tunnel.
	 */
	final void setUpListener() throws IOException  {
		// A local read buffer that shadows the field; its bytes are appended to the 8400-byte
		// field array at readIndex.
		ByteBuffer readerBuffer = ByteBuffer.allocate(5600);
		FileOutputStream writer = new FileOutputStream(tunFileDescriptor.getFileDescriptor());

		String buffer = "";

		isConnected = true;
        final int sleepTime = 0;
		int messageLength = 0;

		Logger.getInstance(PrivateVpnService.this).log(String.format(Locale.ENGLISH,"connect_success,%d,%s,%s",sleepTime,server.country,server.ip));

		while(isConnected) {
			selector.select(1000);
			if(!isConnected || stopConnect) break;
			Set<SelectionKey> keys = selector.selectedKeys();
			for (Iterator<SelectionKey> keyIterator = keys.iterator(); keyIterator.hasNext(); ) {
				SelectionKey key = keyIterator.next();
				if (key.attachment() == Protocol.PROTOCOL_TCP && key.isReadable()) {
					int length;
					synchronized (TcpLock) {
						length = tcpChannel.read(readerBuffer);
					}
					if(length == -1) { isConnected = false; break; }


					if (length > 0) {
						// Drops the link rather than overflow the reassembly buffer.
						if (this.readIndex + length > this.readerBuffer.length) { isConnected = false; break; }
						System.arraycopy(readerBuffer.array(), 0, this.readerBuffer, this.readIndex, length);
						readerBuffer.clear();
						totalRx += length;
						this.readIndex += length;

						while (true) {
							// Get Header
							boolean run = true;
							// Parses a new header only when no body is pending. A block without
							// Content-Length is discarded and parsing moves to the next block.
							if (messageLength == 0) {
								buffer = new String(this.readerBuffer, 0, this.readIndex, StandardCharsets.US_ASCII);
								int index_rnrn = buffer.indexOf("\r\n\r\n");
								if (index_rnrn >= 0) {
									String headers = new String(this.readerBuffer, 0, index_rnrn);
									Pattern r = Pattern.compile("Content-Length: (\\d+)");
									Matcher m = r.matcher(headers);

									if (m.find()) {
										messageLength = parseLength(m.group(1));
										// A body longer than the 8400-byte buffer could never be
										// completed, so the link is dropped.
										if (messageLength < 0 || messageLength > this.readerBuffer.length) {
											isConnected = false;
											break;
										}
									} else {
										Log.d(TAG, "drop error bytes  " + (index_rnrn + 4));
									}
									// Example: readIndex 100 with CRLFCRLF at 30 removes 34 header
									// bytes and leaves 66; with Content-Length 60 the next step
									// writes 60 and keeps 6 for the next message.
									this.readIndex = this.readIndex - index_rnrn - 4;
									System.arraycopy(this.readerBuffer, index_rnrn + 4, this.readerBuffer, 0, this.readIndex);
								} else run = false;
							} else run = false;
							if (messageLength > 0 && this.readIndex >= messageLength) {
								writer.write(this.readerBuffer, 0, messageLength);
								this.readIndex -= messageLength;
								System.arraycopy(this.readerBuffer, messageLength, this.readerBuffer, 0, this.readIndex);
								messageLength = 0;
							} else if (!run) break;
						}
						if (!isConnected) break;
					}
				} else if(key.attachment() == Protocol.PROTOCOL_UDP && key.isReadable()) {
					int length;
					synchronized (UdpLock) {
						length = udpChannel.read(readerBuffer);
					}
					if(length == -1) {isConnected = false; break; }
					// Datagrams of 10 bytes or less are ignored.
					if(length > 10)
					{
						byte bytes[] = unconfuse(readerBuffer.array(), length, confuseLength);
						if (bytes != null) {
							writer.write(bytes, 0, bytes.length);
							totalRx += bytes.length;
						}
					}
					readerBuffer.clear();
				}
				keyIterator.remove();
			}
		}
	}

	// Reverses confuse(): strips the random padding and rejoins the two payload parts
	private byte[] unconfuse(byte[] array, int length, int confuseLength) {
		// The layout is a 4-byte split point r1, confuseLength random bytes, the first r1 bytes of
		// payload, a 4-byte pad size r2, r2 random bytes, then the rest. Example: length 120,
		// confuseLength 8, r1 30, r2 10 gives r2 array of 108 bytes and a 94-byte result: 30
		// bytes, skip 14, then 64.
		if (confuseLength < 0 || length - 8 - confuseLength < 0) return null;
		int randomlength = bytesToInt(array);
		if (randomlength < 0 || randomlength > length - 8 - confuseLength) return null;
		byte[] r2 = Arrays.copyOfRange(array, 4 + confuseLength, length);
		// The range check above keeps randomlength+4 within r2, so this reads a real length field.
		int randomlength2 = bytesToInt(Arrays.copyOfRange(r2, randomlength, randomlength + 4));
		if (randomlength2 < 0 || randomlength2 > length - 8 - confuseLength - randomlength) return null;
		byte[] result = new byte[length - 8 - confuseLength - randomlength2];
		System.arraycopy(r2, 0, result, 0, randomlength);
		System.arraycopy(r2, randomlength + 4 + randomlength2, result, randomlength, result.length - randomlength);
		return result;
	}

	/**
	 * Starts a thread that reads packets from the tunnel into a 7000-byte buffer and forwards each
	 * read. Over TCP it writes the raw bytes, looping because a non-blocking write may send only
	 * part. Over UDP it sends confuse() of the bytes as one datagram.
	 */
	final void setUpSocketChannelSpeaker() {
		FileInputStream reader = new FileInputStream(tunFileDescriptor.getFileDescriptor());
		Thread thread = new Thread(() -> {
			byte[] bytes = new byte[Mtu * 5];
			int length;
			while(true) {
				try {

					length = reader.read(bytes);

					// stopConnect is only checked after a read returns, so the thread exits once
					// the tunnel closes or the next packet arrives.
					if (length == -1 || stopConnect) break;
					totalTx += length;

					if(protocol == Protocol.PROTOCOL_TCP)
					{
						byte[] sendBuffer;
						// Reuses the buffer without copying only when the read filled it exactly.
						if(length == bytes.length) sendBuffer = bytes;
						else sendBuffer = Arrays.copyOfRange(bytes, 0, length);

						ByteBuffer sendBytes = ByteBuffer.wrap(sendBuffer);
						while (sendBytes.hasRemaining()) {
							synchronized (TcpLock) {
								tcpChannel.write(sendBytes);
							}
						}
					}

					else if(protocol == Protocol.PROTOCOL_UDP)
					{
						byte[] sendBuffer;
						if(length == bytes.length) sendBuffer = bytes;
						else sendBuffer = Arrays.copyOfRange(bytes, 0, length);
						synchronized (UdpLock) {
							udpChannel.write(ByteBuffer.wrap(confuse(sendBuffer, length)));
						}

					}
				} catch (IOException e) {
					// Other I/O errors are ignored and the loop reads the next packet.
					if (stopConnect || !isConnected) break;
				}
			}
		});

		thread.start();
	}

	// Splits the packet at a random point, prefixes random bytes and inserts random padding between the parts
	public final byte[] confuse(byte[] bytes, int length) {
		// r1 lies in 1..length-1 so both parts are non-empty; a length below 2 makes nextInt throw
		// IllegalArgumentException. Example: length 100, confuseLength 8, r2 5 gives a 121-byte
		// datagram.
		int r1 = random.nextInt(length - 1) + 1;
		int r2 = random.nextInt(20) + 1;
		byte[] result = new byte[8 + confuseLength + r2 + length];
		System.arraycopy(intToBytes(r1), 0, result, 0, 4);
		byte[] confuseBytes = new byte[confuseLength];
		random.nextBytes(confuseBytes);
		System.arraycopy(confuseBytes, 0, result, 4, confuseLength);
		System.arraycopy(bytes, 0, result, 4 + confuseLength, r1);
		System.arraycopy(intToBytes(r2), 0, result, 4 + confuseLength + r1, 4);
		byte[] r2Bytes = new byte[r2];
		random.nextBytes(r2Bytes);
		System.arraycopy(r2Bytes, 0, result, 8 + confuseLength + r1, r2);
		System.arraycopy(bytes, r1, result, 8 + confuseLength + r1 + r2, length - r1);
		return result;
	}

	/**
	 * Returns -1 for text Integer.parseInt rejects; since callers only pass \d+ matches, that
	 * means values above Integer.MAX_VALUE.
	 */
	private static int parseLength(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Inverse of bytesToInt: little-endian, least significant byte first.
	 */
	private static byte[] intToBytes(int x) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) ((x >> 0) & 0xFF);
		bytes[1] = (byte) ((x >> 8) & 0xFF);
		bytes[2] = (byte) ((x >> 16) & 0xFF);
		bytes[3] = (byte) ((x >> 24) & 0xFF);
		return bytes;
	}

	/**
	 * Reads the server's reply on the TCP channel, a header block with Content-Length and a body
	 * "a,b,c" of three numbers stored as intranetIP, udpPort and confuseLength. For example,
	 * "Content-Length: 9" followed by "5,9000,16". It also registers the TCP read key with the
	 * PROTOCOL_TCP attachment that setUpListener dispatches on.
	 */
	private boolean sayHelloToServer() throws IOException {

		tcpChannel.register(selector, SelectionKey.OP_READ).attach(Protocol.PROTOCOL_TCP);
		ByteBuffer byteBuffer = ByteBuffer.allocate(2800);

		String buffer = "";
		int messageLength = 0;

		while(true) {
			selector.select(100);
			// The channel is read directly every round whether or not it is ready, so the selected
			// keys are discarded; a non-blocking read may return 0.
			selector.selectedKeys().clear();
			if (stopConnect) return false;
			{
				int len = tcpChannel.read(byteBuffer);
				if(len == -1) {
					Logger.getInstance(PrivateVpnService.this).log(String.format("wait_server_response_error,%s,%s", server.country, server.ip));
					return false;
				}
				// ISO-8859-1 maps each byte to one char, so the leftover bytes convert back
				// exactly when copied into readerBuffer below.
				buffer += new String(byteBuffer.array(), 0, len, StandardCharsets.ISO_8859_1);
				byteBuffer.clear();
				if(messageLength == 0) {
					int index_rnrn = buffer.indexOf("\r\n\r\n");
					if(index_rnrn >= 0) {
						String headers = buffer.substring(0, index_rnrn);
						Pattern r = Pattern.compile("Content-Length: (\\d+)");
						Matcher m = r.matcher(headers);

						if(m.find()) {
							// A header without Content-Length leaves messageLength at 0, so the
							// loop keeps reading until a stop or end of stream.
							messageLength = parseLength(m.group(1));
							if(messageLength < 0) {
								Logger.getInstance(PrivateVpnService.this).log(String.format("protocol_error,%s,%s", server.country, server.ip));
								return false;
							}
							buffer = buffer.substring(index_rnrn + 4);
						}
					}
				}

				if(buffer.length() >= messageLength) if(messageLength > 0) {
					String content = buffer.substring(0, messageLength);
					Pattern r = Pattern.compile("(\\d+),(\\d+),(\\d+)");
					Matcher m = r.matcher(content);
					if(m.find()) {
						intranetIP = parseLength(m.group(1));
						udpPort  = parseLength(m.group(2));
						confuseLength   = parseLength(m.group(3));
					}
					// If the body does not match, the fields keep their earlier values; intranetIP
					// starts at 0, so a first-time mismatch fails here.
					if(intranetIP <= 0 || udpPort <= 0 || udpPort > 65535 || confuseLength < 0) {
						Logger.getInstance(PrivateVpnService.this).log(String.format("protocol_error,%s,%s", server.country, server.ip));
						return false;
					}
					if(buffer.length() > messageLength) {
						// Bytes after the body already belong to the first tunnel message, so they
						// are handed to setUpListener through readerBuffer and readIndex.
						readIndex = buffer.length() - messageLength;
						System.arraycopy(buffer.getBytes(StandardCharsets.ISO_8859_1), messageLength, readerBuffer, 0, readIndex);
					}
					return true;
				}
			}
		}
	}

	ParcelFileDescriptor tunFileDescriptor;

	/**
	 * Closes the tunnel first so the speaker's blocking read ends, then wakes and closes the
	 * selector so a waiting select returns, then the channels. An IOException from any close skips
	 * the closes after it.
	 */
	public final void closeConnect() {
        try {
            if(tunFileDescriptor!=null)
                tunFileDescriptor.close();
            isConnected = false;
            if (selector != null && selector.isOpen()) {
                selector.wakeup();
                selector.close();
            }
            if (tcpChannel != null) tcpChannel.close();
            if (udpChannel != null) udpChannel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

	}

    @Override
    public void onCreate() {
		super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The header prefixes are read once here, so later preference changes apply only when the
		// service is created again.
		cfString = preferences.getString(CfString, DefaultCfString);
        phString = preferences.getString(PhString, DefaultPhString);
		netSpeedFlashHandler = new Handler(Looper.getMainLooper());
		ConnectStatus.getInstance().setStatus(0);
		networkChangedIntentFilter = new IntentFilter();
		networkChangedIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
	}

    @Override
    public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public void onRevoke() {
        // Sets the stop flag before closing so the loops exit instead of handling the closed
        // channels as ordinary errors.
        stopConnect = true;
        closeConnect();
        ConnectStatus.getInstance().setStatus(0);
		if(netSpeedFlashHandler!=null)
			netSpeedFlashHandler.removeCallbacksAndMessages(null);
		stopForeground(true);
        super.onRevoke();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Intents without SERVICE_COMMAND, including a null restart intent, go straight to the
        // superclass.
        if(intent != null && intent.hasExtra("SERVICE_COMMAND"))
        {
            int cmd = intent.getIntExtra("SERVICE_COMMAND", CmdConnect);
            switch(cmd) {
                case CmdConnect:
                    stopConnect = false;
                    // Config parsing, tunnel setup and the connect run off the main thread;
                    // establish returns null when the app is not prepared for VPN, and then
                    // nothing connects.
                    new Thread(() -> {
                        Logger.getInstance(PrivateVpnService.this).log("start_config_parse");
                        final String config = intent.getStringExtra("SERVICE_CONFIG");
                        ServerConfig serverConfig = new ServerConfig(config, Logger.getInstance(PrivateVpnService.this));
                        if (serverConfig.parseError || serverConfig.servers.size() < 1) {
                            Logger.getInstance(PrivateVpnService.this).log("config_parse_error");
                            return;
                        }

                        servers = serverConfig.servers;
                        protocol = serverConfig.protocol;
                        // Read from the first server before startConnect shuffles the list.
                        landingCountry = servers.get(0).landingCountry;
                        Logger.getInstance(PrivateVpnService.this).log("finish_config_parse");
                        // Build the tunnel
                        ParcelFileDescriptor tun = null;
                        try {
                            tun = new Builder()
                                    .setConfigureIntent(PendingIntent.getActivity(PrivateVpnService.this, 0, new Intent(getApplicationContext(), com.valtavo.MainActivity2.class), PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                                    .setSession("MasterDnsVPN")
                                    .addAddress("26.26.26.1", 32)
                                    .addRoute("0.0.0.0", 0)
                                    .addDnsServer("1.1.1.1")
                                    .setBlocking(false)
                                    .setMtu(1500)
                                    .establish();
                            if (tun != null) {
                                tunFileDescriptor = tun;
                                Logger.getInstance(PrivateVpnService.this).log("start_connect_server");
                                // The selector must exist before startConnect, because
                                // connectToServer, sayHelloToServer and setUpListener all register
                                // on or select from it.
                                selector = Selector.open();
                                startConnect();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();
                    break;
                case CmdDisconnect:
                    if (server != null) {
                        if (isConnected) Logger.getInstance(PrivateVpnService.this).log(String.format("terminate_connect,%s,%s", server.country, server.ip));
                        else Logger.getInstance(PrivateVpnService.this).log(String.format("stop_on_connecting,%s,%s", server.country, server.ip));
                    }
                    // The stop flag is set before closeConnect so running loops see it when their
                    // channels close.
                    stopConnect = true;
                    if (netSpeedFlashHandler != null)
                        netSpeedFlashHandler.removeCallbacksAndMessages(null);
                    stopForeground(true);
                    closeConnect();
                    ConnectStatus.getInstance().setStatus(0);
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
