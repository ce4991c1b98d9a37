package jp.co.calvanor.jposcommon;

/**
 * Keylock constants of the services. The services use none by name.
 */
public interface EpsonKeylockConst
{
}
