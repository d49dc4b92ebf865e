package nl.daldevio.android.link.library.easyonline.v1.shop.response;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An address that opens the shop logged in to the account.
 */
public class ShopLoginUrlResponse {

    @JsonProperty("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
