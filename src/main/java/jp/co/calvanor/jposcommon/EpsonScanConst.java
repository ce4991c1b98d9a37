package jp.co.calvanor.jposcommon;

/**
 * Scan constants of the services. The services use none by name yet.
 */
public interface EpsonScanConst
{
}
