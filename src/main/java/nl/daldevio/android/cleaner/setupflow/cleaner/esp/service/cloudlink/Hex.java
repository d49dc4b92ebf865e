package nl.daldevio.android.cleaner.setupflow.cleaner.esp.service.cloudlink;

/**
 * Hex is a utility for writing bytes as hex text (two upper-case digits a byte, no separators)
 * and reading them back.
 */
public class Hex
{
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes)
    {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0F];
            hex[i * 2 + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(hex);
    }

    public static byte[] hexStringToBytes(String hex)
    {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
