/*
 * Builds and drives the options dialog and keeps game settings in a shared static int array that
 * is written to and read from a fixed 1024-byte save file. The constructor captures the main
 * activity as context, builds a first dialog and fetches the vibrator. showOptionDialog rebuilds
 * the dialog each time it is shown, so the widgets start from the current values. Widget listeners
 * change slots of _v through setter methods and mostly call save at once. The OK, reset, cancel
 * and Back paths each dismiss the dialog and then call the main activity's setOptionData. Because
 * the context, audio manager and widgets are static, the static save, load and vibrateStart
 * methods rely on a constructor having run first.
 */
package com.veldevo.number_crossword;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.veldevo.BsSDK.BsFile;
import com.veldevo.BsSDK.BsTableGamesAuth3;

import java.util.Random;

public class OptionSetting {
	/**
	 * Context and main activity are static and set by each constructor call; static save, load and
	 * the vibrate helpers read them, so those need an instance to have been built first.
	 */
	private static Context m_Context;
	private static NankuroMain m_app;
	
	public final static int DIALOG_TITLE		= 0; 
	public final static int DIALOG_GAME			= 1;
	
	private static int optionType;
	/**
	 * Instance guard against showing the dialog twice; closeOptionDialog and
	 * optionDialogApplyEvent clear it.
	 */
	private boolean showingOptionDialog = false;
	/**
	 * Static, so all instances share one dialog; it is null after dismissal.
	 */
	private static AlertDialog m_optionDialog;
	private static AudioManager m_Audio;
	/**
	 * Cached music-stream volume, kept within 0..m_nAudioVolumeMax and re-read from the system
	 * after each change.
	 */
	private static int m_nAudioVolume;
	private static int m_nAudioVolumeMax;
	private static SeekBar m_volumeSeekBar;
	private static ToggleButton m_soundflagToggle;
	private static ToggleButton m_vibToggle;
	private static ToggleButton m_netToggle;
	private static ToggleButton m_gcmSettingToggle;
	private static Button m_btnHowto;		
	private static Button m_btnMailChange;	
	private static Button m_btnTakeOver;		
	
	private static ImageView m_ivSkinThumb;
	private static ImageView m_ivPenThumb;
	private static ImageView m_ivBgThumb;
	private static ToggleButton m_tglGuidBar;
	private static ToggleButton m_tglBgMove;
	private static RadioGroup m_rbgBgAction;
	
	// ナンクロ
	private static ToggleButton m_tglUseBlackBlock;
	private static ToggleButton m_tglAutoScroll;
	private static ToggleButton m_tglInputGuide;
	
	private static Vibrator m_vibrator;
	
	/**
	 * Shared settings store indexed by fixed slots; save and load move a subset of slots to and
	 * from the file, and slots not listed there, such as _v[30], live only in memory.
	 */
	public static int _v[] = new int[100];
	
	public static String m_strSUID = "";
	/**
	 * Padded with zeros or cut to 128 bytes in the save file.
	 */
	private static String m_strGpTranID = ""; // GooglePlayID

	public static final int PLAY_CONTROL_TYPE_B			= 0;	/* タップ入力タイプ B */
	public static final int PLAY_CONTROL_TYPE_A			= 2;	/* 文字選択タイプ	  */
	public static final int PLAY_CONTROL_TYPE_C			= 3;	/* タップ入力タイプ C */
	public static final int PLAY_CONTROL_MAX			= 4;
	
	public static final int CURSOR_SPEED_LEVEL_MAX		= 10;
	public static final int CURSOR_SPEED_LEVEL_MAX_HALF	= 5;
	public static final int CURSOR_CONTROL_TYPE_A		= 0;	/* 十字キー */
	public static final int CURSOR_CONTROL_TYPE_B		= 1;	/* タップ */
	public static final int CURSOR_CONTROL_MAX			= 2;
	
	public static final int SKIN_TYPE_OFF				= 0;	/*< 直接入力タイプ OFF  */
	public static final int SKIN_TYPE_FLAT				= 1;	/*< 直接入力タイプ FLAT */
	public static final int SKIN_TYPE_BOX				= 2;	/*< 直接入力タイプ BOX  */
	
