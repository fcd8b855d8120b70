/*
 * Robolectric tests drive NankuroMain through its real options menu and the option dialog. They
 * check that each control updates the shared settings array, the saved file, the music player, the
 * music volume stream, the vibrator and the prize preferences. Each test starts from a zeroed
 * settings array and a null user ID, because static state would otherwise carry over between
 * tests. The helpers open the dialog from the menu, click a control and then run the main-looper
 * work it queued, and read a slot back from disk.
 */
package com.veldevo.number_crossword;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.veldevo.BsSDK.BsTableGamesAuth3;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NankuroMainTest {
	private NankuroMain m_app;

	@Before
	public void setUp(){
		// 新しいプロセスと同じく, 静的な設定は空から.
		Arrays.fill(OptionSetting._v, 0);
		// The sign-in singleton outlives each test, so the user ID is cleared to make the dialog
		// show its placeholder label.
		BsTableGamesAuth3.get().m_strUserID = null;
		// Registers the bgm resource with the shadow media player as 1000 ms long with no
		// preparation delay, so MediaPlayer.create succeeds and seeking and playing can be
		// checked.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.veldevo.number_crossword/" + R.raw.bgm),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private NankuroMain launch(){
		// setup() runs the whole start-up sequence, so load, the first save and the music start
		// are done before the test goes on.
		m_app = Robolectric.buildActivity(NankuroMain.class).setup().get();
		return m_app;
	}

	// オプションメニューから開いたダイアログ
	private AlertDialog openOption(){
		Menu menu = shadowOf(m_app).getOptionsMenu();
		assertEquals(m_app.getString(R.string.menu_option), menu.getItem(0).getTitle().toString());
		m_app.onOptionsItemSelected(menu.getItem(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private void click(AlertDialog dialog, int id){
		dialog.findViewById(id).performClick();
		// Idling the main looper runs any work the click posted, so assertions see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean checked(AlertDialog dialog, int id){
		return ((ToggleButton)dialog.findViewById(id)).isChecked();
	}

	// 保存された値を読み直す.
	private int saved(int slot){
		// 99 is a marker: if load did not overwrite the slot, the assertion sees 99 instead of the
		// stored value.
		OptionSetting._v[slot] = 99;
		OptionSetting.load();
		return OptionSetting._v[slot];
	}

	@Test
	public void start(){
		launch();
		// Even from an all-zero array, launching writes save.dat, turns sound on and saves slot 26
		// as BG_ACTION_ID_RAND, so a first run stores its defaults.
		assertTrue(m_app.getFileStreamPath("save.dat").exists());
		assertEquals(1, OptionSetting._v[6]);
		assertEquals(OptionSetting.BG_ACTION_ID_RAND, saved(26));
		assertTrue(m_app.m_bgm.isPlaying());
	}

	@Test
	public void optionDialogShowsSavedValuesAndUserId(){
		launch();
		AlertDialog dialog = openOption();
		// A null user ID shows the row of dashes.
		assertEquals("----------------", ((TextView)dialog.findViewById(R.id.label_userid_core)).getText().toString());
		assertTrue(checked(dialog, R.id.soundflag_button));
		assertFalse(checked(dialog, R.id.vibration_button));
		// 反転したトグル: 黒マスと入力ガイドは 0 でチェック.
		assertTrue(checked(dialog, R.id.button_useBlackBlock));
		assertFalse(checked(dialog, R.id.button_autoScroll));
		assertTrue(checked(dialog, R.id.button_inputGuide));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The ID is changed only after the first dialog has closed, and the next dialog shows it,
		// so the label is filled each time the dialog opens.
		BsTableGamesAuth3.get().m_strUserID = "ABC123";
		assertEquals("ABC123", ((TextView)openOption().findViewById(R.id.label_userid_core)).getText().toString());
	}

	@Test
	public void volumeFollowsSeekBarAndKeysWithinRange(){
		launch();
		AudioManager audio = (AudioManager)m_app.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		AlertDialog dialog = openOption();
		SeekBar seekBar = (SeekBar)dialog.findViewById(R.id.volume_seek_bar);
		// The seek bar's range matches the music stream's maximum volume, so progress and volume
		// are the same number.
		assertEquals(max, seekBar.getMax());

		seekBar.setProgress(max - 1);
		assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// From max - 1, two volume-up presses end at max on both the stream and the bar, so the
		// second press is clamped.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(max, seekBar.getProgress());

		seekBar.setProgress(0);
		// At 0, volume-down leaves both values at 0, and the key does not close the dialog.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, seekBar.getProgress());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void soundToggleStopsAndRestartsBgm(){
		launch();
		AlertDialog dialog = openOption();
		click(dialog, R.id.soundflag_button);
		// Turning sound off pauses the music and writes slot 6 to the file at once, without
		// waiting for the dialog to close.
		assertEquals(0, OptionSetting._v[6]);
		assertFalse(m_app.m_bgm.isPlaying());
		assertEquals(0, saved(6));

		// Seeking to 500 of the 1000 ms shows that turning sound back on restarts the music from 0
		// instead of resuming.
		m_app.m_bgm.seekTo(500);
		click(dialog, R.id.soundflag_button);
		assertEquals(1, OptionSetting._v[6]);
		assertTrue(m_app.m_bgm.isPlaying());
		assertEquals(0, m_app.m_bgm.getCurrentPosition());
		assertEquals(1, saved(6));
	}

	@Test
	public void vibrationToggleVibratesExceptInSilentMode(){
		launch();
		AudioManager audio = (AudioManager)m_app.getSystemService(Context.AUDIO_SERVICE);
		Vibrator vibrator = (Vibrator)m_app.getSystemService(Context.VIBRATOR_SERVICE);
		AlertDialog dialog = openOption();
		click(dialog, R.id.vibration_button);
		// Turning vibration on saves slot 5 as 1 and gives a 300 ms vibration as feedback.
		assertEquals(1, saved(5));
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());

		click(dialog, R.id.vibration_button);
		assertEquals(0, saved(5));
		// Cancelling clears the shadow vibrator's state, so the silent-mode check below starts
		// with nothing vibrating.
		vibrator.cancel();
		// In silent ringer mode the setting still changes to 1, but no vibration is started.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		click(dialog, R.id.vibration_button);
		assertEquals(1, OptionSetting._v[5]);
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void nankuroTogglesSetInvertedSlots(){
		launch();
		AlertDialog dialog = openOption();
		// With all three slots at 0, black block and input guide start checked and auto scroll
		// starts unchecked; one click of each stores 1 in slots 63, 64 and 65, and a second click
		// stores 0 again.
		click(dialog, R.id.button_useBlackBlock);
		click(dialog, R.id.button_autoScroll);
		click(dialog, R.id.button_inputGuide);
		assertEquals(1, saved(63));
		assertEquals(1, saved(64));
		assertEquals(1, saved(65));
		click(dialog, R.id.button_useBlackBlock);
		click(dialog, R.id.button_autoScroll);
		assertEquals(0, saved(63));
		assertEquals(0, saved(64));
	}

	@Test
	public void howtoClosesOptionAndShowsHowto(){
		launch();
		AlertDialog option = openOption();
		click(option, R.id.howto_button);
		// The option dialog closes before the how-to dialog opens, so the newest dialog is the
		// how-to one.
		assertFalse(option.isShowing());
		AlertDialog howto = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(howto.isShowing());
		assertEquals(m_app.getString(R.string.howto_text), shadowOf(howto).getMessage().toString());
	}

	private EditText prizeField(AlertDialog dialog, int index){
		// The prize dialog's view is the vertical layout, with the name at child 0 and the mail at
		// child 1, in the order they were added.
		return (EditText)((LinearLayout)shadowOf(dialog).getView()).getChildAt(index);
	}

	// 名前とメールアドレスを入れて OK を押し, 次に開いたダイアログを返す.
	private AlertDialog enterPrize(String name, String mail){
		click(openOption(), R.id.mailchange_button);
		AlertDialog prize = ShadowAlertDialog.getLatestAlertDialog();
		prizeField(prize, 0).setText(name);
		prizeField(prize, 1).setText(mail);
		prize.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Opens the dialog again through the singleton, so its filled-in fields show what OK
		// stored.
		PrizeManager.get().executeInputNameAndMail(1);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void mailChangeKeepsNameAndMailAndRefusesEmpty(){
		launch();
		AlertDialog option = openOption();
		click(option, R.id.mailchange_button);
		assertFalse(option.isShowing());
		// The mail-change button closes the option dialog, sets the prize flag and opens the prize
		// dialog, which is dismissed here.
		assertTrue(m_app.m_bPrizeProcess);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		AlertDialog next = enterPrize("山田", "yamada@example.com");
		assertEquals("山田", prizeField(next, 0).getText().toString());
		assertEquals("yamada@example.com", prizeField(next, 1).getText().toString());
		next.dismiss();

		// 空の名前やメールアドレスは保存しない.
		next = enterPrize("", "other@example.com");
		// An empty name is refused with the toast, and the next dialog still shows the mail saved
		// earlier.
		assertEquals("名前とメールアドレスを入力してください", ShadowToast.getTextOfLatestToast());
		assertEquals("yamada@example.com", prizeField(next, 1).getText().toString());
		next.dismiss();
		// An empty mail is refused too: the name stays as before instead of the new one.
		assertEquals("山田", prizeField(enterPrize("鈴木", ""), 0).getText().toString());
	}

	@Test
	public void takeoverClosesOptionAndSetsFlag(){
		launch();
		AlertDialog option = openOption();
		click(option, R.id.takeover_button);
		assertFalse(option.isShowing());
		assertTrue(m_app.m_bTakeoverProcess);
	}

	@Test
	public void okAndBackCloseAndSave(){
		launch();
		AlertDialog dialog = openOption();
		// Slot 62 is set directly, which shows that closing saves whatever the array holds at that
		// moment.
		OptionSetting._v[62] = 3;
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(3, saved(62));

		dialog = openOption();
		OptionSetting._v[62] = 2;
		// The back key closes the dialog and saves in the same way as OK.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(2, saved(62));

		// ダイアログの外側をタッチしても保存され, また開ける.
		dialog = openOption();
		OptionSetting._v[62] = 1;
		// A touch at (-500, -500) lies outside the dialog window; closing this way also saves.
		dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -500, -500, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, saved(62));
		// The next opening builds a new dialog instance instead of showing the closed one again.
		assertNotSame(dialog, openOption());
	}

	@Test
	public void resetRestoresDefaultsAcrossRestart(){
		launch();
		AlertDialog dialog = openOption();
		click(dialog, R.id.soundflag_button);
		click(dialog, R.id.button_useBlackBlock);
		click(dialog, R.id.button_autoScroll);
		click(dialog, R.id.button_inputGuide);
		// The negative button resets the settings: it closes the dialog, clears the handler's
		// dialog reference and sets the toggles to their defaults, which the closed dialog's
		// buttons still show.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(m_app.m_option.getOptionDialog());
		assertTrue(checked(dialog, R.id.soundflag_button));
		assertTrue(checked(dialog, R.id.vibration_button));
		assertTrue(checked(dialog, R.id.button_useBlackBlock));
		assertFalse(checked(dialog, R.id.button_autoScroll));
		assertTrue(checked(dialog, R.id.button_inputGuide));

		// Filling every slot with 7 before relaunching means the values checked below must come
		// from the file, which shows the reset defaults were saved.
		Arrays.fill(OptionSetting._v, 7);
		launch();
		assertEquals(1, OptionSetting._v[6]);
		assertEquals(1, OptionSetting._v[5]);
		assertEquals(0, OptionSetting._v[63]);
		assertEquals(0, OptionSetting._v[64]);
		assertEquals(0, OptionSetting._v[65]);
	}
}
