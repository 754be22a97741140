/*
 * Adds a Volley string request to the shared RequestQueueManager queue, either on a background
 * thread through execute or directly by calling addRequest.
 */
package com.fenvidex.learn.cryptic.crosswords.promo;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.toolbox.StringRequest;

public class AddRequestTask  extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] objects) {
        return addRequest(objects);
    }

    /**
     * Expects a Context at index 0 and a StringRequest at index 1; other types throw
     * ClassCastException.
     */
    protected RequestQueueManager addRequest(Object... objects) {
        RequestQueueManager requestQueueManager = RequestQueueManager.getInstance((Context) objects[0]);
        requestQueueManager.addToRequestQueue((StringRequest) objects[1]);
        return requestQueueManager;
    }

}
