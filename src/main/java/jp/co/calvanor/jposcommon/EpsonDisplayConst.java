package jp.co.calvanor.jposcommon;

/**
 * Display constants of the services. The services use none by name.
 */
public interface EpsonDisplayConst
{
}
