package jp.co.calvanor.jposcommon.hook;

/**
 * Constants of the keyboard hook. The services use none by name; the device types are the
 * literals 0 (MSR) and 1 (keylock) given to addListener.
 */
public interface HookConst
{
}
