/*
 * Wraps a real JavaPOS service so that each call on it is written to the trace. setEntry creates
 * the entry's serviceClass and must run before any other method: until then every delegate hits a
 * null m_Service, and the NullPointerException is written and rethrown by trace. Each delegate
 * passes a lambda and its arguments to call or run, which feed trace. trace builds the argument
 * text, invokes the lambda, writes one line with the result or exception, then returns or rethrows
 * it. format turns arguments and results into readable text.
 */
package jp.co.calvanor.jposcommon.trace;

import java.util.Arrays;

import jp.co.calvanor.jposcommon.EpsonJposServiceInstance;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * What the trace services share: the entry's serviceClass is created in setEntry and every call is
 * handed on to it unchanged, and written with its arguments and its result or exception through
 * BaseTraceOutput. The category classes hand on the calls of their own interface with call/run.
 */
public class BaseTraceService<S extends BaseService & JposServiceInstance> implements EpsonJposServiceInstance, BaseService
{
	// 実際のサービス
	protected S			m_Service = null;
	// 論理デバイス名
	protected String	m_strName = "";

	/**
	 * Like a Supplier, but call may throw JposException, so the delegates can be lambdas over the
	 * service's methods.
	 */
	protected interface Call<T>
	{
		T call() throws JposException;
	}

	/**
	 * The no-result form, used by run for void methods.
	 */
	protected interface Run
	{
		void run() throws JposException;
	}

	@SuppressWarnings("unchecked")
	public void setEntry( JposEntry entry )
	{
		m_strName = entry.getLogicalName();
		String serviceClass = (String)entry.getPropertyValue("serviceClass");
		BaseTraceOutput.write(m_strName + " setEntry(" + serviceClass + ")");
		try {
			// The class needs a public no-argument constructor. A missing class or constructor, or
			// a constructor that throws, is a ReflectiveOperationException and ends in the
			// IllegalArgumentException below.
			Object service = Class.forName(serviceClass).getConstructor().newInstance();
			((EpsonJposServiceInstance)service).setEntry(entry);
			// Only the erased bound, BaseService, is checked here. The category interface is
			// checked when a category delegate first reaches the service, and a ClassCastException
			// there is written and rethrown by trace.
			m_Service = (S)service;
		} catch (ReflectiveOperationException e) {
			// Written before throwing so the failure shows in the trace. The exception is
			// unchecked because setEntry declares no checked exception.
			BaseTraceOutput.write(m_strName + " setEntry(" + serviceClass + ") -> " + e);
			throw new IllegalArgumentException("Could not create " + serviceClass, e);
		}
	}

	/**
	 * Hands on a call with a result and writes it.
	 */
	protected <T> T call( String method, Call<T> call, Object... args ) throws JposException
	{
		return trace(method, call, false, args);
	}

	/**
	 * Hands on a call without a result and writes it.
	 */
	protected void run( String method, Run run, Object... args ) throws JposException
	{
		// The Run is wrapped as a Call that returns null, and bVoid makes the trace line say void
		// instead of null.
		trace(method, () -> { run.run(); return null; }, true, args);
	}

	private <T> T trace( String method, Call<T> call, boolean bVoid, Object[] args ) throws JposException
	{
		// The argument text is built before the call, so an array the service fills, such as
		// directIO's int[], is written as it was passed in.
		String text = m_strName + " " + method + "(";
		for (int i = 0; i < args.length; i++) {
			text += ((i > 0) ? ", " : "") + format(args[i]);
		}
		text += ")";
		try {
			T result = call.call();
			// The line is written only after the service returns, so a call that blocks shows
			// nothing until it ends.
			BaseTraceOutput.write(text + " -> " + (bVoid ? "void" : format(result)));
			return result;
		} catch (JposException e) {
			// Written with the error code and extended code, then rethrown unchanged. Errors are
			// not caught and leave no line.
			BaseTraceOutput.write(text + " -> JposException(" + e.getErrorCode() + ", " + e.getErrorCodeExtended() + ", " + e.getMessage() + ")");
			throw e;
		} catch (RuntimeException e) {
			BaseTraceOutput.write(text + " -> " + e);
			throw e;
		}
	}

