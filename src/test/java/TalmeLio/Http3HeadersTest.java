/*
 * Checks that an Http3Headers frame has type 1 and prints its field-section length and its bytes
 * as lowercase hex.
 */
package TalmeLio;

import static org.junit.Assert.*;

import org.junit.Test;

public class Http3HeadersTest {
    @Test
    public void headersFrameHoldsAndPrintsItsFieldSection() {
        Http3Headers frame = new Http3Headers();
        assertEquals(1L, frame.type);
        assertEquals("[Http3.Headers] Length(0), EncodedFieldSection()", frame.toString());
        frame.setBytes(new byte[] {0x00, 0x1f, (byte) 0xab});
        assertEquals("[Http3.Headers] Length(3), EncodedFieldSection(001fab)", frame.toString());
        // getBytes gives the frame's own array
        frame.getBytes()[0] = 0x7f;
        // The write through getBytes shows up in toString, so getBytes does not return a copy.
        assertEquals("[Http3.Headers] Length(3), EncodedFieldSection(7f1fab)", frame.toString());
    }
}
