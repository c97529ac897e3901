/*
 * Callback contract for receiving the result of a lottery request.
 */
package com.pritatia.game.common.requests;

import com.pritatia.game.common.responses.LotteryResponse;

public interface LotteryRequestObserver
{
    public void onLotteryRequestCompleted(LotteryResponse response);
}
