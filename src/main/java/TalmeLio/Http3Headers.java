/*
 * Models an HTTP/3 HEADERS frame: the type is fixed at 0x1 and the encoded field section is the
 * raw payload.
 */
package TalmeLio;

class Http3Headers extends Http3Section {

    public Http3Headers() {
        type = 0x1L;
    }

    public byte[] getBytes() {
        return payload;
    }

    public void setBytes(byte bytes[]) {
        setPayload(bytes);
    }

    @Override
    public String toString() {
        return "[Http3.Headers] Length(" + payload.length + "), EncodedFieldSection(" + HpackUtils.toHex(payload) + ")";
    }
}
