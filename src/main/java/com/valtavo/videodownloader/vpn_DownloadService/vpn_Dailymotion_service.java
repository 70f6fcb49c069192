/*
 * Fetches a video-metadata JSON document in the background, turns its "qualities" object into
 * labelled download URLs, and hands them with the title and poster URL to a CompleteListener on
 * the main thread. The constructor builds a non-cancelable progress dialog. onPreExecute shows
 * that dialog and resets state, or cancels the task when the url field lacks "video". fetchJson
 * reads the whole response body and passes it to parseJson, which writes title, qualityUrls, urls
 * and posterUrl. Every return from fetchJson is null, so results travel only through these fields,
 * which onPostExecute reads after dismissing the dialog.
 */
package com.valtavo.videodownloader.vpn_DownloadService;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.valtavo.videodownloader.vpn_Activity.vpn_BrowserActivity;
import com.valtavo.videodownloader.vpn_DownloadDialogSheet.vpn_Video;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw AsyncTask, so params, progress and result are all Object; doInBackground casts the parameter
 * array to String[] and fetches its first element.
 */
public class vpn_Dailymotion_service extends AsyncTask {

    /**
     * Poster image URL read from "poster_url"; it stays empty until parseJson reaches its last
     * step.
     */
    public String posterUrl = "";
    /**
     * Maps a display label such as "720p HD" to the stream URL of that quality; this is what the
     * listener receives.
     */
    private HashMap<String, String> qualityUrls;
    /**
     * Holds the same URLs as qualityUrls, in the order the quality keys were visited;
     * onPostExecute checks only whether it is empty.
     */
    private ArrayList<String> urls;
    private ProgressDialog progressDialog;
    private String pageTitle = "";
    private vpn_BrowserActivity activity;
    private String url = "";
    private String title = "";
    /**
     * Set when onPreExecute shows the dialog; onPostExecute uses it to decide whether to notify
     * the listener even when no quality was found.
     */
    private boolean dialogShown;
    private CompleteListener listener;

    public vpn_Dailymotion_service(vpn_BrowserActivity act, String url, CompleteListener listener) {
        this.activity = act;
        this.url = url;
        dialogShown = false;
        this.listener = listener;

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Fetching video...");
        progressDialog.setCancelable(false);
        qualityUrls = new HashMap<>();
        urls = new ArrayList<>();

    }


    @Override
    public void onPreExecute() {
        // Only the constructor url is tested here, while the URL actually fetched is the execute
        // argument. A task cancelled here gets onCancelled instead of onPostExecute, so its
        // listener is not called.
        if (url.contains("video")) {
            if (!dialogShown) {
                progressDialog.show();
                dialogShown = true;
            }

            // Clears earlier labels before the fetch starts; urls and title are not reset here.
            qualityUrls.clear();
            pageTitle = "";
            super.onPreExecute();
        } else {
            cancel(true);
        }
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // The result is always null; parsed data is read from the fields in onPostExecute.
        return fetchJson((String[]) objects);
    }

