/*
 * Encoder specialised to byte arrays, failing with EncoderException.
 */
package elberex.whitedaymobile.sdk.apache.codec;

public interface BinaryEncoder extends Encoder {
    byte[] encode(byte[] source) throws EncoderException;
}
