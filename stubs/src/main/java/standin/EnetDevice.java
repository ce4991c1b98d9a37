package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * STAND-IN DEVICE, not part of the library: a plain stand-in for a device behind the Ethernet
 * interface (UIB), so that EnetComm (PortType 3) runs on this machine without the hardware.
 *
 * On 127.0.0.1 it opens a UDP port that answers the status and control datagrams EnetComm sends
 * (NIC and UIB information, status with the ASB, buffer information, force-send mode, reset,
 * buffer flush, reset timeout, connected host) and a TCP port that accepts any number of
 * connections one after the other for the data stream. Both ports are ephemeral; point the
 * service at them with the jpos.xml properties PortName=127.0.0.1, TcpSocketPort and
 * UdpSocketPort (getTcpPort, getUdpPort).
 *
 * Every byte received over TCP is kept (getReceived, awaitReceived) and handed to received(),
 * which does nothing here. A device stand-in extends this class and overrides received() to
 * answer with send(); the UIB state it reports is in the protected fields below.
 *
 * Manual run: java -cp target/classes standin.EnetDevice  (prints the ports and logs the bytes).
 */
public class EnetDevice implements AutoCloseable
{
	/** Device offline (status bit 0x10). */
	protected volatile boolean m_bOffline = false;
	/** Automatic status back (ASB) reported in the status reply. */
	protected volatile int m_iASB = 0;
	/** UIB type byte of the UIB information: 4 or 5 = the UIB does flow control. */
	protected volatile int m_iUIBType = 4;
	/** Receive buffer size reported in the buffer information (must exceed 1024 + a block). */
	protected volatile int m_iBufferSize = 0x10000;
	/** Bytes reported as still queued in the UIB. */
	protected volatile int m_iQueued = 0;
	/** Force-send mode as last set. */
	protected volatile int m_iForceSend = 0;
	/** Print each datagram and each received chunk to System.err. */
	protected volatile boolean m_bLog = false;

	private final DatagramSocket m_udpSocket;
	private final ServerSocket m_tcpServer;
	private final ByteArrayOutputStream m_received = new ByteArrayOutputStream();
	private volatile Socket m_connection = null;
	private volatile int m_iConnections = 0;
	private volatile boolean m_bClosed = false;

	/**
	 * Binds both ports on 127.0.0.1 and starts answering.
	 */
	public EnetDevice() throws IOException
	{
		this(0, 0);
	}

	/**
	 * Binds the given ports on 127.0.0.1 (0: an ephemeral one) and starts answering.
	 */
	public EnetDevice(int iTcpPort, int iUdpPort) throws IOException
	{
		InetAddress objLoopback = InetAddress.getLoopbackAddress();
		m_udpSocket = new DatagramSocket(iUdpPort, objLoopback);
		m_tcpServer = new ServerSocket(iTcpPort, 5, objLoopback);
		startThread("EnetDevice UDP", this::serveUdp);
		startThread("EnetDevice TCP", this::serveTcp);
	}

	public int getTcpPort()
	{
		return m_tcpServer.getLocalPort();
	}

	public int getUdpPort()
	{
		return m_udpSocket.getLocalPort();
	}

	/**
	 * @return the number of TCP connections accepted so far
	 */
	public int getConnections()
	{
		return m_iConnections;
	}

	/**
	 * @return every byte received over TCP so far
	 */
	public byte[] getReceived()
	{
		synchronized (m_received) {
			return m_received.toByteArray();
		}
	}

	/**
	 * Waits until at least iLength bytes have been received over TCP, at most lTimeout ms.
	 * @return every byte received so far
	 */
	public byte[] awaitReceived(int iLength, long lTimeout) throws InterruptedException
	{
		long lEnd = System.currentTimeMillis() + lTimeout;
		synchronized (m_received) {
			while (m_received.size() < iLength) {
				long lWait = lEnd - System.currentTimeMillis();
				if (lWait <= 0) {
					break;
				}
				m_received.wait(lWait);
			}
			return m_received.toByteArray();
		}
	}

	/**
	 * Writes bytes to the current TCP connection (dropped when there is none or it is closing).
	 * Bytes sent before the service has seen a status reply are dropped by EnetComm.
	 */
	public void send(byte[] data) throws IOException
	{
		Socket objSocket = m_connection;
		if (objSocket == null) {
			return;
		}
		synchronized (objSocket) {
			try {
				OutputStream objOut = objSocket.getOutputStream();
				objOut.write(data);
				objOut.flush();
			} catch (IOException e) {
				// the service has just closed this connection: dropped as with none
			}
		}
	}

	/**
	 * Called with each chunk received over TCP, on the connection's thread. Does nothing here;
	 * a device stand-in answers with send().
	 */
	protected void received(byte[] data) throws IOException
	{
	}

