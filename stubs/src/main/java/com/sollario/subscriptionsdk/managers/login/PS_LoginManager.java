/*
 * Stand-in for the maker's billing and sign-in SDK (subscription SDK): the sign-in service. It
 * replaces the real SDK's account check, which can't be had here. It knows no account, so every
 * login is refused, unless a test adds the account itself with addAccount.
 */
package com.sollario.subscriptionsdk.managers.login;

import java.util.HashMap;

/** Signs a subscriber in with the details held by the publisher */
public class PS_LoginManager
{
	/** The message a refused login answers with. */
	public static final String REFUSED_MESSAGE = "The account details were not recognised.";

	private HashMap<String, String> accounts = new HashMap<String, String>();

	/**
	 * The listener interface for receiving a login's answer.
	 */
	public interface LoginListener
	{
		void success();

		void failure(String message);
	}

	/**
	 * Answers success only for an account a test added, else failure with REFUSED_MESSAGE.
	 */
	public void login(String username, String password, LoginListener listener)
	{
		if(accounts.containsKey(username) && accounts.get(username).equals(password))
		{
			listener.success();
		}
		else
		{
			listener.failure(REFUSED_MESSAGE);
		}
	}

	/** For tests only: an account that login then accepts. */
	public void addAccount(String username, String password)
	{
		accounts.put(username, password);
	}
}
