package com.pritatia.game.common.network;

/**
 * Thrown when the server answers with a status other than 200, 301 or 302; the error description
 * holds the body of that answer.
 */
public class ServerErrorException extends Exception
{

    private static final long serialVersionUID = 2870613540367381263L;

    /**
     * Kept apart from the constructor's message. It is null until setErrorDesc is called.
     */
    private String errorDesc;

    public ServerErrorException(String detailMessage)
    {
        super(detailMessage);
    }

    public void setErrorDesc(String errorDesc)
    {
        this.errorDesc = errorDesc;
    }

}
