/*
 * Turns one object into its decoded form, or throws DecoderException.
 */
package elberex.whitedaymobile.sdk.apache.codec;

public interface Decoder {
    Object decode(Object source) throws DecoderException;
}
