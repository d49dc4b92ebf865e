/*
 * Holds the account holder's name; Jackson fills the private field from the reply's "name" key
 * through its annotation.
 */
package nl.daldevio.android.link.library.easyonline.v1.authentication.account.response;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The account holder's name.
 */
public class EasyOnlineAccountInformationResponse {

    @JsonProperty("name")
    private String name;

    public String getName() {
        return name;
    }
}
