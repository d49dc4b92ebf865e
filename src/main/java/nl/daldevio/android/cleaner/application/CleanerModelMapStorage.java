/*
 * Map from a gateway connection to its cleaner model, sorted as a TreeMap by the connection keys.
 * Lookups by identifier string or by position scan the keys in that order, and the two
 * auth-gateway methods turn each key into an AuthGatewayModel of type Cleaner.
 */
package nl.daldevio.android.cleaner.application;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import nl.daldevio.android.link.library.base.connection.GatewayConnection;
import nl.daldevio.android.link.library.cleaner.status.model.base.CleanerModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayModel;
import nl.daldevio.android.link.library.easyonline.v1.gateway.model.AuthGatewayTypeEnum;

public class CleanerModelMapStorage extends TreeMap<GatewayConnection, CleanerModel> {

    /**
     * Returns the model of the first key in sort order whose identifier equals the argument, or
     * null; get(key) resolves to TreeMap's own get.
     */
    public CleanerModel get(String identifier) {
        if (identifier != null) {
            for (GatewayConnection key : this.keySet()) {
                if (key != null) {
                    if (identifier.equals(key.getIdentifier())) {
                        return get(key);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same scan as get(String), but returns the matching key so callers can reuse that exact
     * object.
     */
    public GatewayConnection getKey(String identifier) {
        if (identifier != null) {
            for (GatewayConnection key : this.keySet()) {
                if (key != null) {
                    if (identifier.equals(key.getIdentifier())) {
                        return key;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds one model per key in key order; the list and array forms produce the same entries.
     */
    public List<AuthGatewayModel> getAuthGatewayList() {
        List<AuthGatewayModel> ret = new ArrayList<>();
        for (GatewayConnection key : this.keySet()) {
            if (key != null) {
                AuthGatewayModel model = new AuthGatewayModel();
                model.setIdentifier(key.getIdentifier());
                model.setName(key.getName());
                model.setEndpoint(key.getEndpoint());
                model.setType(AuthGatewayTypeEnum.Cleaner);
                ret.add(model);
            }
        }
        return ret;
    }

    public AuthGatewayModel[] getAuthGatewayArray() {
        List<AuthGatewayModel> ret = new ArrayList<>();
        for (GatewayConnection key : this.keySet()) {
            if (key != null) {
                AuthGatewayModel model = new AuthGatewayModel();
                model.setIdentifier(key.getIdentifier());
                model.setName(key.getName());
                model.setEndpoint(key.getEndpoint());
                model.setType(AuthGatewayTypeEnum.Cleaner);
                ret.add(model);
            }
        }
        return ret.toArray(new AuthGatewayModel[ret.size()]);
    }

    /**
     * Copies the keys in sort order into an array, which costs O(n) per call; a negative or
     * out-of-range index, such as 3 on a map of three entries, is caught and yields null.
     */
    public CleanerModel get(int index) {
        try {
            int i = 0;
            GatewayConnection[] keys = new GatewayConnection[size()];
            for (GatewayConnection key : this.keySet()) {
                keys[i] = key;
                i++;
            }
            return get(keys[index]);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same positional lookup as get(int), but returns the key itself.
     */
    public GatewayConnection getKey(int index) {
        try {
            int i = 0;
            GatewayConnection[] keys = new GatewayConnection[size()];
            for (GatewayConnection key : this.keySet()) {
                keys[i] = key;
                i++;
            }
            return keys[index];
        } catch (Exception e) {
            return null;
        }
    }
}
