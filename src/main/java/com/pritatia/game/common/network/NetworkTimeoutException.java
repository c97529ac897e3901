/*
 * Checked exception that HttpEngine throws when connecting or reading times out; the
 * package-private no-argument constructor gives an empty message.
 */
package com.pritatia.game.common.network;

public class NetworkTimeoutException extends Exception
{

    private static final long serialVersionUID = -8400402866132227939L;

    public NetworkTimeoutException(String detailMessage)
    {
        super(detailMessage);
    }

    NetworkTimeoutException()
    {
        super("");
    }

    public NetworkTimeoutException(Throwable throwable)
    {
        super(throwable);
    }

    public NetworkTimeoutException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

}
