package app.vpn;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** A failed limits request changes nothing. */
public class LimitsErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
