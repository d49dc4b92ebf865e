package nl.daldevio.android.link.library.easyonline.v1.authentication.login.response;

/**
 * A bearer token handed out by the cloud.
 */
public class EasyOnlineTokenResponse {

    public String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
