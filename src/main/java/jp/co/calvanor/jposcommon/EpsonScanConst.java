package jp.co.calvanor.jposcommon;

/**
 * Scan constants of the services. The services use none by name.
 */
public interface EpsonScanConst
{
}
