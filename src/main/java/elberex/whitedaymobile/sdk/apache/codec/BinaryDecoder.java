/*
 * Decoder specialised to byte arrays, failing with DecoderException.
 */
package elberex.whitedaymobile.sdk.apache.codec;

public interface BinaryDecoder extends Decoder {
    byte[] decode(byte[] source) throws DecoderException;
}
