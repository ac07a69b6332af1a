package elberex.whitedaymobile.sdk.apache.codec;

/**
 * Thrown by Encoder and BinaryEncoder when their input cannot be encoded.
 */
public class EncoderException extends Exception
{
}
