/*
 * Robolectric tests of the settings file round trip. Every slot that save() writes, plus WebAuth's
 * GCM dialog flag, must come back after a fresh launch. A stored 0 in slot 53 loads as -1. A file
 * that is too short, or whose first int is 2 instead of 1, makes load fall back to defaults and
 * write the file again.
 */
package com.veldevo.number_crossword;

import static org.junit.Assert.*;

import com.veldevo.BsSDK.BsFile;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionSettingTest {
	// save() が書くスロット
	private static final int[] SAVED = {6, 7, 5, 4, 9, 24, 25, 26, 31, 27, 47, 48, 51, 52, 53, 54, 55,
			58, 59, 60, 61, 62, 63, 64, 65};
	private NankuroMain m_app;

	@Before
	public void setUp(){
		Arrays.fill(OptionSetting._v, 0);
		// Launching runs load before each test, so save.dat already exists and OptionSetting holds
		// this activity.
		m_app = Robolectric.buildActivity(NankuroMain.class).setup().get();
	}

	@Test
	public void everySavedSlotSurvivesRestart(){
		for(int i = 0; i < SAVED.length; i++){
			// Each slot gets its own value, 100 + i, so a value read into the wrong slot fails
			// with that slot's index in the message.
			OptionSetting._v[SAVED[i]] = 100 + i;
		}
		// The flag is saved with the array and cleared before relaunch, so only the file can set
		// it back to true.
		WebAuth.m_bGCMSettingDialog = true;
		OptionSetting.save();
		Arrays.fill(OptionSetting._v, 0);
		WebAuth.m_bGCMSettingDialog = false;

		m_app = Robolectric.buildActivity(NankuroMain.class).setup().get();
		for(int i = 0; i < SAVED.length; i++){
			assertEquals("_v[" + SAVED[i] + "]", 100 + i, OptionSetting._v[SAVED[i]]);
		}
		assertTrue(WebAuth.m_bGCMSettingDialog);
	}

	@Test
	public void zeroInSlot53ReadsBackAsMinusOne(){
		// A stored 0 in slot 53 reads back as -1, so 0 does not survive a round trip in that slot.
		OptionSetting._v[53] = 0;
		OptionSetting.save();
		OptionSetting.load();
		assertEquals(-1, OptionSetting._v[53]);
	}

	// 短いファイルと違うコードは, どちらも初期値になり書き直される.
	@Test
	public void shortOrWrongCodeSaveDatGivesDefaults(){
		byte[] buf = new byte[1024];
		// Only 100 bytes are written, so reading 1024 fails; the defaults load and the file is
		// written again at its full 1024 bytes.
		BsFile.intToByte(buf, 0, 1);
		BsFile.write(m_app, "save.dat", buf, 100);
		OptionSetting._v[6] = 0;
		OptionSetting.load();
		assertEquals(1, OptionSetting._v[6]);
		assertEquals(1024, m_app.getFileStreamPath("save.dat").length());

		// A full-length file whose first int is 2 also gives defaults, and the rewritten file
		// reads fully, returning 0, with 1 as its first int.
		BsFile.intToByte(buf, 0, 2);
		BsFile.write(m_app, "save.dat", buf, buf.length);
		OptionSetting._v[6] = 0;
		OptionSetting.load();
		assertEquals(1, OptionSetting._v[6]);
		assertEquals(0, BsFile.read(m_app, "save.dat", buf, buf.length));
		assertEquals(1, BsFile.byteToInt(buf, 0));
	}
}
