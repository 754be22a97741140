/*
 * Keeps one process-wide Volley request queue, built lazily with a small disk cache in the app
 * cache directory and a HurlStack network. getInstance creates the singleton on first use and
 * keeps that first context in a static field; contexts passed later are ignored. Requests enter
 * through addToRequestQueue, which logs a stack trace for a request with a null URL before
 * queueing it.
 */
package com.fenvidex.learn.cryptic.crosswords.promo;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

public class RequestQueueManager {
    private RequestQueue requestQueue;
    private static RequestQueueManager instance;
    private static Context appContext;

    private RequestQueueManager(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();

    }
    /**
     * Synchronized on the class, so two first callers cannot both create an instance.
     */
    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue has a disk cache capped at 1000 bytes under the app cache directory.
            DiskBasedCache jsonCache = new DiskBasedCache(appContext.getApplicationContext().getCacheDir(), 1000);
            BasicNetwork network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(jsonCache, network);
            // start launches the queue's dispatcher threads; without it, added requests would
            // never be sent.
            requestQueue.start();
        }
        return requestQueue;
    }
    public <T> void addToRequestQueue(Request<T> req) {
        // Print a stack trace for requests whose URL is null.
        if(req.getUrl() == null)
        {
            try
            {
                throw new RuntimeException("FOOO");
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }

        }
        // A request with a null URL is still added after its stack trace is printed.
        getRequestQueue().add(req);
    }
}
