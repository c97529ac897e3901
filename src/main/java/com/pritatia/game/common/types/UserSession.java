/*
 * Holds the user id, token, account and login state of one session; getId returns the token and
 * getUser the account.
 */
package com.pritatia.game.common.types;

/**
 * 用户会话信息
 */
public class UserSession {

	private String userId;

	private String userToken;

	private String account;

	/** 登录状态，1为已登录 */
	private int state;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * A new session reads 0, not logged in, until setState is called.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * 会话ID，即用户token
	 */
	public String getId() {
		return userToken;
	}

	/**
	 * 用户名，即账号
	 */
	public String getUser() {
		return account;
	}
}
