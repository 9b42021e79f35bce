package TalmeLio;

/**
 * Base of an HTTP/3 frame: its type code and its payload bytes.
 */
abstract class Http3Section {
    /**
     * A long, as HTTP/3 frame types are variable-length integers up to 2^62 - 1.
     */
    protected long type;
    // A new frame has an empty payload, so its length and hex can be printed before any bytes are set.
    protected byte[] payload = new byte[0];

    public void setPayload(byte[] payload) {
        // Kept as given, not copied: Http3Headers.getBytes hands this same array back.
        this.payload = payload;
    }
}
