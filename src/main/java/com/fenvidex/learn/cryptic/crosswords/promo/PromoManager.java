/*
 * Fetches a promotional message from the updates server, stores it in default shared preferences,
 * downloads its image into a private cache file, and shows it in a More dialog. checkForUpdates is
 * throttled by a stored expiry time and writes the version, text, target link, image name and the
 * more_menu and more_new flags. showMoreDialog later reads those preferences and the cached file
 * and clears more_new. The download task and the dialog find the image file only through
 * imageDirName and promoFileName, so both depend on those two names.
 */
package com.fenvidex.learn.cryptic.crosswords.promo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.FacebookSdk;
import com.fenvidex.learn.cryptic.crosswords.CrosswordConfig;
import com.fenvidex.learn.cryptic.crosswords.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage promo image downloads
 */

public class PromoManager
{
    public static boolean promoShown = false;

    private static final String TAG = "a";

    private static final Bitmap.CompressFormat imageFormat = android.graphics.Bitmap.CompressFormat.PNG;
    private static String imageDirName = "imageDir";
    /**
     * Serves both as the default stored image value and as the name of the bundled drawable that
     * the dialog sizes against.
     */
    private static String promoImageName = "promo"; // cached.
    private static String promoFileName = "promo_dl.png"; // cached.


    public PromoManager() {

    }

    public void checkForUpdates(final Context context)
    {
        // Download the message from the server.

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // expiry is a wall-clock time in milliseconds; its default of 0 makes the first call
        // always fetch.
        Long expiry = prefs.getLong("expiry", 0);
        long now = System.currentTimeMillis();

        if(now < expiry) {
            return;
        }


        final int currentVersion = prefs.getInt("version", 0);

        String appPackageName = "";
        // The package name comes from the app context registered with FacebookSdk. If lookup fails
        // it stays empty and the URL becomes updatesServer + "_" + countryCode + ".json".
        try {
            appPackageName = FacebookSdk.getApplicationContext().getPackageManager()
                    .getPackageInfo(FacebookSdk.getApplicationContext().getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String promoPackageName = appPackageName;

        String url = CrosswordConfig.updatesServer + appPackageName + "_" + CrosswordConfig.countryCode + ".json";

// Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject json=new JSONObject(response);


                            // version, refetchDelay, title, desc and target are required. If any
                            // is missing, the outer catch skips every write, expiry stays as it
                            // was, and the next call fetches again.
                            int newVersion = json.getInt("version");
                            Long refetchDelay = json.getLong("refetchDelay");
                            String title = json.getString("title");
                            String desc = json.getString("desc");
                            String target = json.getString("target");
                            String image = promoImageName; // default.
                            // image is optional. When present it names both the PNG to download
                            // and the stored image value; when absent, the default name is stored
                            // and nothing is downloaded.
                            try {
                                image = json.getString("image");
                                // The download starts before the version check, so it repeats on
                                // every successful fetch, even when the version is unchanged.
                                loadImage(context, promoPackageName, image);
                            } catch (JSONException e) {
                                // Ignore.
                            }


                            // Prefs are written only when the version changes. With an unchanged
                            // version only the expiry moves on, so the next check waits as long.
                            if(newVersion != currentVersion)
                            {
                                SharedPreferences.Editor edit = prefs.edit();

                                edit.putInt("version", newVersion);
                                // refetchDelay is milliseconds added to now; for example, 86400000
                                // holds off the next fetch for one day.
                                edit.putLong("expiry", System.currentTimeMillis() + refetchDelay);
                                edit.putString("title", title);
                                edit.putString("desc", desc);
                                edit.putString("target", target);
                                edit.putString("image", image);
                                edit.putBoolean("more_menu", true);
                                // more_new marks the promo as unseen until showMoreDialog sets it
                                // back to false.
                                edit.putBoolean("more_new", true);

                                edit.apply();
                            } else {
                                prefs.edit().putLong("expiry", System.currentTimeMillis() + refetchDelay).apply();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only printed; expiry is untouched, so the next call retries.
                System.out.println("Error response " + error.getMessage());
            }
        });

        AddRequestTask task = new AddRequestTask();
        // addRequest is called directly rather than through execute, so queueing happens on the
        // calling thread; Volley sends the request on its own threads.
        task.addRequest(context.getApplicationContext(), stringRequest);

    }

    private void loadImage(Context context, String appPackageName, String image)
    {
        // The URL is updatesServer + name + ".png", so an image named banner loads updatesServer +
        // "banner.png". The ImageView is not attached to any layout; the lasting effect is the
        // file the task writes.
        String imageUrl = CrosswordConfig.updatesServer + image + ".png";
        ImageView imageView = new ImageView(context);
        new ImageDownloadTask(imageView).execute(imageUrl);
    }


