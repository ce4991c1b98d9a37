/*
 * Traces a CheckScanner service. Each CheckScannerService18 method is handed unchanged to the
 * service created in setEntry, through run for void methods and call for the rest, and each call
 * leaves one trace line. The common device methods come from BaseTraceService, so this class adds
 * only the category's own methods.
 */
package jp.co.calvanor.jposcommon.trace;

import jpos.JposException;
import jpos.services.CheckScannerService18;

/**
 * The trace service of the CheckScanner: hands every call on to the entry's serviceClass and writes it.
 */
public class CheckScannerTraceService extends BaseTraceService<CheckScannerService18> implements CheckScannerService18
{
	/**
	 * The int is boxed into the varargs array after the lambda, so the line reads, for example,
	 * beginInsertion(5000) -> void.
	 */
	public void beginInsertion(int p1) throws JposException { run("beginInsertion", () -> m_Service.beginInsertion(p1), p1); }
	public void beginRemoval(int p1) throws JposException { run("beginRemoval", () -> m_Service.beginRemoval(p1), p1); }
	public void clearImage(int p1) throws JposException { run("clearImage", () -> m_Service.clearImage(p1), p1); }
	/**
	 * No trace values follow the lambda, so the line reads clearInput() -> void.
	 */
	public void clearInput() throws JposException { run("clearInput", () -> m_Service.clearInput()); }
	/**
	 * The five values are written in the order they are passed, for example defineCropArea(1, 0,
	 * 0, 100, 200) -> void.
	 */
	public void defineCropArea(int p1, int p2, int p3, int p4, int p5) throws JposException { run("defineCropArea", () -> m_Service.defineCropArea(p1, p2, p3, p4, p5), p1, p2, p3, p4, p5); }
	public void endInsertion() throws JposException { run("endInsertion", () -> m_Service.endInsertion()); }
	public void endRemoval() throws JposException { run("endRemoval", () -> m_Service.endRemoval()); }
	/**
	 * The boolean comes back boxed from call and is unboxed on return, and the line ends in ->
	 * true or -> false.
	 */
	public boolean getAutoDisable() throws JposException { return call("getAutoDisable", () -> m_Service.getAutoDisable()); }
	public boolean getCapAutoGenerateFileID() throws JposException { return call("getCapAutoGenerateFileID", () -> m_Service.getCapAutoGenerateFileID()); }
	public boolean getCapAutoGenerateImageTagData() throws JposException { return call("getCapAutoGenerateImageTagData", () -> m_Service.getCapAutoGenerateImageTagData()); }
	public boolean getCapAutoSize() throws JposException { return call("getCapAutoSize", () -> m_Service.getCapAutoSize()); }
	public int getCapColor() throws JposException { return call("getCapColor", () -> m_Service.getCapColor()); }
	public boolean getCapConcurrentMICR() throws JposException { return call("getCapConcurrentMICR", () -> m_Service.getCapConcurrentMICR()); }
	public boolean getCapDefineCropArea() throws JposException { return call("getCapDefineCropArea", () -> m_Service.getCapDefineCropArea()); }
	public int getCapImageFormat() throws JposException { return call("getCapImageFormat", () -> m_Service.getCapImageFormat()); }
	public boolean getCapImageTagData() throws JposException { return call("getCapImageTagData", () -> m_Service.getCapImageTagData()); }
	public boolean getCapMICRDevice() throws JposException { return call("getCapMICRDevice", () -> m_Service.getCapMICRDevice()); }
	/**
	 * Int results are written with String.valueOf, so the line shows the plain number the service
	 * returned.
	 */
	public int getCapPowerReporting() throws JposException { return call("getCapPowerReporting", () -> m_Service.getCapPowerReporting()); }
	public boolean getCapStatisticsReporting() throws JposException { return call("getCapStatisticsReporting", () -> m_Service.getCapStatisticsReporting()); }
	public boolean getCapStoreImageFiles() throws JposException { return call("getCapStoreImageFiles", () -> m_Service.getCapStoreImageFiles()); }
	public boolean getCapUpdateStatistics() throws JposException { return call("getCapUpdateStatistics", () -> m_Service.getCapUpdateStatistics()); }
	public boolean getCapValidationDevice() throws JposException { return call("getCapValidationDevice", () -> m_Service.getCapValidationDevice()); }
	public int getColor() throws JposException { return call("getColor", () -> m_Service.getColor()); }
	public boolean getConcurrentMICR() throws JposException { return call("getConcurrentMICR", () -> m_Service.getConcurrentMICR()); }
	public int getCropAreaCount() throws JposException { return call("getCropAreaCount", () -> m_Service.getCropAreaCount()); }
	public int getDataCount() throws JposException { return call("getDataCount", () -> m_Service.getDataCount()); }
	public boolean getDataEventEnabled() throws JposException { return call("getDataEventEnabled", () -> m_Service.getDataEventEnabled()); }
	public int getDocumentHeight() throws JposException { return call("getDocumentHeight", () -> m_Service.getDocumentHeight()); }
	public int getDocumentWidth() throws JposException { return call("getDocumentWidth", () -> m_Service.getDocumentWidth()); }
	/**
	 * A string result is written in quotes with control characters as \xNN, and a null result is
	 * written as null.
	 */
	public String getFileID() throws JposException { return call("getFileID", () -> m_Service.getFileID()); }
	public int getFileIndex() throws JposException { return call("getFileIndex", () -> m_Service.getFileIndex()); }
	/**
	 * The byte array goes through format's primitive-array branch, so every byte of the image is
	 * written as a signed number, for example [-1, 0, 66].
	 */
	public byte[] getImageData() throws JposException { return call("getImageData", () -> m_Service.getImageData()); }
	public int getImageFormat() throws JposException { return call("getImageFormat", () -> m_Service.getImageFormat()); }
	public int getImageMemoryStatus() throws JposException { return call("getImageMemoryStatus", () -> m_Service.getImageMemoryStatus()); }
	public String getImageTagData() throws JposException { return call("getImageTagData", () -> m_Service.getImageTagData()); }
	public int getMapMode() throws JposException { return call("getMapMode", () -> m_Service.getMapMode()); }
	public int getMaxCropAreas() throws JposException { return call("getMaxCropAreas", () -> m_Service.getMaxCropAreas()); }
	public int getPowerNotify() throws JposException { return call("getPowerNotify", () -> m_Service.getPowerNotify()); }
	public int getPowerState() throws JposException { return call("getPowerState", () -> m_Service.getPowerState()); }
	public int getQuality() throws JposException { return call("getQuality", () -> m_Service.getQuality()); }
	public String getQualityList() throws JposException { return call("getQualityList", () -> m_Service.getQualityList()); }
	public int getRemainingImagesEstimate() throws JposException { return call("getRemainingImagesEstimate", () -> m_Service.getRemainingImagesEstimate()); }
	/**
	 * The request string is handed on unchanged and appears quoted in the trace line.
	 */
	public void resetStatistics(String p1) throws JposException { run("resetStatistics", () -> m_Service.resetStatistics(p1), p1); }
	public void retrieveImage(int p1) throws JposException { run("retrieveImage", () -> m_Service.retrieveImage(p1), p1); }
	public void retrieveMemory(int p1) throws JposException { run("retrieveMemory", () -> m_Service.retrieveMemory(p1), p1); }
	/**
	 * The cast keeps the String[] as one trace value. Without it, the array would stand in for the
	 * varargs array itself, and each name would appear as a separate argument. As an Object[] it
	 * is written as ["a", "b"], and the line shows the array's contents before the service fills
	 * it.
	 */
	public void retrieveStatistics(String[] p1) throws JposException { run("retrieveStatistics", () -> m_Service.retrieveStatistics(p1), (Object)p1); }
	public void setAutoDisable(boolean p1) throws JposException { run("setAutoDisable", () -> m_Service.setAutoDisable(p1), p1); }
	public void setColor(int p1) throws JposException { run("setColor", () -> m_Service.setColor(p1), p1); }
	public void setConcurrentMICR(boolean p1) throws JposException { run("setConcurrentMICR", () -> m_Service.setConcurrentMICR(p1), p1); }
	public void setDataEventEnabled(boolean p1) throws JposException { run("setDataEventEnabled", () -> m_Service.setDataEventEnabled(p1), p1); }
	public void setDocumentHeight(int p1) throws JposException { run("setDocumentHeight", () -> m_Service.setDocumentHeight(p1), p1); }
	public void setDocumentWidth(int p1) throws JposException { run("setDocumentWidth", () -> m_Service.setDocumentWidth(p1), p1); }
	/**
	 * The file ID is written in quotes, so leading or trailing spaces stay visible in the trace.
	 */
	public void setFileID(String p1) throws JposException { run("setFileID", () -> m_Service.setFileID(p1), p1); }
	public void setFileIndex(int p1) throws JposException { run("setFileIndex", () -> m_Service.setFileIndex(p1), p1); }
	public void setImageFormat(int p1) throws JposException { run("setImageFormat", () -> m_Service.setImageFormat(p1), p1); }
	/**
	 * Tag data with line breaks is kept on one trace line through the \xNN escapes.
	 */
	public void setImageTagData(String p1) throws JposException { run("setImageTagData", () -> m_Service.setImageTagData(p1), p1); }
	public void setMapMode(int p1) throws JposException { run("setMapMode", () -> m_Service.setMapMode(p1), p1); }
	public void setPowerNotify(int p1) throws JposException { run("setPowerNotify", () -> m_Service.setPowerNotify(p1), p1); }
	public void setQuality(int p1) throws JposException { run("setQuality", () -> m_Service.setQuality(p1), p1); }
	/**
	 * A JposException from the service is written with its codes and rethrown unchanged, so the
	 * caller sees the same exception as it would without the trace.
	 */
	public void storeImage(int p1) throws JposException { run("storeImage", () -> m_Service.storeImage(p1), p1); }
	/**
	 * Like every delegate here, this adds no checks of its own: argument validation and state
	 * rules are left entirely to the wrapped service.
	 */
	public void updateStatistics(String p1) throws JposException { run("updateStatistics", () -> m_Service.updateStatistics(p1), p1); }
}
