package jp.co.calvanor.jposcommon;

/**
 * Extended error codes of the services. The services write their codes as literals; no name is used.
 */
public interface EpsonExtendedConst
{
}
