package jp.co.calvanor.jposcommon;

/**
 * Display constants of the services. The services use none by name yet.
 */
public interface EpsonDisplayConst
{
}
