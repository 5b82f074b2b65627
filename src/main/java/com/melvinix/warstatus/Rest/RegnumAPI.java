/*
 * Wraps the app's GET requests to one server address, which serverAddress reads again on every
 * call. Each public method creates its own AsyncHttpClient, turns the response into model objects
 * (BossTime, Event or Warzone) and hands the whole list to a listener, or passes a message to that
 * listener's onError. The package-level parse helpers read JSON fields with defaults instead of
 * throwing, which lets the builders chain lookups over missing or null keys. Two calls pass the
 * body through AES256Cipher before parsing; the war data call receives JSON directly.
 */
package com.melvinix.warstatus.Rest;

import android.util.Log;

import com.melvinix.warstatus.Classes.AES256Cipher;
import com.melvinix.warstatus.Classes.Constants;
import com.melvinix.warstatus.Objects.BossTime;
import com.melvinix.warstatus.Objects.Event;
import com.melvinix.warstatus.Objects.Warzone;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.DataAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Class for all request to server */
public class RegnumAPI implements Constants {
    private static final String TAG = "RegnumAPI";
    // The server's address; the system property "warstatus.server" points every call elsewhere.
    private static String serverAddress() {
        return System.getProperty("warstatus.server", "https://rest.service.example");
    }

    /** Fetch boss times from server
     *  Response data: encrypted json with the list of boss times
     */
    public void getEveryBossTime(final OnGetBossTimeListener onGetBossTimeListener) {

        // A fresh client per call keeps no state between requests; the response arrives later
        // through the handler, so this method returns before the listener runs.
        AsyncHttpClient client = new AsyncHttpClient();
        // Limits the library's own logging to errors.
        client.setLoggingLevel(Log.ERROR);
        final RequestParams params = new RequestParams();
        // The server picks the data set from this action parameter, sent in the query string.
        params.put("action", "getEveryBoss");
        client.get(serverAddress() + "/regnumJson.php", params, new DataAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                try {

                    AES256Cipher aES256Cipher = new AES256Cipher();
                    // The raw body goes through AES256Cipher.decryptByte; the returned text must
                    // be a JSON array, or the JSONArray constructor throws into the catch below.
                    String json = aES256Cipher.decryptByte(responseBody);

                    ArrayList<BossTime> tempArray = new ArrayList<>();
                    JSONArray jArray = new JSONArray(json);

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject temp = jArray.getJSONObject(i);

                        BossTime bossTime = new BossTime();
                        // parseStringJson returns "" for absent or JSON-null keys, so a missing
                        // "hour" leaves btHour as "" instead of failing at trim().
                        bossTime.btHour = parseStringJson(temp, "hour").trim();
                        bossTime.btMin = parseStringJson(temp, "min").trim();
                        bossTime.btSec = parseStringJson(temp, "sec").trim();
                        bossTime.btDay = parseStringJson(temp, "day").trim();
                        bossTime.btMonth = parseStringJson(temp, "month").trim();
                        bossTime.btYear = parseStringJson(temp, "year").trim();
                        bossTime.btBossName = parseStringJson(temp, "boss").trim();
                        tempArray.add(bossTime);
                    }
                    // The list is delivered only after every element parsed; one malformed element
                    // sends the whole response to onError and nothing is delivered.
                    onGetBossTimeListener.onArrayBossTime(tempArray);
                } catch (Exception ex) {
                    // Any exception ends here, including one thrown by onArrayBossTime itself, and
                    // is reported with its message, which can be null.
                    onGetBossTimeListener.onError(ex.getMessage());
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP failures forward only the Throwable's message; the status code
                // and body are not used.
                onGetBossTimeListener.onError(error.getMessage());
            }
        });
    }

    /** Fetch event status from server
     * Integer serverID: server whose events are loaded (0 Ra, 1 Haven, 2 Valhalla)
     * Response data: encrypted json with the list of events
     */
    public void getEventForServer(final Integer serverID, final OnGetEventListener onGetEventListener) {
        // Maps serverID to an action name. An ID matching none of the three constants leaves
        // action empty, which is still sent. A null serverID throws NullPointerException when the
        // switch unboxes it.
        String action = "";
        switch (serverID) {
            case Server_Ra:
                action = "getEvent_Ra";
                break;
            case Server_Haven:
                action = "getEvent_Haven";
                break;
            case Server_Valhalla:
                action = "getEvent_Valhalla";
                break;

        }

        // Request setup matches getEveryBossTime and differs only in the action value.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setLoggingLevel(Log.ERROR);
        final RequestParams params = new RequestParams();
        params.put("action", action);
        client.get(serverAddress() + "/regnumJson.php", params, new DataAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                try {
                    AES256Cipher aES256Cipher = new AES256Cipher();
                    // Same decrypt-then-parse path as the boss request; the text must be a JSON
                    // array of event objects.
                    String json = aES256Cipher.decryptByte(responseBody);
                    ArrayList<Event> tempArray = new ArrayList<>();
                    JSONArray jArray = new JSONArray(json);

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject temp = jArray.getJSONObject(i);
                        Event event = new Event();
                        // A missing or unreadable id or timestamp becomes 0 through parseLongJson,
                        // so 0 can mean either a real zero or an absent value.
                        event.eventID = parseLongJson(temp, "id");
                        event.timestamp = parseLongJson(temp, "timestamp");
                        event.what = parseStringJson(temp, "what").trim();
                        event.value = parseStringJson(temp, "value").trim();
                        event.oldvalue = parseStringJson(temp, "oldvalue").trim();
                        tempArray.add(event);
                    }
                    // As with boss times, the list is delivered only when every element parsed.
                    onGetEventListener.onArrayEvents(tempArray);
                } catch (Exception ex) {
                    onGetEventListener.onError(ex.getMessage());
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                // Failures report only the Throwable's message.
                onGetEventListener.onError(error.getMessage());
            }
        });
    }


    /** Fetch war data from server
     * delivers one Warzone per server (Ra, Haven, Valhalla)
     */
    public void getDataFromServer(final OnWarDataListener onWarDataListener) {
        // Unlike the other two calls, this one sends no parameters and expects plain JSON, which
        // JsonHttpResponseHandler parses before calling the matching onSuccess or onFailure
        // overload.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setLoggingLevel(Log.ERROR);

        client.get(serverAddress() + "/regnumwar.txt", new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                // The overload that receives the body as plain text forwards that text as the
                // error message.
                onWarDataListener.onError(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // An error body parsed as a JSON array is not forwarded; onError gets an empty
                // string.
                onWarDataListener.onError("");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // An error body parsed as a JSON object is forwarded as its JSON text; without
                // one, the message is "".
                String s = "";
                if (errorResponse != null)
                    s = errorResponse.toString();
                onWarDataListener.onError(s);
            }


            @Override
            public void onSuccess(int i, cz.msebera.android.httpclient.Header[] headers, JSONObject jsonObject) {
                // A missing server key yields an empty JSONObject from parseJsonObject, so that
                // server's Warzone is still built, with every owner field "", rather than skipped.
                JSONObject ra = parseJsonObject(jsonObject, "ra");
                JSONObject haven = parseJsonObject(jsonObject, "haven");
                JSONObject valhalla = parseJsonObject(jsonObject, "valhalla");
                // One top-level time value is copied into all three Warzones.
                long time = parseLongJson(jsonObject, "time");

                // The add order fixes both the output order and the names below: position 1 is Ra,
                // 2 Haven, 3 Valhalla, so reordering these lines mislabels servers.
                ArrayList<JSONObject> serverArray = new ArrayList<>();
                serverArray.add(ra);
                serverArray.add(haven);
                serverArray.add(valhalla);
                ArrayList<Warzone> warzoneList = new ArrayList<>();
                // o counts list positions from 1 to pair each JSON object with its server name.
                int o = 1;
                for (JSONObject aJson : serverArray) {

                    Warzone warzone = new Warzone();
                    if (o == 1) {
                        warzone.serverName = "Ra";
                    } else if (o == 2) {
                        warzone.serverName = "Haven";
                    } else if (o == 3) {
                        warzone.serverName = "Valhalla";
                    }

                    // Each section falls back to an empty object, so the string reads below return
                    // "" when a section is absent.
                    JSONObject capture_owners = parseJsonObject(aJson, "capture_owners");
                    JSONObject gem_owners = parseJsonObject(aJson, "gem_owners");
                    JSONObject relic_owners = parseJsonObject(aJson, "relic_owners");

                    // Capture keys follow <realm>_<place>_capture_point; fort_1 goes to fortA and
                    // fort_2 to fortB.
                    warzone.realmAlsius.castle = parseStringJson(capture_owners, "alsius_castle_capture_point");
                    warzone.realmAlsius.fortA = parseStringJson(capture_owners, "alsius_fort_1_capture_point");
                    warzone.realmAlsius.fortB = parseStringJson(capture_owners, "alsius_fort_2_capture_point");
                    warzone.realmAlsius.door = parseStringJson(capture_owners, "alsius_door_capture_point");
                    warzone.realmIgnis.castle = parseStringJson(capture_owners, "ignis_castle_capture_point");
                    warzone.realmIgnis.fortA = parseStringJson(capture_owners, "ignis_fort_1_capture_point");
                    warzone.realmIgnis.fortB = parseStringJson(capture_owners, "ignis_fort_2_capture_point");
                    warzone.realmIgnis.door = parseStringJson(capture_owners, "ignis_door_capture_point");
                    warzone.realmSyrtis.castle = parseStringJson(capture_owners, "syrtis_castle_capture_point");
                    warzone.realmSyrtis.fortA = parseStringJson(capture_owners, "syrtis_fort_1_capture_point");
                    warzone.realmSyrtis.fortB = parseStringJson(capture_owners, "syrtis_fort_2_capture_point");
                    warzone.realmSyrtis.door = parseStringJson(capture_owners, "syrtis_door_capture_point");

                    // Each realm has two gem altar fields, numbered 1 and 2 in the keys.
                    warzone.gem_alsius_1 = parseStringJson(gem_owners, "gem_altar_alsius_1");
                    warzone.gem_alsius_2 = parseStringJson(gem_owners, "gem_altar_alsius_2");
                    warzone.gem_ignis_1 = parseStringJson(gem_owners, "gem_altar_ignis_1");
                    warzone.gem_ignis_2 = parseStringJson(gem_owners, "gem_altar_ignis_2");
                    warzone.gem_syrtis_1 = parseStringJson(gem_owners, "gem_altar_syrtis_1");
                    warzone.gem_syrtis_2 = parseStringJson(gem_owners, "gem_altar_syrtis_2");


                    // This handler sets only the realm_relic_ fields; the place-named fields of
                    // the realm subclasses stay null.
                    warzone.realmAlsius.realm_relic_aggersborg = parseStringJson(relic_owners, "realm_relic_aggersborg");
                    warzone.realmAlsius.realm_relic_imperia = parseStringJson(relic_owners, "realm_relic_imperia");
                    warzone.realmAlsius.realm_relic_trelleborg = parseStringJson(relic_owners, "realm_relic_trelleborg");
                    warzone.realmSyrtis.realm_relic_algaros = parseStringJson(relic_owners, "realm_relic_algaros");
                    warzone.realmSyrtis.realm_relic_eferias = parseStringJson(relic_owners, "realm_relic_eferias");
                    warzone.realmSyrtis.realm_relic_herbred = parseStringJson(relic_owners, "realm_relic_herbred");
                    warzone.realmIgnis.realm_relic_menirah = parseStringJson(relic_owners, "realm_relic_menirah");
                    warzone.realmIgnis.realm_relic_samal = parseStringJson(relic_owners, "realm_relic_samal");
                    warzone.realmIgnis.realm_relic_shaanarid = parseStringJson(relic_owners, "realm_relic_shaanarid");
                    warzone.time = time;
                    warzoneList.add(warzone);

                    o++;
                }
                // Delivered even when every server key was missing, in which case the Warzones
                // carry only empty strings and the shared time.
                onWarDataListener.onArrayWarzonesFound(warzoneList);
            }
        });
    }

    /**
     * Returns "" when the key is absent, holds JSON null, or getString throws; the exception is
     * printed, not rethrown, so callers need no try block for JSON errors.
     */
    String parseStringJson(JSONObject j, String s) {
        String temp = "";
        if (j.has(s) && !j.isNull(s)) {
            try {
                temp = j.getString(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * Same fallback pattern with 0 as the default; a value that cannot be read as an int also
     * yields 0.
     */
    int parseIntJson(JSONObject j, String s) {
        int temp = 0;
        if (j.has(s) && !j.isNull(s)) {
            try {
                temp = j.getInt(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * Double variant of the same pattern, defaulting to 0.
     */
    double parseDoubleJson(JSONObject j, String s) {
        double temp = 0;
        if (j.has(s) && !j.isNull(s)) {
            try {
                temp = j.getDouble(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * Long variant, defaulting to 0; getEventForServer and getDataFromServer use it for ids and
     * times.
     */
    long parseLongJson(JSONObject j, String s) {
        long temp = 0;
        if (j.has(s) && !j.isNull(s)) {
            try {
                temp = j.getLong(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * Returns a new empty JSONObject instead of null on any failure, which keeps chained lookups
     * such as parseStringJson(parseJsonObject(...), key) from throwing.
     */
    JSONObject parseJsonObject(JSONObject j, String s) {
        JSONObject temp = new JSONObject();
        if (j.has(s) && !j.isNull(s)) {
            try {
                temp = j.getJSONObject(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * Array variant, falling back to a new empty JSONArray.
     */
    JSONArray parseJsonArray(JSONObject j, String s) {
        JSONArray temp = new JSONArray();
        if (j.has(s) && !j.isNull(s)) {
            try {
                temp = j.getJSONArray(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    /* LISTENERS */
    public interface OnGetBossTimeListener {
        /**
         * Receives the complete parsed list; parse and network failures go to onError instead.
         */
        void onArrayBossTime(ArrayList<BossTime> arrayList);
        void onError(String error);
    }

    /**
     * Receives the parsed events for the requested server, or an error message.
     */
    public interface OnGetEventListener {
        void onArrayEvents(ArrayList<Event> arrayList);
        void onError(String error);
    }
    /**
     * Receives the Warzones built by getDataFromServer; onError messages can be empty strings.
     */
    public interface OnWarDataListener {
        void onArrayWarzonesFound(ArrayList<Warzone> warzones);
        void onError(String error);
    }

}
