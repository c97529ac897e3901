/*
 * Checked exception that HttpEngine throws for request failures other than timeouts and
 * non-redirect error statuses, carrying the cause's message and stack trace text.
 */
package com.pritatia.game.common.network;

public class NetworkErrorException extends Exception
{

    private static final long serialVersionUID = 7581606837939081331L;

    public NetworkErrorException(String detailMessage)
    {
        super(detailMessage);
    }

    public NetworkErrorException()
    {
        super("");
    }

    public NetworkErrorException(Throwable throwable)
    {
        super(throwable);
    }

    public NetworkErrorException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

}
