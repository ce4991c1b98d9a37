package example;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

/**
 * Example (the application's side): prints a receipt on the printer named in jpos.xml.
 * Usage: java ... example.PrintReceipt [logical name, default T88II]  (start command in the README)
 */
public class PrintReceipt
{
	public static void main(String[] args) throws JposException
	{
		String strName = (args.length > 0) ? args[0] : "T88II";
		String ESC = "\u001b";
		POSPrinter printer = new POSPrinter();
		printer.open(strName);
		try {
			printer.claim(10000);
			printer.setDeviceEnabled(true);
			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT,
					ESC + "|cA" + ESC + "|bC" + "EXAMPLE STORE" + ESC + "|N\n"
					+ "Coffee                 3.50\n"
					+ "Bagel                  2.25\n"
					+ ESC + "|uC" + "Total                  5.75" + ESC + "|N\n"
					+ ESC + "|3lF");
			printer.cutPaper(100);
			printer.setDeviceEnabled(false);
			printer.release();
		} finally {
			printer.close();
		}
		System.out.println("Printed on " + strName);
	}
}
