/*
 * Single callback that receives the GameResponse when a fetch completes.
 */
package com.pritatia.game.common.interfaces;

import com.pritatia.game.common.responses.GameResponse;

/**
 * UI模块实现此接口，当获取完数据回调此接口，操作UI
 */

public interface FetchDataDoneListener {

	public void OnFetchDataCompleted(GameResponse response);
}
