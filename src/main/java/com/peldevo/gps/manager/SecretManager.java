/*
 * Controls a hidden mode that unlocks in two stages. A remote JSON config, fetched at
 * construction, decides whether the mode may appear and supplies the base of the password.
 * stepSecret then counts taps until the mode becomes visible, and showSecretActivity asks for a
 * numeric password before opening SecretActivity. The expected password is recomputed from the
 * config key and the current date on each check. One shared instance keeps the tap count, stage
 * and success flag until destroy drops it.
 */
package com.peldevo.gps.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevo.gps.R;
import com.peldevo.gps.SecretActivity;
import com.peldevo.gps.log.Logger;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;

public class SecretManager {

	private static String TAG = "SecretManager";
	private static String SECRET_URL = "https://raw.githubusercontent.com/sample-owner/Secret/master/secret.json";
	public static SecretManager _instance;
	private Context mContext;
	private Step mStep = Step.None;
	private AlertDialog mDialogPass;
	private EditText mEditPass;
	private Button mButtonPass;
	private final int MODE_STEP_COUNT = 10;
	private int mModeStep = 0;
	private boolean isSuccess;
	private Setting mSetting = new Setting();

	/**
	 * When the fetch delivers a jsoup Document, its text is parsed as JSON and copied into
	 * mSetting. If the text is not JSON, view keeps its default false and the mode cannot be
	 * revealed. A failing field is only logged, and any field after it is not read.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.obj instanceof Document) {
				try {
					String html = ((Document) msg.obj).tagName("pre").text();
					JSONObject obj = new JSONObject(html);
					mSetting.view = obj.getBoolean("view");
					mSetting.key = obj.getString("key");
				} catch (JSONException e) {
					Logger.e(TAG, e.getMessage());
				}
			}
			super.handleMessage(msg);
		}
	};

	public SecretManager(Context context) {
		mContext = context;
		initPasswordDialog();
		initLoadConfig();
	}

	/**
	 * Lazily creates the shared instance with the first context passed in; later contexts are
	 * ignored until destroy clears it.
	 */
	public static SecretManager getInstance(Context context) {
		if (_instance == null) {
			_instance = new SecretManager(context);
		}
		return _instance;
	}

	public void initLoadConfig() {

		try {
			new HttpManager(mHandler).execute(new URL(SECRET_URL));
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
		}

	}

	public void initPasswordDialog() {

		LinearLayout layout = new LinearLayout(mContext);
		layout.setPadding(10, 25, 10, 10);

		mEditPass = new EditText(mContext);
		mEditPass.setTextAppearance(mContext, android.R.style.TextAppearance_DeviceDefault_Large);
		mEditPass.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mEditPass.setSingleLine();
		mEditPass.setHint(R.string.secret_mode_password_hint);
		mEditPass.setInputType(InputType.TYPE_CLASS_NUMBER);
		mEditPass.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		mEditPass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Keeps the OK button disabled while the field is empty; mButtonPass stays null
				// until the dialog has been shown once.
				if (mButtonPass != null) {
					mButtonPass.setEnabled(s.length() > 0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mEditPass.setImeOptions(EditorInfo.IME_ACTION_DONE);

		mEditPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// The keyboard Done action or Enter submits from the field itself. An empty entry
				// shows an error and returns true so the dialog stays open; otherwise the dialog
				// is closed before the password is checked.
				if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

					String pass = mEditPass.getText().toString();

					if (TextUtils.isEmpty(pass)) {
						mEditPass.setError(mContext.getString(R.string.secret_mode_password_hint));
						return true;
					}

					mDialogPass.dismiss();

					checkingPassword(pass);
				}
				return false;
			}
		});

		layout.addView(mEditPass);

		AlertDialog.Builder alert_builder = new AlertDialog.Builder(mContext);
		alert_builder.setIcon(R.drawable.ic_secret_s);
		alert_builder.setTitle(R.string.secret_mode_password);
		alert_builder.setView(layout);
		alert_builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// No empty check is needed here because the text watcher disables this button
				// while the field is empty.
				String pass = mEditPass.getText().toString();
				checkingPassword(pass);
			}
		});
		alert_builder.setNegativeButton(R.string.close, null);
		mDialogPass = alert_builder.create();
		mDialogPass.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public boolean isSecret() {
		// True only after both stages: the tap sequence revealed the mode and a password was
		// accepted.
		return isSecretView() && isSuccess;
	}

	public boolean isSecretView() {
		return mStep == Step.View;
	}

	/**
	 * Counts calls only while the remote config allows the mode. The tenth call switches the stage
	 * to View and is the only call that returns true; every call after it returns false.
	 * clearSecret resets the count but not the stage.
	 */
	public boolean stepSecret() {
		if (mSetting.view) {
			if (mStep != Step.View) {
				mModeStep++;
			} else {
				return false;
			}
			if (mModeStep == MODE_STEP_COUNT) {
				mStep = Step.View;
				return true;
			}
		}
		return false;
	}

	private String getKey() {
		String result = "";

		try {
			Calendar today = Calendar.getInstance();
			// The password is the config key parsed as an int, plus twice the current date written
			// as a yyyyMMdd number. A key that is not an integer throws, is logged and leaves the
			// result empty, which checkingPassword reports as a configuration error.
			int date = Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(today.getTime()));
			result = "" + ((Integer.valueOf(mSetting.key) + (date * 2)));
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
		}

		return result;
	}

	public void showSecretActivity() {
		// After one accepted password, the activity opens directly without asking again.
		if (isSuccess) {
			mContext.startActivity(new Intent(mContext, SecretActivity.class));
		} else {
			showPasswordDialog();
		}
	}

	private void showPasswordDialog() {
		mDialogPass.show();
		mEditPass.setText("");
		mEditPass.setError(null);
		// The positive button is looked up after show() and cached, then disabled because the
		// field has just been cleared.
		if (mButtonPass == null) {
			mButtonPass = mDialogPass.getButton(DialogInterface.BUTTON_POSITIVE);
		}
		mButtonPass.setEnabled(false);
	}

	private void checkingPassword(String pass) {
		String key = getKey();
		if (TextUtils.isEmpty(key)) {
			showAlertDialog(R.string.secret_mode_config_error_title, R.string.secret_mode_config_error_message);
			return;
		}
		// Compares whole strings, so leading zeros or extra digits in the entry fail the match.
		if (!key.equals(pass)) {
			showAlertDialog(R.string.secret_mode_password_error_title, R.string.secret_mode_password_error_message);
		} else {
			isSuccess = true;
			mContext.startActivity(new Intent(mContext, SecretActivity.class));
		}
	}

	private void showAlertDialog(int title, int message) {
		AlertDialog.Builder alert_builder = new AlertDialog.Builder(mContext);
		alert_builder.setTitle(title);
		alert_builder.setMessage(message);
		alert_builder.setIcon(R.drawable.ic_secret_s);
		alert_builder.setPositiveButton(R.string.ok, null);
		alert_builder.show();
	}

	public void clearSecret() {
		mModeStep = 0;
	}

	public void destroy() {
		// Drops the shared reference so the next getInstance builds a new manager, fetches the
		// config again and starts with no taps and no accepted password.
		_instance = null;
	}

	/**
	 * Holds the defaults until the remote config arrives: the mode is hidden and the key is a
	 * fixed default.
	 */
	private class Setting {
		public boolean view;
		public String key = "00000000";
	}

	private enum Step {
		None, View
	}
}
