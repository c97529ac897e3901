package com.pritatia.game.common.types;

/**
 * 服务器地址和端口
 */
public class Server {

	private String address;

	private int port;

	/**
	 * The port is stored as given, with no range check.
	 */
	public Server(String address, int port) {
		this.address = address;
		this.port = port;
	}

	/**
	 * The port is given as text, e.g. as read from the APN table; text that is not a number throws
	 * NumberFormatException.
	 */
	public Server(String address, String port) {
		// A null port also throws NumberFormatException.
		this(address, Integer.parseInt(port));
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}
}
