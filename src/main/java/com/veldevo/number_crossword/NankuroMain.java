/*
 * Main activity that, on creation, builds the option handler and the prize manager, loads settings
 * into the shared static array OptionSetting._v, and starts looping background music when slot 6
 * is 1. The options menu opens the option dialog, whose controls call back here to restart or
 * pause the music, show the how-to dialog, raise the prize and takeover flags, and save settings.
 */
package com.veldevo.number_crossword;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * ナンクロのメイン画面. 設定の読み込み, BGM, オプションメニューを持つ.
 */
public class NankuroMain extends Activity {
	private static final int MENU_OPTION = 1;

	OptionSetting m_option;
	MediaPlayer m_bgm;
	// プレゼント, テイクオーバーの画面フラグ
	boolean m_bPrizeProcess = false;
	boolean m_bTakeoverProcess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_option = new OptionSetting(this);
		// The constructor stores itself as the static instance that PrizeManager.get() returns, so
		// the object stays reachable without being kept here.
		new PrizeManager(this);
		// Runs after OptionSetting has been built with this activity; on a first launch save.dat
		// is written and slot 6 holds 1, so music starts.
		OptionSetting.load();
		if(OptionSetting._v[6] == 1){
			restartBgm();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_OPTION, Menu.NONE, R.string.menu_option);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == MENU_OPTION){
			m_option.showOptionDialog(OptionSetting.DIALOG_TITLE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// BGM を最初から鳴らす.
	public void restartBgm(){
		if(m_bgm == null){
			// MediaPlayer.create returns null when the resource cannot be prepared; m_bgm then
			// stays null, and the next call tries again.
			m_bgm = MediaPlayer.create(this, R.raw.bgm);
			if(m_bgm == null){
				return;
			}
			m_bgm.setLooping(true);
		}
		// Rewinding before start makes a paused player begin from the top instead of resuming
		// where it was paused.
		m_bgm.seekTo(0);
		m_bgm.start();
	}

	public void stopAllSound(){
		// Only pauses and keeps the player, so restartBgm can reuse it without creating it again.
		if(m_bgm != null && m_bgm.isPlaying()){
			m_bgm.pause();
		}
	}

	// 遊び方ダイアログを表示.
	public void showHowtoDialog(){
		new AlertDialog.Builder(this)
			.setTitle(R.string.howto)
			.setMessage(R.string.howto_text)
			.setPositiveButton("OK", null)
			.show();
	}

	public void setPrizeProcess(){
		m_bPrizeProcess = true;
	}

	public void setTakeoverProcess(){
		m_bTakeoverProcess = true;
	}

	// オプションダイアログが閉じた: 設定を保存する.
	public void setOptionData(){
		OptionSetting.save();
	}
}
