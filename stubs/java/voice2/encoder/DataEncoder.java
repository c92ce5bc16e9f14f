// Stand-in for the outside sound-wave encoder voice2.encoder.DataEncoder. Own format: codes 0..18
// (19 tones): START(16); SSID length, SSID UTF-8 bytes; password length, password UTF-8 bytes; checksum
// (sum of those length and data bytes mod 256); END(17). Each byte is two codes, high nibble first
// (0..15). A nibble equal to the code just sent is sent as REPEAT(18) so tones always change.
package voice2.encoder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class DataEncoder {
    public static final int START = 16, END = 17, REPEAT = 18;

    public static byte[] encodeSSIDWiFi(String ssid, String pwd) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (String s : new String[] {ssid, pwd}) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            int n = Math.min(b.length, 255);
            data.write(n);
            data.write(b, 0, n);
        }
        int sum = 0;
        for (byte b : data.toByteArray()) sum += b & 0xFF;
        data.write(sum);

        ByteArrayOutputStream codes = new ByteArrayOutputStream();
        codes.write(START);
        int last = START;
        for (byte b : data.toByteArray()) {
            for (int nib : new int[] {(b >> 4) & 15, b & 15}) {
                last = nib == last ? REPEAT : nib;
                codes.write(last);
            }
        }
        codes.write(END);
        return codes.toByteArray();
    }
}
