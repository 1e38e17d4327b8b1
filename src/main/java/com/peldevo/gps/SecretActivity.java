/*
 * Runs the secret-mode screen: if SecretManager reports secret mode as off, a non-cancelable
 * notice offers only Close, which finishes the activity. Otherwise the button opens a numeric-code
 * dialog, and the entered code goes to DownloadManager.download. The code dialog is built once in
 * onCreate and reused, and showCodeDialog resets it each time it opens. The OK button stays
 * disabled until enough digits are typed. onDestroy asks DownloadManager to delete its directory.
 */
package com.peldevo.gps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.peldevo.gps.manager.DownloadManager;
import com.peldevo.gps.manager.SecretManager;

public class SecretActivity extends AppCompatActivity {
    private Button mButton;
    private EditText mEditCode;
    private Button mButtonCode;
    private AlertDialog mDialogCode;
    private SecretManager mSecret;
    private DownloadManager mDownload;

    /**
     * Serves as the minimum code length that enables submission, while the input filter caps entry
     * at twice this, 12 characters.
     */
    private final int MAX_CODE_LENGTH = 6;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_secret);
        mSecret = SecretManager.getInstance(this);
        mDownload = DownloadManager.getInstance();
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.secret_mode);

        mButton = findViewById(R.id.secret_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCodeDialog();
            }
        });

        // Built once here so that every showCodeDialog call reuses the same dialog and EditText
        // instead of creating new ones.
        onInitCodeDialog();
    }

    private void onInitCodeDialog() {
        LinearLayout layout = new LinearLayout(this);
        // Padding values are raw pixels, not dp, so the spacing varies with screen density.
        layout.setPadding(10, 25, 10, 10);

        mEditCode = new EditText(this);
        //noinspection deprecation
        mEditCode.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Large);
        mEditCode.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mEditCode.setSingleLine();
        mEditCode.setHint(R.string.secret_mode_code_hint);
        mEditCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        // With the length filter, typing stops at 12 characters, so accepted codes are 6 to 12
        // digits long.
        mEditCode.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(MAX_CODE_LENGTH * 2)
        });
        mEditCode.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is fetched only after the first show, and the setText("") in
                // showCodeDialog fires this listener before that, so the null check avoids a crash
                // on first open.
                if (mButtonCode != null) {
                    mButtonCode.setEnabled(s.length() >= MAX_CODE_LENGTH);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        mEditCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard Done action and a hardware Enter. A code shorter than
                // MAX_CODE_LENGTH shows an error, and returning true keeps the dialog open.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String code = mEditCode.getText().toString();
                    if (code.length() < MAX_CODE_LENGTH) {
                        mEditCode.setError(getString(R.string.secret_mode_code_hint));
                        return true;
                    } else {
                        // Like the OK button, this path accepts only 6 or more digits.
                        mDialogCode.dismiss();
                        mDownload.download(SecretActivity.this, code);
                    }
                }
                // Returning false for other actions, and after a successful submit, leaves the
                // event to the default handling.
                return false;
            }
        });
        layout.addView(mEditCode);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_cloud_upload_s);
        builder.setTitle(R.string.secret_mode_code);
        builder.setView(layout);
        // No length check is needed here because the button is enabled only at 6 or more
        // characters, and AlertDialog dismisses itself after a positive click.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String code = mEditCode.getText().toString();
                mDownload.download(SecretActivity.this, code);
            }
        });
        builder.setNegativeButton(R.string.close, null);
        mDialogCode = builder.create();
        Window window = mDialogCode.getWindow();
        // Resize mode shrinks the dialog window when the soft keyboard appears, so the input stays
        // visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void showCodeDialog() {
        // Shown first, because AlertDialog creates its buttons only when the dialog is shown, and
        // getButton returns null before that.
        mDialogCode.show();
        // Clearing the text also triggers onTextChanged, which disables the OK button once it has
        // been fetched.
        mEditCode.setText("");
        mEditCode.setError(null);
        if (mButtonCode == null) {
            mButtonCode = mDialogCode.getButton(AlertDialog.BUTTON_POSITIVE);
        }
        // Disabled explicitly, since on the first open the text watcher ran before mButtonCode was
        // assigned.
        mButtonCode.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the notice also appears when returning to the screen after
        // the mode state changes.
        if (!mSecret.isSecret()) {
            showAlertDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.secret_mode);
        builder.setMessage(R.string.secret_mode_not_activated);
        builder.setIcon(R.drawable.ic_secret_s);
        // Non-cancelable, so Back or an outside tap cannot dismiss it, and leaving is only
        // possible through Close.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy, each time the activity is destroyed, including on
        // configuration changes.
        mDownload.deleteDir();
        super.onDestroy();
    }
}
