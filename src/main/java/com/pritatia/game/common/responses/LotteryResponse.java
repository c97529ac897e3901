/*
 * Outcome of one request: result code, description and any exception raised while making it.
 * Fields are protected so subclasses can set them directly.
 */
package com.pritatia.game.common.responses;

/**
 * 请求的返回结果
 */
public class LotteryResponse
{
	/** 结果码 */
	protected int result;
	/** 结果描述 */
	protected String resultDesc;
	/** 请求过程中发生的异常 */
	protected Exception exception;

	public int getResult()
	{
		return result;
	}

	public void setResult(int result)
	{
		this.result = result;
	}

	public String getResultDesc()
	{
		return resultDesc;
	}

	public void setResultDesc(String resultDesc)
	{
		this.resultDesc = resultDesc;
	}

	public void setException(Exception exception)
	{
		this.exception = exception;
	}
}