	public static final int BG_ACTION_ID_1				= 0;
	public static final int BG_ACTION_ID_2				= 1;
	public static final int BG_ACTION_ID_3				= 2;
	public static final int BG_ACTION_ID_4				= 3;
	public static final int BG_ACTION_ID_RAND			= 4; /*< ランダム *>*/
	public static final int BG_ACTION_ID_MAX			= 5;
	
	/**
	 * Building the dialog here also fetches the AudioManager into m_Audio, which vibrateStart and
	 * the volume methods use.
	 */
	public OptionSetting(NankuroMain app) {
		m_app = app;
		m_Context = app;
		optionType = DIALOG_TITLE;
		m_optionDialog = createOptionDialog();
		m_vibrator = (Vibrator)app.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * Does nothing while a dialog is already open; the dialog is rebuilt rather than reused so the
	 * toggles and seek bar start from the current _v values and system volume.
	 */
	public void showOptionDialog(int ot){
		if(!showingOptionDialog){
			showingOptionDialog = true;
			m_optionDialog = null;
			optionType = ot;
			m_optionDialog = createOptionDialog();
			if(m_optionDialog != null){
				m_optionDialog.show();
			}
		}
	}
	
	/**
	 * Inflates the option layout, wires each widget to its _v slot and returns an unshown dialog;
	 * widgets are kept in static fields so resetOptionSettings and audioVolumeChange can update
	 * them later.
	 */
	private AlertDialog createOptionDialog(){
		// Audio settings
		m_Audio = (AudioManager)m_Context.getSystemService(Context.AUDIO_SERVICE);
		// Reads the system music stream so the seek bar opens at the real volume, e.g. 7 of a
		// maximum 15.
		m_nAudioVolume = m_Audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		m_nAudioVolumeMax = m_Audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		// create view
		LayoutInflater factory = LayoutInflater.from(m_app);
		View entryView = factory.inflate(R.layout.option_au, null);
		
		// ユーザーID表示
		String strUserID = BsTableGamesAuth3.get().getUserID();
		TextView textView = (TextView)entryView.findViewById(R.id.label_userid_core);
        // Shows a dash placeholder when the auth layer has no ID yet.
        if(strUserID == null || strUserID.equals("")){
        	textView.setText("----------------");
        }else{
        	textView.setText(strUserID);
        }
		
		m_volumeSeekBar = (SeekBar)entryView.findViewById(R.id.volume_seek_bar);
		// Seek bar range is 0 to the maximum stream volume, so progress maps one to one onto
		// volume steps.
		m_volumeSeekBar.setMax(m_nAudioVolumeMax);
		m_volumeSeekBar.setProgress(m_nAudioVolume);
		m_volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Applies each change straight to the music stream; this also runs when
				// audioVolumeChange sets the progress from code.
				m_nAudioVolume = progress;
				m_Audio = (AudioManager)m_Context.getSystemService(Context.AUDIO_SERVICE);
				m_Audio.setStreamVolume(AudioManager.STREAM_MUSIC , m_nAudioVolume , AudioManager.FLAG_PLAY_SOUND);				
			}

			public void onStartTrackingTouch(SeekBar seekBar) { }
			public void onStopTrackingTouch(SeekBar seekBar) { }
		});

		m_soundflagToggle = (ToggleButton)entryView.findViewById(R.id.soundflag_button);
		// Slot 6 holds 1 for sound on; any other value shows the toggle off.
		m_soundflagToggle.setChecked((_v[6] == 1)? true : false);
		m_soundflagToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(m_soundflagToggle.isChecked()){
					setSoundFlag(true);
				} else {
					setSoundFlag(false);
				}
				save();
			}
		});
		
		m_vibToggle = (ToggleButton)entryView.findViewById(R.id.vibration_button);
		m_vibToggle.setChecked(getVibFlag());
		m_vibToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(m_vibToggle.isChecked()){
					// The flag is set before vibrateStart because vibrateStart checks getVibFlag,
					// so the 300 ms buzz confirms the new setting.
					setVibFlag(true);
					vibrateStart(300);
				} else {
					setVibFlag(false);
				}
				save();
			}
		});
		// Wires the black-block, auto-scroll and input-guide toggles from the same inflated view.
		setupNankuroOption(entryView);
		
		
		// smartpass 版では遊び方を表示しない
		if ("googlePlay".equals("smartpass")) {
			entryView.findViewById(R.id.TableLayout_howto).setVisibility (View.GONE);
			
		} else {
			// These three buttons close the dialog without optionDialogApplyEvent, handing control
			// to another screen instead of reporting the options as applied.
			m_btnHowto = (Button)entryView.findViewById(R.id.howto_button);	
			m_btnHowto.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// オプションダイアログを閉じる.
	    			closeOptionDialog();
	    			// 遊び方ダイアログを表示.
	    			m_app.showHowtoDialog();
	            }
	        });
		}
	
		m_btnMailChange = (Button)entryView.findViewById(R.id.mailchange_button);	
		m_btnMailChange.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v)
	            {
	            	// オプションダイアログを閉じる.
	    			closeOptionDialog();
	    			//	「プレゼント」のダイアログを表示.
	    			PrizeManager.get().executeInputNameAndMail(1);
	    			// プレゼント関係の画面フラグをオンにする.
	    			m_app.setPrizeProcess();
	            }
	        });
		
		m_btnTakeOver = (Button)entryView.findViewById(R.id.takeover_button);
		m_btnTakeOver.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v)
	            {
	            	// オプションダイアログを閉じる
	    			closeOptionDialog();
	            	// テイクオーバーの画面フラグをオンにする.
	            	m_app.setTakeoverProcess();
	            }
	        });

		/* create dialog */
		return new AlertDialog.Builder(m_app)
		.setTitle(m_Context.getString(R.string.menu_option))
			.setView(entryView)
			.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				// Closes first so showingOptionDialog is false before the main activity reacts.
				public void onClick(DialogInterface dialog, int whichButton) {
					// オプションダイアログを閉じる.
					closeOptionDialog();
					// NankuroMain側に閉じた事を知らせる.
					optionDialogApplyEvent();
				}
			})
			.setNegativeButton("初期設定", new DialogInterface.OnClickListener(){
				// Resetting after dismissal still reaches the toggles because they stay referenced
				// by the static fields.
				public void onClick(DialogInterface dialog, int whichButton) {
					// オプションダイアログを閉じる.
					closeOptionDialog();
					// NankuroOption設定初期化
					resetOptionSettings();
					// NankuroMain側に閉じた事を知らせる.
					optionDialogApplyEvent();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener(){
				// ダイアログの外側をタッチして閉じた時も, Backキーと同じく閉じた事を知らせる.
				public void onCancel(DialogInterface dialog){
					closeOptionDialog();
					optionDialogApplyEvent();
				}
			})
			.setOnKeyListener(new DialogInterface.OnKeyListener(){
				// Only key-down events act; returning true for every key marks all of them handled
				// by the dialog.
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						switch(keyCode){
						case KeyEvent.KEYCODE_VOLUME_UP:
						case KeyEvent.KEYCODE_VOLUME_DOWN:
							// Volume keys go through audioVolumeChange so the seek bar moves with
							// the stream.
							audioVolumeChange(keyCode);
							break;
						case KeyEvent.KEYCODE_BACK:
							// オプションダイアログを閉じる.
							closeOptionDialog();
							// NankuroMain側に閉じた事を知らせる.
							optionDialogApplyEvent();
							break;
						}
					}
					return true;
				}
			})
			.create();
	}
	
	/*
	 * オプションダイアログを閉じる.
	 */
	private void closeOptionDialog(){
		// A second call only clears the flag, since the dialog is already null.
		if(m_optionDialog != null){
			m_optionDialog.dismiss();
			m_optionDialog = null;
		}
		showingOptionDialog = false;
	}
	
	/*
	 * NankuroMain側にダイアログが閉じた事を知らせる.
	 */
	private void optionDialogApplyEvent(){
		// Lets the main activity pick up the changed settings after each applying exit path.
		showingOptionDialog = false;
		m_app.setOptionData();
	}
	
	/**
	 * Returns the current dialog, or null once it has been dismissed.
	 */
	public AlertDialog getOptionDialog(){
		if(m_optionDialog == null){
			return null;
		}else{
			return m_optionDialog;
		}
	}
	
	/**
	 * Replaces any open dialog with a fresh one and shows it, without checking or setting
	 * showingOptionDialog.
	 */
	public void remakeOptionDialog(){
		if(m_optionDialog != null){
			m_optionDialog.dismiss();
			m_optionDialog = null;
		}
		m_optionDialog = createOptionDialog();
		if(m_optionDialog != null){
			m_optionDialog.show();
		}
	}

	/*
	 * AudioManager を取得する
	 * return ： AudioManager
	 */
	public AudioManager getAudioManager(){
		// Null until createOptionDialog has run.
		if(m_Audio == null){
			return null;
		}else{
			return m_Audio;
		}
	}

	/*
	 * 音量ＵＰ＆ＤＯＷＮする
	 */
	public void audioVolumeChange(int keyCode){
		// Steps the cached volume by one and clamps it: at maximum 15 an UP gives 16, clamped back
		// to 15; DOWN at 0 stays 0. Other key codes keep the value but still reapply it.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			m_nAudioVolume++;
			if(m_nAudioVolume > m_nAudioVolumeMax){
				m_nAudioVolume = m_nAudioVolumeMax;
			}
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			m_nAudioVolume--;
			if(m_nAudioVolume < 0){
				m_nAudioVolume = 0;
			}
		}
		m_Audio.setStreamVolume(AudioManager.STREAM_MUSIC , m_nAudioVolume , AudioManager.FLAG_PLAY_SOUND);
		// Re-reads the volume the system actually applied so the cache and seek bar match it.
		m_Audio = (AudioManager)m_Context.getSystemService(Context.AUDIO_SERVICE);
		m_nAudioVolume = m_Audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		m_volumeSeekBar.setProgress(m_nAudioVolume);
	}
	
	/**
	 * true sets the music volume to a third of the maximum by integer division, e.g. 15 gives 5,
	 * and turns sound on; false only turns the sound flag off and leaves the volume as it is.
	 */
	public void setAudioVolume(boolean flg){
		if(flg){
			m_nAudioVolume = m_nAudioVolumeMax/3;
		}
		if (flg) {
			m_Audio.setStreamVolume(AudioManager.STREAM_MUSIC, m_nAudioVolume,
					AudioManager.FLAG_PLAY_SOUND);
			m_Audio = (AudioManager) m_Context
					.getSystemService(Context.AUDIO_SERVICE);
			m_nAudioVolume = m_Audio
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Needs the seek bar from an earlier createOptionDialog.
			m_volumeSeekBar.setProgress(m_nAudioVolume);

		}
		if(flg){
			// サウンドフラグ ON
			setSoundFlag(true);
		}else{
			// サウンドフラグ OFF
			setSoundFlag(false);
		}
	}
	
	// ネット接続確認フラグのON/OFF設定
	public void setEnableNetConf(boolean isEnable){
		// Unlike setNetConfFlag alone, this writes the file at once.
		setNetConfFlag(isEnable);
		save();
	}
    
	/**
	 * Black block and input guide store 0 when checked, while auto scroll stores 1 when checked,
	 * so the checked state maps to different slot values per toggle.
	 */
	public void setupNankuroOption(View view){
		
		m_tglUseBlackBlock = (ToggleButton)view.findViewById(R.id.button_useBlackBlock);
		m_tglUseBlackBlock.setChecked((getUseBlackBlock() == 0)? true : false);
		m_tglUseBlackBlock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(m_tglUseBlackBlock.isChecked()){
					setUseBlackBlock(0);
				} else {
					setUseBlackBlock(1);
				}
				save();
			}
		});
		m_tglAutoScroll = (ToggleButton)view.findViewById(R.id.button_autoScroll);
		m_tglAutoScroll.setChecked((getAutoScroll() == 1)? true : false);
		m_tglAutoScroll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(m_tglAutoScroll.isChecked()){
					setAutoScroll(1);
				} else {
					setAutoScroll(0);

				}
				save();
			}
		});
		m_tglInputGuide = (ToggleButton)view.findViewById(R.id.button_inputGuide);
		m_tglInputGuide.setChecked((getInputGuide() == 0)? true : false);
		m_tglInputGuide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(m_tglInputGuide.isChecked()){
					setInputGuide(0);
				} else {
					setInputGuide(1);

				}
				save();
			}
		});

	}
	
	/**
	 * Restores defaults and syncs the toggles, which must exist from an earlier
	 * createOptionDialog. Only setSoundFlag saves, and it runs first, so the later vibration and
	 * game values reach the file on the next save call.
	 */
	public void resetOptionSettings(){
		// Sound flg
		setSoundFlag(true);
		m_soundflagToggle.setChecked(true);
		// Vibration flg
		setVibFlag(true);
		m_vibToggle.setChecked(getVibFlag());
		// NankuroOption 
		setUseBlackBlock(0);
		m_tglUseBlackBlock.setChecked((getUseBlackBlock() == 0)? true : false);
		
		setAutoScroll(0);
		// Auto scroll 0 leaves its toggle unchecked, while black block and input guide at 0 show
		// checked.
		m_tglAutoScroll.setChecked((getAutoScroll() == 1)? true : false);
		
		setInputGuide(0);
		m_tglInputGuide.setChecked((getInputGuide() == 0)? true : false);
	}
	
	/**
	 * Sets default slot values before a first save; slots not assigned here, such as vibration
	 * _v[5], keep what the array already holds.
	 */
	public static void initNankuroSaveData(){
		_v[6] = 1;	// SoundFlag
		
		_v[25] = 0;
		_v[26] = BG_ACTION_ID_RAND;	// bgAction
		_v[31] = 1; // bgMove
		_v[27] = 5;
		_v[47] = 0;
		_v[51] = 0;
		_v[52] = 0;
		// -1 is also what load substitutes for a stored 0 in this slot.
		_v[53] = -1;
		_v[54] = 0;
		_v[55] = 0;
		
		_v[62] = 0;
		_v[63] = 0;
		_v[64] = 0;
		_v[65] = 0;
		
	}
	

	
	/**
	 * The file layout is fixed and load() must read the same fields in the same order. Offsets:
	 * code 0, six ints 4..27, ID 28..155, eleven ints 156..199, three ints 200..211, free-member
	 * byte 212, reserved 213..340, six ints 341..364. The rest of the 1024 bytes stays zero.
	 */
	public static void save(){
		System.out.println("saving-----------");
		byte [] buf = new byte[1024];
		int i;
		int idx = 0;
		// Constant code 1 at offset 0 is what load checks before reading the rest.
		BsFile.intToByte(buf, idx, 1); idx+=4;		//SaveData code for CheckData
		BsFile.intToByte(buf, idx, _v[ 6]); idx+=4;		/* サウンドフラグ*/
		BsFile.intToByte(buf, idx, _v[ 7]); idx+=4;
		BsFile.intToByte(buf, idx, _v[ 5]); idx+=4;		/* バイブレーション フラグ */
		BsFile.intToByte(buf, idx, _v[ 4]); idx+=4;		/* ネット接続確認フラグ */
		BsFile.intToByte(buf, idx, _v[ 9]); idx+=4;
		BsFile.intToByte(buf, idx, _v[24]); idx+=4;
		
		// Bytes come from the platform default charset; only the first 128 are kept and the rest
		// of the field is zero-filled.
		byte [] bGpTranID = m_strGpTranID.getBytes();
		int len = bGpTranID.length;
		for(i = 0; i < 128; i++){
			if(i < len){
				buf[idx + i] = bGpTranID[i]; // GooglePlayID
			}else{
				buf[idx + i] = 0;
			}
		}
		idx+=128;

		BsFile.intToByte(buf, idx, _v[25]); idx+=4;
		
		BsFile.intToByte(buf, idx, _v[26]); idx+=4;	// bgAction
		BsFile.intToByte(buf, idx, _v[31]); idx+=4;	// bgMove
		
		BsFile.intToByte(buf, idx, _v[ 27]); idx+=4;	
		BsFile.intToByte(buf, idx, _v[47]); idx+=4;
		BsFile.intToByte(buf, idx, _v[48]); idx+=4;
		
		BsFile.intToByte(buf, idx, _v[51]); idx+=4; 
		BsFile.intToByte(buf,  idx, _v[52]); idx+=4; 
		BsFile.intToByte(buf,  idx, _v[53]); idx+=4; 
		BsFile.intToByte(buf,  idx, _v[54]); idx+=4; 
		BsFile.intToByte(buf,  idx, _v[55]); idx+=4;
		
		BsFile.intToByte(buf, idx, _v[58]); idx+=4; 
		BsFile.intToByte(buf, idx, _v[59]); idx+=4; 
		BsFile.intToByte(buf, idx, _v[60]); idx+=4; 
		
		// FreeMemberかのフラグ.
		if(WebAuth.isFreeMember()){
			buf[idx] = 1;
		}else{
			buf[idx] = 0;
		}
		idx++;

		// 128 byte の空き領域
		for(i = 0; i < 128; i++){
			buf[idx + i] = 0;
		}
		idx+=128;
		BsFile.intToByte(buf, idx, _v[61]); idx+=4;
		// The GCM dialog flag is stored as 1 or 0 and load turns it back into a boolean.
		BsFile.intToByte(buf, idx, WebAuth.m_bGCMSettingDialog? 1: 0 ); idx+=4;	// GoogleCM flag
		BsFile.intToByte(buf, idx, _v[62]); idx+=4;
		BsFile.intToByte(buf, idx, _v[63]); idx+=4;
		BsFile.intToByte(buf, idx, _v[64]); idx+=4;
		BsFile.intToByte(buf, idx, _v[65]); idx+=4;
		
		
		
		// The whole 1024-byte buffer is written, including the zeros past offset 365.
		BsFile.write(m_Context, "save.dat", buf, buf.length);
	}
	
	/**
	 * Reads save.dat into a zeroed buffer. Result 0 with code 1 reads fields in save's order;
	 * result -1 deletes the file first; any other result or code falls to defaults. Both default
	 * paths write a fresh file.
	 */
	public static void load(){
		
		byte [] buf = new byte[1024];
		int ret = BsFile.read(m_Context, "save.dat", buf, buf.length);
		int nSaveCode;
		int i;
		
		//SaveDataCodeを取得
		nSaveCode = BsFile.byteToInt(buf, 0);
		if(ret == 0 && nSaveCode == 1) {
			int idx = 4;
			_v[ 6] = BsFile.byteToInt(buf, idx); idx+=4;	/* サウンドフラグ*/
			_v[ 7] = BsFile.byteToInt(buf, idx); idx+=4;
			_v[ 5] = BsFile.byteToInt(buf, idx); idx+=4;	/* バイブレーション  */
			_v[ 4] = BsFile.byteToInt(buf, idx); idx+=4;	/* ネット接続確認フラグ */
			_v[ 9] = BsFile.byteToInt(buf, idx); idx+=4;
			_v[24] = BsFile.byteToInt(buf, idx); idx+=4;
			
			m_strGpTranID = "";
			for(i = 0; i < 128; i++){
				// Each byte becomes one char; trim then strips the zero padding, as it removes
				// chars at or below U+0020 from both ends.
				m_strGpTranID += (char)buf[idx + i];
			}
			m_strGpTranID = m_strGpTranID.trim();
			idx+=128;
			
			_v[25] = BsFile.byteToInt(buf, idx); idx+=4;
			
			_v[26] = BsFile.byteToInt(buf, idx); idx+=4;	// bgAction
			_v[31] = BsFile.byteToInt(buf, idx); idx+=4;	// bgMove
			
			_v[27] = BsFile.byteToInt(buf, idx); idx+=4;	
			_v[47] = BsFile.byteToInt(buf, idx); idx+=4;
			_v[48] = BsFile.byteToInt(buf, idx); idx+=4;

			_v[51] = BsFile.byteToInt(buf, idx); idx+=4;	
			_v[52] =  BsFile.byteToInt(buf, idx); idx+=4;	
			_v[53] =  BsFile.byteToInt(buf, idx); idx+=4;	
			_v[54] =  BsFile.byteToInt(buf, idx); idx+=4;	
			_v[55] =  BsFile.byteToInt(buf, idx); idx+=4;
			// A stored 0 becomes -1, the default initNankuroSaveData gives this slot.
			if (_v[53] == 0) {
				_v[53] = -1;
			}
			
			_v[58] =  BsFile.byteToInt(buf, idx); idx+=4;	
			_v[59] =  BsFile.byteToInt(buf, idx); idx+=4;	
			_v[60] =  BsFile.byteToInt(buf, idx); idx+=4;	
			// FreeMemberだったかのフラグ (読み飛ばす).
			idx++;

			// 128 byte の空き領域
			idx+= 128;
			_v[61] =  BsFile.byteToInt(buf, idx); idx+=4;

			// Kept in a local and applied to WebAuth after the remaining ints are read.
			int nNotice = BsFile.byteToInt(buf, idx); idx+=4;	// GCM flag
			
			_v[62] =  BsFile.byteToInt(buf, idx); idx+=4;	
			_v[63] =  BsFile.byteToInt(buf, idx); idx+=4;	
			_v[64] =  BsFile.byteToInt(buf, idx); idx+=4;	
			_v[65] =  BsFile.byteToInt(buf, idx); idx+=4;	
			WebAuth.m_bGCMSettingDialog = (nNotice == 1)? true : false;
			
		} else if(ret == -1){
			BsFile.deleteFile(m_Context, "save.dat");
			initNankuroSaveData();
			save();
		} else {
			initNankuroSaveData();
			save();
		}
		
	}

	// Sound Flg
	public void setSoundFlag(boolean flg){
		// Starts or stops audio through the main activity, 1 restarting the BGM and 0 stopping all
		// sound, then saves at once.
		_v[6] = (flg)? 1 : 0;
		if(_v[6] == 1){
			m_app.restartBgm();
		}else{
			m_app.stopAllSound();
		}
		save();
	}

	// Vibration Flg
	public static void setVibFlag(boolean flg){
		// Memory only; callers call save to persist it.
		_v[5] = (flg)? 1 : 0;
	}
	public static boolean getVibFlag(){
		return (_v[5] == 1)? true : false;
	}
	
	// NetConf Flg
	public void setNetConfFlag(boolean flg){
		_v[4] = (flg)? 1 : 0;
	}
	public boolean getNetConfFlag(){
		return (_v[4] == 1)? true : false;
	}

	// ナンクロのオプション
	public void setGuidBar(int flg){
		// These game setters change memory only; the toggle listeners call save afterwards.
		_v[62] = flg;
	}

	public int getGuidBar() {
		return _v[62];
	}
	
	public void setUseBlackBlock(int flg){
		_v[63] = flg;
	}

	public int getUseBlackBlock() {
		return _v[63];
	}
	
	public void setAutoScroll(int flg){
		_v[64] = flg;
	}

	public int getAutoScroll() {
		return _v[64];
	}
	
	public void setInputGuide(int flg){
		_v[65] = flg;
	}

	public int getInputGuide() {
		return _v[65];
	}

	// 背景動き アクション
	public void setBgMove(int type) {
		_v[31] = type;

	}
	public int getBgMove() {
		return _v[31];
	}

	/**
	 * Slot 26 keeps the chosen option, possibly RAND, while slot 30 holds the action actually
	 * used: RAND picks 0..3, one of BG_ACTION_ID_1..4, otherwise the choice is copied.
	 */
	public void setBgAction(int type) {
		_v[26] = type;
		if(_v[26] == BG_ACTION_ID_RAND){
			_v[30] = get_rand(4);
		}else{
			_v[30] = _v[26];	
		}
	}

	public int getBgAction() {
		return _v[26];
	}
    
    
	/**
	 * The unsigned shift clears the sign bit so the value is non-negative and the remainder lies
	 * in 0..max-1; max 4 gives 0 to 3. Each call builds a new Random seeded from the clock.
	 */
	int get_rand( int max ) {
        Random r = new Random(System.currentTimeMillis());
        int val = r.nextInt() >>> 1;
        val = val % max;
        return val;
	}
	
	/**
	 * Vibrates for vvTime milliseconds only when a vibrator exists, the ringer is not silent and
	 * the vibration flag is on; API 26 and later use a one-shot VibrationEffect. m_Audio must
	 * already be set by createOptionDialog.
	 */
	public static void vibrateStart(int vvTime){
		if(m_vibrator != null){
			if(m_Audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT){
				if(getVibFlag()){
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						VibrationEffect effect = VibrationEffect.createOneShot(vvTime, 10);
						m_vibrator.vibrate(effect);	
					}else{
						m_vibrator.vibrate( vvTime);
					}
				}
			}
		}
	}
	/**
	 * Cancels any running vibration; does nothing without a vibrator.
	 */
	public static void vibrateStop(){
		if(m_vibrator != null){
			m_vibrator.cancel();
		}
	}
	
	
}
