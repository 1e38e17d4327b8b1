/*
 * Fetches one URL as a Jsoup document on a background thread, retrying after errors. It posts the
 * document, or null after the last failed attempt, to a Handler as a Message's obj. Like any
 * AsyncTask, each instance can be executed only once.
 */
package com.peldevo.gps.manager;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.peldevo.gps.log.Logger;

import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HttpManager extends AsyncTask<URL, Integer, Document> {

    private final String TAG = "HttpManager";
    private Handler handler;

    public HttpManager(Handler handler) {
        this.handler = handler;
    }

    private final int RECONNECT_COUNT = 5;
    private final int RECONNECT_SLEEP = 1000;

    @Override
    protected Document doInBackground(URL... params) {
        Document mReturnValue = null;
        int mLoop = 0;

        while (true) {
            try {
                // Without ignoreContentType, Jsoup rejects content types it doesn't parse, and
                // that error goes through the retry path.
                mReturnValue = Jsoup.connect(params[0].toString()).get();
                break;
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Logger.e(TAG, e.getMessage());
                }

                try {
                    Thread.sleep(RECONNECT_SLEEP);
                } catch (InterruptedException e2) {

                }
            }

            // mLoop runs 0 to 5, so there are at most six attempts, one second apart.
            if (mLoop++ >= RECONNECT_COUNT) {
                break;
            }
        }

        return mReturnValue;
    }

    @Override
    protected void onPostExecute(Document result) {
        // With no handler the fetched document is simply dropped.
        if (handler != null) {
            Message mMessage = new Message();
            mMessage.obj = result;
            handler.sendMessage(mMessage);
        }
    }

}
