/*
 * Sends one JSON request through the shared Volley queue and turns the reply into model objects by
 * reflection. The constructor adds a simple class name to the package prefix, and sendRequest()
 * later loads that class by name. For POST, the "reply" value is parsed as one JSON object and
 * passed to the class's JSONObject constructor. For GET, "reply" may be an array or an object
 * holding its array under "data"; each element builds one instance, and its no-argument addRecord
 * method is called. Parse and reflection failures are only logged, and callers get no result or
 * callback.
 */
package com.selsadex.model;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class XtrWebServiceHandler {

    private ProgressDialog progressDialog = null;
    /**
     * Starts as the package prefix; the constructor appends the caller's class name to it, and
     * Class.forName loads the result.
     */
    private String modelClassName ="com.selsadex.modal.";
    private String url;
    /**
     * A Volley Request.Method constant. It sets the HTTP verb and selects the POST or GET parsing
     * branch in onResponse.
     */
    private int method;
    private String modelPakageName = "com.selsadex.modal.";
    private HashMap<String,String> headers = new HashMap<String,String>();

    public XtrWebServiceHandler(String url,String modelClassName, int method)
    {
        this.url = url;
        // Callers pass a simple class name that gets the package prefix, so "Foo" becomes
        // "com.selsadex.modal.Foo".
        this.modelClassName += modelClassName;
        this.method = method;
    }

    /**
     * Returns as soon as the request is queued; parsing runs later in the Volley response
     * listener.
     */
    public void sendRequest()
    {
        final CoreSystemContext coreSystemCntxt = CoreSystemContext.getInstance();
        // A null JSON body is passed, so the request carries only the URL and the headers from
        // getHeaders.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(method,
                url, null, new Response.Listener<JSONObject>() {

            @SuppressLint("NewApi") @Override
            public void onResponse(JSONObject response) {

                if(response != null)
                {
                    PrxLogger.i("Response", "Response : "+ response.toString());

                    try {
                        if(method == Request.Method.POST )
                        {
                            // The reply is read with getString and parsed again, so the "reply"
                            // value may be a JSON object or a string holding one. The instance
                            // built on the next lines is not kept, so any effect must come from
                            // the model's constructor.
                            JSONObject jsonReply = new JSONObject(new JSONObject(response.toString()).getString("reply"));
                            Class<?> forName = Class.forName(modelClassName);

                            // The model class needs a public constructor that takes a JSONObject;
                            // otherwise getConstructor throws, and the catch below only logs it.
                            Constructor<?> cons = forName.getConstructor(JSONObject.class);

                            cons.newInstance(jsonReply);
                        }
                        else if(method == Request.Method.GET)
                        {
                            JSONObject jsonReply = new JSONObject(response.toString());
                            PrxLogger.i("Response ", ""+response.toString());
                            String ObjRep = jsonReply.getString("reply");
                            JSONArray replyArray = null;
                            // nextValue reads the first JSON value in the reply text, which tells
                            // whether the reply is an object or an array.
                            Object obj = new JSONTokener(ObjRep).nextValue();

                            if(obj instanceof JSONObject)
                            {

                                // Object form: the records are the array stored under "data", e.g.
                                // {"data":[{...},{...}]} gives two records.
                                JSONObject dataObj = new JSONObject(ObjRep);
                                String jsonData = dataObj.getString("data");
                                replyArray = new JSONArray(jsonData);
                            }
                            else if(obj instanceof JSONArray)
                            {
                                replyArray = new JSONArray(ObjRep);
                            }
                            // If the reply is neither an object nor an array, replyArray is still
                            // null here, and the exception thrown is logged by the catch below.
                            for(int i=0; i<replyArray.length(); i++)
                            {
                                // Each element is read as a string and parsed again, so it must be
                                // a JSON object or a string that holds one.
                                JSONObject arrayItem = new JSONObject(replyArray.getString(i));
                                Class<?> forName = Class.forName(modelClassName);
                                Constructor<?> cons = forName.getConstructor(JSONObject.class);
                                Object objectclass =cons.newInstance(arrayItem);
                                // The model needs a public no-argument addRecord method. This
                                // local variable hides the method field inside the loop.
                                Method method = objectclass.getClass().getMethod("addRecord");
                                method.invoke(objectclass);
                            }

                            modelClassName.equals(modelPakageName + " XtrAppConstants.apppointment_model");
                        }
                    }
                    catch (Exception ex)
                    {
                        // Any JSON, class-loading or reflection failure ends parsing at that
                        // point; records added before it stay added.
                        PrxLogger.e("ERORR", "Error : "+ ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged; nothing is retried or reported to the
                // caller.
                PrxLogger.d("XtrWebServiceHandlerVolley", "Error : "+error);
            }

        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String,String> headers = new HashMap<String,String>();
                headers.put("User-Agent", "apa");
                headers.put("Content-Type", "application/json");
                return headers;
            }

        };

        PrxLogger.i("XtrWebServiceHandler","Sending request="+jsObjRequest);
        // The shared queue owned by CoreSystemContext sends the request and calls the listeners
        // above.
        coreSystemCntxt.addToRequestQueue(jsObjRequest);
    }
}
