/*
 * Plain holder for one HTTP request: address, optional POST body, text encoding name and extra
 * headers. Setters store the given references, the byte array included, without copying or
 * checking them.
 */
package com.pritatia.game.common.network;

import java.util.HashMap;

/**
 * 一次HTTP请求的内容：地址、POST数据、编码和附加的请求头
 */
public class LotteryHttpRequest
{
	private String url;
	/** POST数据，为null时发送GET请求 */
	private byte[] data;
	private String encode;
	/** 附加的请求头，为null时不附加 */
	private HashMap<String, String> appendHeader;

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public String getEncode()
	{
		return encode;
	}

	public void setEncode(String encode)
	{
		this.encode = encode;
	}

	public HashMap<String, String> getAppendHeader()
	{
		return appendHeader;
	}
}
