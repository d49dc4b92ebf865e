package nl.daldevio.android.link.library.easyonline.v1.authentication.signup.response;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The credential of a new account: the hashed password the app logs in with from then on.
 */
public class EasyOnlineSignupResponse {

    @JsonProperty("password")
    private String password;

    public String getPassword() {
        return password;
    }
}
