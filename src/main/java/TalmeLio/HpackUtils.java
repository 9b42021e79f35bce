package TalmeLio;

import java.util.HexFormat;

class HpackUtils {
    /** Lower-case hex, two digits a byte. */
    static String toHex(byte[] bytes) {
        // An empty array gives an empty string; a null array throws.
        return HexFormat.of().formatHex(bytes);
    }
}
