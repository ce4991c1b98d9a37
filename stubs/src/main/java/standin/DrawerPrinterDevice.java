package standin;

import java.io.IOException;

/**
 * STAND-IN DEVICE, not part of the library: the stand-in printer of PrinterDevice with a cash
 * drawer on its drawer kick-out connector, so that the CashDrawer service runs on this machine
 * without the hardware.
 *
 * A drawer kick (ESC p m t1 t2, or the real-time DLE DC4 1 m t) opens the drawer; the printer
 * reports it through the drawer bit of its status frame (ASB byte 1 bit 2 set while open), and
 * setDrawer(false) closes it again, as a hand pushing it shut. The kicks it received are in the
 * printer's log ("[ESC p 0 50 200]").
 *
 * Manual run: java -cp target/classes standin.DrawerPrinterDevice [model [tcp-port udp-port]]  (default
 * T88II on 9100 and 3289, the ports of the shipped jpos.xml; prints the ports, echoes the log).
 */
public class DrawerPrinterDevice extends PrinterDevice
{
	public DrawerPrinterDevice( String strModel, int iTcpPort, int iUdpPort ) throws IOException
	{
		super(strModel, 0x20, 0x02, 0x2A, iTcpPort, iUdpPort);
	}

	/** Opens the drawer on a kick, then answers as the printer. */
	protected void command( byte[] cmd ) throws IOException
	{
		if ((cmd[0] == 0x1b && cmd.length == 5 && cmd[1] == 'p')
				|| (cmd[0] == 0x10 && cmd.length == 5 && cmd[1] == 0x14 && cmd[2] == 1)) {
			setDrawer(true);
		}
		super.command(cmd);
	}

	public static void main( String[] args ) throws Exception
	{
		DrawerPrinterDevice objDevice = new DrawerPrinterDevice((args.length > 0) ? args[0] : "T88II",
				(args.length > 2) ? Integer.parseInt(args[1]) : 9100, (args.length > 2) ? Integer.parseInt(args[2]) : 3289);
		objDevice.setEcho(System.out);
		System.out.println("PortName=127.0.0.1 TcpSocketPort=" + objDevice.getTcpPort() + " UdpSocketPort="
				+ objDevice.getUdpPort());
		Thread.currentThread().join();
	}
}
