package elberex.whitedaymobile.sdk.apache.codec;

/**
 * Thrown by Decoder and BinaryDecoder when their input cannot be decoded.
 */
public class DecoderException extends Exception
{
}
