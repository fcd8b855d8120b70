/*
 * Keeps the most recently built instance in a static field for get(), and shows a dialog whose
 * name and mail fields are filled from the private preferences file "prize". OK stores both values
 * only when neither is empty. Otherwise a toast asks for both, and the stored pair stays as it
 * was. Because the fields are filled from the stored values, the next dialog shows what the last
 * accepted OK saved.
 */
package com.veldevo.number_crossword;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * プレゼント応募の名前とメールアドレス. NankuroMain が一つだけ作る.
 */
public class PrizeManager {
	private static PrizeManager m_instance;
	private NankuroMain m_app;

	public PrizeManager(NankuroMain app){
		m_app = app;
		// Each construction replaces the static instance, and get() returns null until the first
		// NankuroMain has run onCreate.
		m_instance = this;
	}

	public static PrizeManager get(){
		return m_instance;
	}

	/**
	 * 名前とメールアドレスの入力ダイアログ. OK で両方が入っていれば保存し, 次に開いた時に表示する.
	 */
	public void executeInputNameAndMail(int type){
		final SharedPreferences pref = m_app.getSharedPreferences("prize", Context.MODE_PRIVATE);
		final EditText editName = new EditText(m_app);
		editName.setHint("名前");
		// Filled from the stored values, so a refused entry is not shown the next time; the last
		// accepted pair is shown instead.
		editName.setText(pref.getString("name", ""));
		final EditText editMail = new EditText(m_app);
		editMail.setHint("メールアドレス");
		editMail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		editMail.setText(pref.getString("mail", ""));
		LinearLayout layout = new LinearLayout(m_app);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(editName);
		layout.addView(editMail);

		new AlertDialog.Builder(m_app)
			.setTitle(R.string.mail_change)
			.setView(layout)
			.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					String strName = editName.getText().toString();
					String strMail = editMail.getText().toString();
					// The check compares against the empty string only, so text made only of
					// spaces counts as filled in.
					if(strName.equals("") || strMail.equals("")){
						Toast.makeText(m_app, "名前とメールアドレスを入力してください", Toast.LENGTH_SHORT).show();
						return;
					}
					// Both keys go into one edit and are applied together, so a name is never
					// stored without its mail; the preferences object in memory updates at once.
					pref.edit().putString("name", strName).putString("mail", strMail).apply();
				}
			})
			.setNegativeButton("キャンセル", null)
			.show();
	}
}
