package elberex.whitedaymobile.sdk.apache.codec;

/**
 * Used to define a decoding behaviour.
 */
public enum CodecPolicy {

    /**
     * Decoding is strict: If a byte corresponds to "unused bits" in a decoding table, we consider that an error.
     * For example Base64 has 2 unused bits in the final character from a canonical encoding.
     * Non-zero values in these bits could be ignored (lenient) or considered an error (strict).
     */
    STRICT,

    /**
     * Decoding is lenient: we will ignore bit definitions in the final character that do not belong to the decoded character.
     * Examples of lenient is to ignore the 2 least significant bits of the last character in Base64.
     */
    LENIENT;

}
