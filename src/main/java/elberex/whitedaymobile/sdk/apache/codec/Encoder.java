/*
 * Turns one object into its encoded form, or throws EncoderException.
 */
package elberex.whitedaymobile.sdk.apache.codec;

public interface Encoder {
    Object encode(Object source) throws EncoderException;
}
