package jp.co.calvanor.jposcommon.encode;

/**
 * An encoder made by EpsonEncoder.CreateEncoder for a user-defined code page slot.
 */
public interface IEpsonEncoderBase
{
}
