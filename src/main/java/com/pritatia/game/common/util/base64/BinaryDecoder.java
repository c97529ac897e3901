package com.pritatia.game.common.util.base64;

/**
 * Defines common decoding methods for byte[] decoders.
 * 
 */
public interface BinaryDecoder extends Decoder {

    /**
     * Decodes a byte[] array and returns the decoded byte[] array
     * 
     * @param source
     *            the byte[] array to decode
     * @return A byte[] array containing the decoded data
     * @throws DecoderException
     *             thrown if there is an error condition during the Decoding process.
     */
    byte[] decode(byte[] source) throws DecoderException;

}
