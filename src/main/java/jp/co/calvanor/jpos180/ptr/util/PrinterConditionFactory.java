/*
 * Builds a printer-condition object by reflection from a model name, falling back to
 * BasePrinterCondition for a null or empty name or any load or cast failure.
 */
package jp.co.calvanor.jpos180.ptr.util;

public class PrinterConditionFactory {

	public static BasePrinterCondition getInstance(String model) {
		BasePrinterCondition obj = null;
		
		if ((model == null) || model.equals("")) {
			obj = new BasePrinterCondition();
		} else {
			try {
				// Only the text after the first hyphen is kept: "AB-X1" loads X1PrinterCondition
				// from this package.
				int index = model.indexOf("-");
				
				if (index != -1) {
					model = model.substring(index + 1);
				}
				obj = (BasePrinterCondition)Class.forName("jp.co.calvanor.jpos180.ptr.util." + model + "PrinterCondition").newInstance();
			} catch (Throwable e) {
				obj = new BasePrinterCondition();
			}
		}
		return obj;
	}
}
