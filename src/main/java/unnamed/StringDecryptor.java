package unnamed;

public class StringDecryptor {
    /**
     * Decrypts a string using a simple stream cipher
     *
     * @param str a string
     * @return the decrypted string
     */
    public static String decrypt(String str) {
        char[] chars = new char[str.length()];
        int j;
        int i;

        char key = 'U'; // 0x55
        // Walks from the last character back to the first, since each key is derived from the one
        // before.
        for(i = chars.length - 1; i >= 0; i = j) {
            chars[i] = (char) (str.charAt(i) ^ key);
            // Masking keeps every later key within 0 to 63.
            key = (char)((char)(i ^ key) & 0x3f);
            j = i - 1;

            if(j < 0) {
                break;
            }

            chars[j] = (char)(str.charAt(j) ^ key);
            key = (char)((char)(j ^ key) & 0x3f);
            j--;
        }

        return new String(chars);
    }
}
