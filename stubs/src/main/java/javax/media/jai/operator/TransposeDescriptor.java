/*
 * Stand-in for the Java Advanced Imaging class of this name (no registry serves JAI): the
 * "transpose" kinds used here, as the number of clockwise quarter turns.
 */
package javax.media.jai.operator;

public class TransposeDescriptor
{
	public static final Integer ROTATE_90 = Integer.valueOf(1);
	public static final Integer ROTATE_180 = Integer.valueOf(2);
}
