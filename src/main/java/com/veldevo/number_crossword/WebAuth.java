package com.veldevo.number_crossword;

/**
 * Stand-in for the membership service, which is not here: nobody becomes a paying member, so the
 * user stays a free member unless a test says otherwise.
 */
public class WebAuth {
	// GoogleCM 設定ダイアログのフラグ (save.dat に保存).
	public static boolean m_bGCMSettingDialog = false;
	static boolean m_bFreeMember = true;

	public static boolean isFreeMember(){
		return m_bFreeMember;
	}
}
