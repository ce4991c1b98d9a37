/*
 * Stand-in for the Java Advanced Imaging codec class of this name (no registry serves JAI): only the
 * members this project calls; decoding parameters (none are used).
 */
package com.sun.media.jai.codec;

public interface ImageDecodeParam
{
}
