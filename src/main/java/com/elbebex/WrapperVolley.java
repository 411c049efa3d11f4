/*
 * Sends JSON requests to one web service endpoint and reports each outcome through a
 * CustomResponse callback. The type query parameter selects the service for each call. get and
 * post only choose the HTTP method; send builds the request and adds it to this instance's Volley
 * queue, which delivers callbacks on the main thread.
 */
package com.elbebex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WrapperVolley {
    private static ProgressDialog progressDialog;
    private static AlertDialog.Builder dlgAlert;
    public Context context;
    private RequestQueue requestQueue;

    public WrapperVolley(Context context) {
        this.context = context;
         // Each wrapper creates its own request queue, with its own worker threads.
         requestQueue = Volley.newRequestQueue(this.context);
    }

    public void get(String typeName, JSONObject params, final CustomResponse customResponse) {
        send(Request.Method.GET, typeName, params, customResponse);
    }
    public void post(String typeName, JSONObject params, final CustomResponse customResponse) {
        send(Request.Method.POST, typeName, params, customResponse);
    }
    private void send(int method, String typeName, JSONObject params, final CustomResponse customResponse) {
        String url = "https://api.example/taxi_app/WebServices/customerapp.php?type=" + typeName;

        JsonObjectRequest request = new JsonObjectRequest(method, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An exception thrown by the caller's onSuccess is caught here and reported again
                // through onError with the same response object.
                try {
                    if (response != null) {
                        customResponse.onSuccess(response);
                    } else {
                        customResponse.onError(response);
                    }
                } catch (Exception ex) {
                    customResponse.onError(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP error statuses reach onError with null, so every
                // onError implementation has to accept a null argument.
                customResponse.onError(null);
            }
        }) {

            // Returns an empty map, so the request carries no custom headers.
            @Override
            public Map getHeaders() throws AuthFailureError {
                HashMap headers = new HashMap();
                return headers;
            }

        };
        requestQueue.add(request);
    }

    public interface CustomResponse {
        void onSuccess(JSONObject jsonObject);
        void onError(JSONObject jsonObject);
    }
}
