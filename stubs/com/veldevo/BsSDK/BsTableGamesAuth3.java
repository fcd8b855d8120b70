package com.veldevo.BsSDK;

/**
 * Plain stand-in for the maker's sign-in service: nobody signs in here, so the user ID is null
 * unless a test sets it.
 */
public class BsTableGamesAuth3 {
	private static final BsTableGamesAuth3 m_instance = new BsTableGamesAuth3();
	public String m_strUserID = null;

	public static BsTableGamesAuth3 get(){
		return m_instance;
	}

	public String getUserID(){
		return m_strUserID;
	}
}