    private String fetchJson(String... strings) {
        URL url;
        HttpURLConnection httpURLConnection = null;
        try {
            // Failures building the URL or opening the connection fall through to the outer
            // catches, which print the trace and return null.
            url = new URL(strings[0]);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            BufferedReader bufferedReader = null;
            try {
                // Connect and getInputStream failures, such as an HTTP error status, disconnect
                // here because the finally block below is not yet in effect.
                httpURLConnection.connect();
                bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                return null;
            } catch (IOException e2) {
                e2.printStackTrace();
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                return null;
            } catch (Throwable th) {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                th.printStackTrace();
                return null;
            }
            // The body is read line by line and rejoined with "\n".
            try {
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine).append("\n");
                }
                // Parsing runs inside this try, so a JSONException from a malformed body or a
                // missing key is caught and the task still completes with whatever fields were
                // already set.
                parseJson(stringBuffer.toString());
                return null;
            } catch (MalformedURLException e222) {
                e222.printStackTrace();
                return null;
            } catch (IOException e2222) {
                e2222.printStackTrace();
                return null;
            } catch (JSONException e3) {
                e3.printStackTrace();
                return null;
            } finally {
                // A failed read or parse still releases the connection and the reader.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                try {
                    bufferedReader.close();
                } catch (IOException e22) {
                    e22.printStackTrace();
                }
            }
        } catch (MalformedURLException e32222) {
            e32222.printStackTrace();
        } catch (IOException e322222) {
            e322222.printStackTrace();
        } catch (Throwable th3) {
            th3.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Reads "title", "qualities" and "poster_url". Each quality value is an array, and only arrays
     * with at least two elements are used; their element at index 1 must be an object with "type"
     * and "url".
     */
    private void parseJson(String body) throws JSONException {
        JSONObject jSONObject = new JSONObject(body);
        ArrayList<vpn_Video> videoList = new ArrayList<>();
        // An empty "qualities" object makes names() null, and the resulting NullPointerException
        // reaches the outer Throwable handler in fetchJson after the finally block runs.
        JSONArray names = jSONObject.getJSONObject("qualities").names();
        title = jSONObject.getString("title");
        JSONObject jSONObject2;
        for (int i = 0; i < names.length(); i++) {
            // Example: {"auto":[a], "380":[a,b]} skips "auto", which has one element, and stores
            // b's url under "380p".
            if (jSONObject.getJSONObject("qualities").getJSONArray(names.get(i).toString()).length() > 1) {
                jSONObject2 = new JSONObject(jSONObject.getJSONObject("qualities").getJSONArray(names.get(i).toString()).get(1).toString());
                videoList.add(new vpn_Video(jSONObject2.getString("type"), jSONObject2.getString("url"), jSONObject.getString("title")));
                // Only the keys 144, 240, 380, 480, 720 and 1080 get a label; any other usable key
                // is left out of both qualityUrls and urls.
                if (names.get(i).toString().equals("144")) {
                    qualityUrls.put("144p", jSONObject2.getString("url"));
                    urls.add(jSONObject2.getString("url"));
                } else if (names.get(i).toString().equals("240")) {
                    qualityUrls.put("240p", jSONObject2.getString("url"));
                    urls.add(jSONObject2.getString("url"));
                } else if (names.get(i).toString().equals("380")) {
                    qualityUrls.put("380p", jSONObject2.getString("url"));
                    urls.add(jSONObject2.getString("url"));
                } else if (names.get(i).toString().equals("480")) {
                    qualityUrls.put("480p", jSONObject2.getString("url"));
                    urls.add(jSONObject2.getString("url"));
                } else if (names.get(i).toString().equals("720")) {
                    qualityUrls.put("720p HD", jSONObject2.getString("url"));
                    urls.add(jSONObject2.getString("url"));
                } else if (names.get(i).toString().equals("1080")) {
                    qualityUrls.put("1080p HD", jSONObject2.getString("url"));
                    urls.add(jSONObject2.getString("url"));
                }
            }
        }
        // Read after the loop, so a missing "poster_url" throws only after qualityUrls and urls
        // are filled, and the catch in fetchJson keeps them.
        posterUrl = jSONObject.getString("poster_url");
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // dialogShown is true whenever onPreExecute took its show branch, and then the listener is
        // called even with an empty map. The other branch requires both collections to be
        // non-empty.
        if (dialogShown) {
            listener.onComplete(qualityUrls, title, posterUrl);
        } else {
            if (qualityUrls != null && qualityUrls.size() > 0) {
                if (urls != null && urls.size() > 0) {
                    listener.onComplete(qualityUrls, title, posterUrl);
                }
            }
        }

    }

    /**
     * The third parameter receives the poster URL.
     */
    public interface CompleteListener {
        void onComplete(HashMap<String, String> qualityUrls, String title, String url);
    }
}
