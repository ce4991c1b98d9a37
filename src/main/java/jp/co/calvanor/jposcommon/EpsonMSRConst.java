package jp.co.calvanor.jposcommon;

/**
 * MSR constants of the services. The services use none by name.
 */
public interface EpsonMSRConst
{
}