	private static String format( Object value )
	{
		if (value instanceof String) {
			StringBuilder text = new StringBuilder("\"");
			for (char c : ((String)value).toCharArray()) {
				// Characters below 0x20 are written as \xNN, so "A\nB" becomes "A\x0AB" and each
				// call stays on one trace line.
				text.append((c < 0x20) ? String.format("\\x%02X", (int)c) : String.valueOf(c));
			}
			return text.append("\"").toString();
		}
		// Object arrays are formatted item by item with the same rules, so {"a", null} is written
		// as ["a", null].
		if (value instanceof Object[]) {
			StringBuilder text = new StringBuilder("[");
			for (Object item : (Object[])value) {
				// A length above 1 means an item already follows the opening bracket, so a
				// separator is needed.
				text.append((text.length() > 1) ? ", " : "").append(format(item));
			}
			return text.append("]").toString();
		}
		// For a primitive array, wrapping it in an Object[] lets deepToString print it, and the
		// outer brackets are cut off. For example, int[]{1, 2} gives [[1, 2]] and then [1, 2].
		if (value != null && value.getClass().isArray()) {
			String text = Arrays.deepToString(new Object[] { value });
			return text.substring(1, text.length() - 1);
		}
		return String.valueOf(value);
	}

	/**
	 * Each BaseService method is handed on the same way. The values after the lambda are used only
	 * for the trace line.
	 */
	public void deleteInstance() throws JposException { run("deleteInstance", () -> m_Service.deleteInstance()); }
	public String getCheckHealthText() throws JposException { return call("getCheckHealthText", () -> m_Service.getCheckHealthText()); }
	public boolean getClaimed() throws JposException { return call("getClaimed", () -> m_Service.getClaimed()); }
	public boolean getDeviceEnabled() throws JposException { return call("getDeviceEnabled", () -> m_Service.getDeviceEnabled()); }
	public void setDeviceEnabled(boolean p1) throws JposException { run("setDeviceEnabled", () -> m_Service.setDeviceEnabled(p1), p1); }
	public String getDeviceServiceDescription() throws JposException { return call("getDeviceServiceDescription", () -> m_Service.getDeviceServiceDescription()); }
	public int getDeviceServiceVersion() throws JposException { return call("getDeviceServiceVersion", () -> m_Service.getDeviceServiceVersion()); }
	public boolean getFreezeEvents() throws JposException { return call("getFreezeEvents", () -> m_Service.getFreezeEvents()); }
	public void setFreezeEvents(boolean p1) throws JposException { run("setFreezeEvents", () -> m_Service.setFreezeEvents(p1), p1); }
	public String getPhysicalDeviceDescription() throws JposException { return call("getPhysicalDeviceDescription", () -> m_Service.getPhysicalDeviceDescription()); }
	public String getPhysicalDeviceName() throws JposException { return call("getPhysicalDeviceName", () -> m_Service.getPhysicalDeviceName()); }
	public int getState() throws JposException { return call("getState", () -> m_Service.getState()); }
	public void claim(int p1) throws JposException { run("claim", () -> m_Service.claim(p1), p1); }
	public void close() throws JposException { run("close", () -> m_Service.close()); }
	public void checkHealth(int p1) throws JposException { run("checkHealth", () -> m_Service.checkHealth(p1), p1); }
	public void directIO(int p1, int[] p2, Object p3) throws JposException { run("directIO", () -> m_Service.directIO(p1, p2, p3), p1, p2, p3); }
	public void open(String p1, EventCallbacks p2) throws JposException { run("open", () -> m_Service.open(p1, p2), p1, p2); }
	public void release() throws JposException { run("release", () -> m_Service.release()); }
}
