/*
 * Sends a POST to the "shop/login" path with a JSON body of the appliance type and shop page given
 * to the constructor. The body is built anew on each getBody call from the two stored fields.
 */
package nl.daldevio.android.link.library.easyonline.v1.shop.request;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.easyonline.v1.base.EasyOnlineJsonTokenRequest;
import nl.daldevio.android.link.library.easyonline.v1.shop.response.ShopLoginUrlResponse;

/**
 * POST request to shop/login: an address that opens the given shop page, for the given appliance
 * type, logged in to the connection's account.
 */
public class ShopLoginUrlRequest extends EasyOnlineJsonTokenRequest<ShopLoginUrlResponse> {

    private String type;
    private String page;

    public ShopLoginUrlRequest(GatewayConnection connection, String type, String page,
                               Response.Listener<ShopLoginUrlResponse> listener, Response.ErrorListener errorListener) {
        super(connection, Method.POST, ShopLoginUrlResponse.class, "shop/login", listener, errorListener);
        this.type = type;
        this.page = page;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public byte[] getBody() {
        JSONObject jo = new JSONObject();
        try {
            // A null type or page removes the key instead of writing null, so the body can be {}.
            jo.put("type", type);
            jo.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If put throws, the object built so far is still sent. getBytes uses the platform's
        // default charset.
        return jo.toString().getBytes();
    }
}
