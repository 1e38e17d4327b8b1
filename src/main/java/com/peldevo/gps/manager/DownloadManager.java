/*
 * Downloads a package file named by a code into a folder on external storage while a progress
 * dialog is shown. It then opens the file with the package installer, or shows a failure toast.
 * download stores the code and context in fields that the URL and file helpers, the dialog and
 * DownloadTask all read during that download. DownloadTask streams the response to disk and
 * publishes percent progress, and its byte count picks install or failure. deleteDir clears out
 * downloaded files.
 */
package com.peldevo.gps.manager;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.peldevo.gps.R;
import com.peldevo.gps.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadManager {

    public static DownloadManager _instance = null;
    public static DownloadManager getInstance() {
        if (_instance == null) {
            _instance = new DownloadManager();
        }
        return _instance;
    }

    private final String TAG = "DownloadManager";

    /**
     * The external storage root plus a FlyGps folder; both file paths below append the code to it.
     */
    private final String LOCAL_PATH  = Environment.getExternalStorageDirectory() + "/FlyGps/";
    private final String REMOTE_URL = "https://files.example/downloads/";

    private ProgressDialog mProgress;
    private String mFileCode;
    private Context mContext;

    public DownloadManager() {
        // Makes sure the folder and any missing parents exist before a download writes into it.
        initDir();
    }

    // 다운로드 디렉토리 설정.
    private void initDir() {
        File mFile = new File(LOCAL_PATH);
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
    }

    // 다운로드 Progress Dialog.
    private void initDialog(Context context) {
        mProgress = new ProgressDialog(context);
        mProgress.setIcon(R.drawable.ic_download_s);
        mProgress.setTitle(R.string.download_title);
        // This reads mContext, so download must assign it before calling initDialog.
        mProgress.setMessage(mContext.getString(R.string.download_message));
        mProgress.setIndeterminate(false);
        mProgress.setMax(100);
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setCancelable(false);
    }

    // 다운로드할 원격 파일.
    private URL getRemoteFile() throws MalformedURLException {
        // For code "abc" this is the remote base followed by "abc.sbk?raw=true", while the local
        // copy is FlyGps/abc.sbk.
        return new URL(REMOTE_URL + mFileCode + ".sbk?raw=true");
    }

    // 다운로드 완료된 로컬 파일.
    private File getLocalFile() {
        return new File(LOCAL_PATH + mFileCode + ".sbk");
    }

    // 원격 파일을 다운로드 한다.
    public void download(Context context, String code) {
        mFileCode = code;
        mContext = context;

        initDialog(context);
        try {
            new DownloadTask().execute(getRemoteFile());
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    // 다운로드가 완료된 후 파일을 설치한다.
    private void installFile() {
        Intent mInstall = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type routes the local file to the package installer. If sending
        // the PendingIntent fails, the error is only logged.
        mInstall.setDataAndType(Uri.fromFile(getLocalFile()), "application/vnd.android.package-archive");
        PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, 0, mInstall, PendingIntent.FLAG_IMMUTABLE);

        try {
            mPendingIntent.send();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    private void failedFile() {
        // 다운로드를 실패하였다면 사용자에게 안내문을 출력한다.
        Toast.makeText(mContext, R.string.download_faileur, Toast.LENGTH_SHORT).show();
    }

    // 다운로드 받은 파일들을 제거한다.
    public void deleteDir() {
        deleteDir(LOCAL_PATH);
    }

    // 특정 디렉토리에 위치한 파일들을 삭제한다.
    private void deleteDir(String path) {
        // listFiles returns null for a missing folder or a non-directory, and then nothing is
        // done. Only files are deleted; subfolders are walked but left in place, empty.
        File[] mFiles = new File(path).listFiles();
        if (mFiles == null) {
            return;
        }
        for (File mItem : mFiles) {
            if (mItem.isDirectory()) {
                deleteDir(mItem.getAbsolutePath());
            } else {
                mItem.delete();
            }
        }
    }

    private class DownloadTask extends AsyncTask<URL, Integer, Integer> {

        @Override
        protected Integer doInBackground(URL... params) {
            HttpURLConnection mCon = null;
            FileOutputStream mOutput = null;
            InputStream mInput = null;
            try {

                int count, percent;

                mCon = (HttpURLConnection) params[0].openConnection();
                mCon.connect();

                mOutput = new FileOutputStream(getLocalFile());
                mInput = mCon.getInputStream();

                // -1 when the reply gives no length (chunked): no progress then.
                int mLength = mCon.getContentLength();
                // The response is read in 8 KB chunks, and each chunk is counted before it is
                // written.
                byte buffer[] = new byte[8192];
                int mTotal = 0;

                while ((count = mInput.read(buffer)) != -1) {
                    mTotal += count;
                    if (mLength > 0) {
                        // The 100L makes the product a long; in int arithmetic, a total above
                        // about 21 MB times 100 would overflow. Example: 4,096 of 16,384 bytes
                        // gives 25.
                        percent = (int) (mTotal * 100L / mLength);
                        publishProgress(percent);
                    }
                    mOutput.write(buffer, 0, count);
                }
                mOutput.close();
                // The byte count is the result. Any exception falls through to return 0, which
                // onPostExecute treats as a failure, just like an empty body.
                return mTotal;
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            } finally {
                try {
                    // This also runs on success; closing an already closed FileOutputStream has no
                    // effect.
                    if (mOutput != null) mOutput.close();
                    if (mInput != null) mInput.close();
                } catch (Exception e) {}
                if (mCon != null) mCon.disconnect();
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the dialog is showing before
            // the first progress update.
            mProgress.show();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgress.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            mProgress.dismiss();
            // Only a positive byte count installs the file; zero, from an error or an empty body,
            // shows the failure toast.
            if (result > 0) {
                installFile();
            } else {
                failedFile();
            }
            // The singleton outlives the activity: let go of it and its dialog.
            mProgress = null;
            mContext = null;
            super.onPostExecute(result);
        }

    }

}
