/**
 * Character tables for the ten number keys, each listing that key's characters in a fixed order.
 * Keys 2 to 9 hold letters followed by the key's digit; key 1 holds '1', '.' and '-'.
 */
public interface KeyChars {
    static final char[] KEYS_0 = new char[]{'0'};
    static final char[] KEYS_1 = new char[]{'1', '.', '-'};
    static final char[] KEYS_2 = new char[]{'A', 'B', 'C', '2'};
    static final char[] KEYS_3 = new char[]{'D', 'E', 'F', '3'};
    static final char[] KEYS_4 = new char[]{'G', 'H', 'I', '4'};
    static final char[] KEYS_5 = new char[]{'J', 'K', 'L', '5'};
    static final char[] KEYS_6 = new char[]{'M', 'N', 'O', '6'};
    static final char[] KEYS_7 = new char[]{'P', 'Q', 'R', 'S', '7'};
    static final char[] KEYS_8 = new char[]{'T', 'U', 'V', '8'};
    static final char[] KEYS_9 = new char[]{'W', 'X', 'Y', 'Z', '9'};
}
