package TalmeLio;

/**
 * HTTP/3 HEADERS frame whose payload holds the encoded field section as raw bytes.
 */
class Http3Headers extends Http3Section {

    public Http3Headers() {
        // The HEADERS frame type code.
        type = 0x1L;
    }

    public byte[] getBytes() {
        // Returns the payload array itself, so changes by the caller show up in the frame.
        return payload;
    }

    public void setBytes(byte bytes[]) {
        setPayload(bytes);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append((new StringBuilder()).append("[Http3.Headers] Length(").append(payload.length).append("), EncodedFieldSection(").append(HpackUtils.toHex(payload)).append(")").toString());
        return sb.toString();
    }
}