	/**
	 * The data of the reply to a datagram, or null for no reply.
	 * @param iTarget 0 NIC, 3 UIB
	 * @param bQuery true 'Q' (query), false 'C' (command)
	 * @param iFunction function code (byte 9)
	 * @param request the whole request
	 */
	protected byte[] answer(int iTarget, boolean bQuery, int iFunction, byte[] request)
	{
		if (iTarget == 0) {
			// NIC information: name (32 bytes), then hardware and firmware version at 36..39.
			byte[] data = new byte[40];
			byte[] name = "STAND-IN NIC".getBytes();
			System.arraycopy(name, 0, data, 0, name.length);
			data[36] = 1;
			data[37] = 0;
			data[38] = 1;
			data[39] = 0x10;
			return data;
		}
		switch (iFunction) {
		case 0x00:	// UIB information
			return new byte[] { 0, (byte)m_iUIBType };
		case 0x10:	// status: offline flag, ASB
			return new byte[] { (byte)(m_bOffline ? 0x10 : 0), (byte)(m_iASB >> 24), (byte)(m_iASB >> 16),
					(byte)(m_iASB >> 8), (byte)m_iASB };
		case 0x14:	// buffer information: queued bytes, buffer size
			return new byte[] { (byte)(m_iQueued >> 24), (byte)(m_iQueued >> 16), (byte)(m_iQueued >> 8),
					(byte)m_iQueued, (byte)(m_iBufferSize >> 24), (byte)(m_iBufferSize >> 16),
					(byte)(m_iBufferSize >> 8), (byte)m_iBufferSize };
		case 0x15:	// force-send mode
			m_iForceSend = (request.length > 14) ? request[14] : 0;
			return new byte[] { (byte)m_iForceSend };
		case 0x12:	// hardware reset
		case 0x13:	// buffer flush
		case 0x16:	// reset timeout
			return new byte[0];
		case 0x17:	// connected host
			Socket objSocket = m_connection;
			return (objSocket == null) ? new byte[4] : objSocket.getInetAddress().getAddress();
		default:
			return null;
		}
	}

	public void close()
	{
		m_bClosed = true;
		m_udpSocket.close();
		try {
			m_tcpServer.close();
		} catch (IOException e) {
		}
		Socket objSocket = m_connection;
		if (objSocket != null) {
			try {
				objSocket.close();
			} catch (IOException e) {
			}
		}
	}

	private void serveUdp()
	{
		byte[] buf = new byte[498];
		while (!m_bClosed) {
			DatagramPacket objPacket = new DatagramPacket(buf, buf.length);
			try {
				m_udpSocket.receive(objPacket);
			} catch (IOException e) {
				continue;
			}
			if (objPacket.getLength() < 14) {
				continue;
			}
			byte[] request = new byte[objPacket.getLength()];
			System.arraycopy(buf, 0, request, 0, request.length);
			byte[] data = answer(request[6], request[5] == 'Q', request[9] & 0xff, request);
			log("UDP", request);
			if (data == null) {
				continue;
			}
			// Bytes 0..9 of the request, result 00 00, data length, data.
			byte[] reply = new byte[14 + data.length];
			System.arraycopy(request, 0, reply, 0, 10);
			reply[12] = (byte)(data.length >> 8);
			reply[13] = (byte)data.length;
			System.arraycopy(data, 0, reply, 14, data.length);
			try {
				m_udpSocket.send(new DatagramPacket(reply, reply.length, objPacket.getSocketAddress()));
			} catch (IOException e) {
			}
		}
	}

	private void serveTcp()
	{
		while (!m_bClosed) {
			Socket objSocket;
			try {
				objSocket = m_tcpServer.accept();
			} catch (IOException e) {
				continue;
			}
			m_connection = objSocket;
			m_iConnections++;
			startThread("EnetDevice connection " + m_iConnections, () -> readConnection(objSocket));
		}
	}

	/**
	 * Reads one connection until the service closes it; the stand-in never closes first.
	 */
	private void readConnection(Socket objSocket)
	{
		byte[] buf = new byte[4096];
		try {
			InputStream objIn = objSocket.getInputStream();
			int iLen;
			while ((iLen = objIn.read(buf)) > 0) {
				byte[] data = new byte[iLen];
				System.arraycopy(buf, 0, data, 0, iLen);
				log("TCP", data);
				synchronized (m_received) {
					m_received.write(data, 0, iLen);
					m_received.notifyAll();
				}
				received(data);
			}
		} catch (SocketException e) {
		} catch (IOException e) {
		} finally {
			try {
				objSocket.close();
			} catch (IOException e) {
			}
			if (m_connection == objSocket) {
				m_connection = null;
			}
		}
	}

	private void log(String strWhat, byte[] data)
	{
		if (!m_bLog) {
			return;
		}
		StringBuilder sb = new StringBuilder(strWhat).append(':');
		for (byte b : data) {
			sb.append(String.format(" %02X", b & 0xff));
		}
		System.err.println(sb);
	}

	private static void startThread(String strName, Runnable objRun)
	{
		Thread objThread = new Thread(objRun, strName);
		objThread.setDaemon(true);
		objThread.start();
	}

	public static void main(String[] args) throws Exception
	{
		EnetDevice objDevice = new EnetDevice();
		objDevice.m_bLog = true;
		System.out.println("PortName=127.0.0.1 TcpSocketPort=" + objDevice.getTcpPort() + " UdpSocketPort="
				+ objDevice.getUdpPort());
		Thread.currentThread().join();
	}
}