    /**
     * Downloads and saves the bitmap on a background thread, then sets it on the given ImageView
     * on the main thread.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageView;

        private ImageDownloadTask (ImageView imageView) {
            this.imageView = imageView;
        }

        protected Bitmap doInBackground(String...urls) {
            String urlOfImage = urls[0];
            Bitmap logo = null;
            try{
                InputStream is = new URL(urlOfImage).openStream();
                logo = BitmapFactory.decodeStream(is);
                is.close();
            }catch(Exception e){ // Catch the download exception
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            ContextWrapper cw = new ContextWrapper(FacebookSdk.getApplicationContext());
            // path to /data/data/yourapp/app_data/imageDir
            File directory = cw.getDir(imageDirName, Context.MODE_PRIVATE);
            File mypath=new File(directory,promoFileName);

            // Only a decoded bitmap is written, so a failed download keeps the previously cached
            // file for the dialog.
            if (logo != null) {
                saveBitmap(logo, mypath);
            }
            return logo;
        }

        @Override
        protected void onPostExecute(Bitmap bm) {
            showBitmap(bm);
        }

        protected void showBitmap (Bitmap bm) {

            imageView.setImageBitmap(bm);
        }
    }
    /**
     * PNG is lossless, so the quality value 100 does not change the output. Flush and close each
     * have their own try, so a failed flush still lets close run.
     */
    private static void saveBitmap(Bitmap bm, File file) {
        BufferedOutputStream fos = null;
        try {
            fos = new BufferedOutputStream(new FileOutputStream(file));
            bm.compress(imageFormat, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.flush();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

                try {
                    fos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the dialog from the stored promo preferences, with defaults from CrosswordConfig, so
     * it can show before any fetch has succeeded.
     */
    public static void showMoreDialog(final Context context, MenuItem menuItem) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.more_dialog, null);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String title = prefs.getString("title", "Cryptic Crosswords");
        String desc = prefs.getString("desc", CrosswordConfig.appDescription);
        final String target = prefs.getString("target", CrosswordConfig.liteAppMarketUrl);
        prefs.getString("image", promoImageName);
        // Looks up a bundled drawable by the fixed name promoImageName. getIdentifier returns 0
        // when none exists, getDrawable then throws, and the catch leaves drawable null and both
        // sizes 0.
        int imageResourceId = context.getResources().getIdentifier(promoImageName , "drawable", context.getPackageName());


        Drawable drawable = null;
        int reqWidth = 0;
        int reqHeight = 0;

        try
        {
            drawable = ResourcesCompat.getDrawable(context.getResources(), imageResourceId, null);
            reqWidth = drawable.getIntrinsicWidth();
            reqHeight = drawable.getIntrinsicHeight();

        }
        catch(Exception e)
        {
            // No such resource.
        }


        // Replace with the cached image.
        ContextWrapper cw = new ContextWrapper(context);
        // path to /data/data/yourapp/app_data/imageDir
        File directory = cw.getDir(imageDirName, Context.MODE_PRIVATE);
        File mypath=new File(directory,promoFileName);
        // decodeBitmap returns null when the file is missing or cannot be decoded, and then the
        // bundled drawable is kept.
        Bitmap bitmapDownload = decodeBitmap(mypath);
        // The download is scaled to the bundled drawable's intrinsic size, so a 300 by 200
        // drawable makes the downloaded image 300 by 200 and it fills the same space.
        if(bitmapDownload != null) {
            // Found download so use that.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmapDownload, reqWidth , reqHeight, true);
            drawable = new BitmapDrawable(context.getResources(), scaledBitmap);
        }

        TextView titleView = view.findViewById(R.id.more_apps_title);
        titleView.setText(title);

        TextView descView = view.findViewById(R.id.more_apps_desc);
        descView.setText(desc);

        Button featuredAppButton = view.findViewById(R.id.featured_app_button);
        featuredAppButton.setText(context.getResources().getString(R.string.download) + " " + title);

        Button allAppsButton = view.findViewById(R.id.all_apps_button);

        // With neither a bundled nor a downloaded image, the layout's own image view content stays
        // as inflated.
        if(drawable != null) {
            ImageView promoImage = view.findViewById(R.id.more_apps_promo_image);
            promoImage.setImageDrawable(drawable);
        }

        builder.setView(view);

        final AlertDialog dialog = builder.create();

        featuredAppButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    // target is the stored promo link, or liteAppMarketUrl if no fetch has stored
                    // one yet.
                    Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(target));
                    v.getContext().startActivity(intent);
                    dialog.dismiss();
                }
        });


        allAppsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String url;
                // Chooses between two fixed store URLs depending on CrosswordConfig.isAzCountry.
                if(CrosswordConfig.isAzCountry()) {
                    url = "https://www.amazon.com/gp/mas/dl/android?p=com.example.crossword.us.lite&showAll=1";
                }
                else
                {
                    url = "market://search?q=pub:Example Apps Ltd";
                }

                Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
                v.getContext().startActivity(intent);
                dialog.dismiss();
            }
        });



        dialog.show();

        // This pairs with checkForUpdates, which sets more_new to true only when a new version
        // arrives.
        menuItem.setTitle(context.getResources().getString(R.string.actionbar_more)); //remove new

        // Reset the new flag so text can be removed.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("more_new", false);
        edit.apply();
    } // showMoreDialog

    /**
     * Decodes into a mutable ARGB_8888 bitmap.
     */
    private static Bitmap decodeBitmap(File file) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bmOptions.inMutable = true;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
    }
}
