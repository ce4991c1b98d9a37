/*
 * Contract for tracking printer state from status and power data, checking errors and mapping an
 * error type and code to text.
 */
package jp.co.calvanor.jpos180.ptr.util;

public interface PrinterCondition {

	public void resetState();
	public void stopReset();
	public void setASB(int asb);
	public void setASBInk(int ink);
	public void setASBEx(int asb);
	public void setPower(byte[] byData);
	public int checkError(int errornum, int[] errorType, String[] errorCode);
	public String getErrorString(int errortype, int errorcode);
}
