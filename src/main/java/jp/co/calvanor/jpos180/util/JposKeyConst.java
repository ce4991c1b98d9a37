/*
 * Supplies string constants for device access: device category names, a lowercase port key, a
 * single-dot separator, and value names such as Service, PortType and Uses. All of these are plain
 * compile-time strings, so implementing classes can use them unqualified.
 */
package jp.co.calvanor.jpos180.util;

/**
 * Class for constants to access devices via Jpos
 *
 */
public interface JposKeyConst {

    // Define Device name strings.
    public static final String KEY_CASH = "CashDrawer";

    public static final String KEY_CHAN = "CashChanger";

    public static final String KEY_COIN = "CoinDispenser";

    public static final String KEY_TOT  = "HardTotals";

    public static final String KEY_LOCK = "Keylock";

    public static final String KEY_DISP = "LineDisplay";

    public static final String KEY_MICR = "MICR";

    public static final String KEY_MSR  = "MSR";

    public static final String KEY_KBD  = "POSKeyboard";

    public static final String KEY_PTR  = "POSPrinter";

    public static final String KEY_SCAL = "Scale";

    public static final String KEY_SCAN = "Scanner";

    public static final String KEY_SIG  = "SignatureCapture";

    public static final String KEY_TONE = "ToneIndicator";

    public static final String KEY_BB   = "BumpBar";

    public static final String KEY_FPTR = "FiscalPrinter";

    public static final String KEY_PPAD = "PINPad";

    public static final String KEY_ROD  = "RemoteOrderDisplay";

    public static final String KEY_CAT  = "CAT";

    /**
     * Unlike the device category names above, this key is all lowercase, so comparisons against it
     * are case-sensitive.
     */
    public static final String KEY_PORT = "port";

    public static final String KEY_SEPARATOR = ".";

    /**
     * The VAL_ fields omit static, but fields declared in an interface are implicitly public
     * static final, so they behave exactly like the KEY_ constants.
     */
    public final String VAL_SERVICE      = "Service";

    public final String VAL_LOGDEVNAME   = "LogicalDevice";

    public final String VAL_PHYDEVNAME   = "PhysicalDevice";

    public final String VAL_LOGPORTNAME  = "LogicalPortName";

    public final String VAL_PORTTYPE     = "PortType";

    public final String VAL_USES         = "Uses";

}
