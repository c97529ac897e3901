package com.pritatia.game.common.util.base64;

/**
 * Thrown when there is a failure condition during the decoding process.
 * 
 */
public class DecoderException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * A checked exception that carries only a message.
     */
    public DecoderException(String message) {
        super(message);
    }

}
