/*
 * Describes one network access point: its name, its type and an optional proxy Server. Fields
 * start null and the accessors neither check nor copy.
 */
package com.pritatia.game.common.types;

/**
 * 接入点
 */
public class APN {

	private String name;

	private String apnType;

	/** 代理服务器 */
	private Server proxyServer;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getApnType() {
		return apnType;
	}

	public void setApnType(String apnType) {
		this.apnType = apnType;
	}

	public Server getProxyServer() {
		return proxyServer;
	}

	public void setProxyServer(Server proxyServer) {
		this.proxyServer = proxyServer;
	}
}
