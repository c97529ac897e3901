package com.pritatia.game.common.util.base64;

/**
 * Thrown when there is a failure condition during the encoding process.
 * 
 */
public class EncoderException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * A checked exception that carries only a message.
     */
    public EncoderException(String message) {
        super(message);
    }

}
