/*
 * Holds one geofence setup for a Link: the cloud login used to reach it, a notification endpoint,
 * a display name, a circular fence given by centre and radius, and two flags. Instances come from
 * the full constructor, from a copy of another instance, or from a JSONObject. toJSon writes the
 * same keys back, so a stored object can be read again with the JSON constructor. Fields are plain
 * mutable state with setters and no validation.
 */
package nl.daldevio.android.link.library.link.geo.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceData {

    private String cloudUser = ""; // easy online username
    private String hashedPassword = ""; // hashed user password
    private String endPoint = ""; // endpoint ID for notifications
    private String linkName = "Link"; // linkname
    private double latitude = 0; // geofence fence lat in decimaldegrees
    private double longitude = 0; // geofence fence lon in decimaldegrees
    private float radius = 0; // geofence radius

    /**
     * isActive is what GeofenceStorage.hasActiveGeofences checks; showNotification is not set by
     * the full constructor, so objects built that way keep true.
     */
    private boolean isActive = false;
    private boolean showNotification = true;

    public GeofenceData(String cloudUser, String hashedPassword, String linkName, String endPoint, double latitude, double longitude, float radius, boolean isActive) {
        this.cloudUser = cloudUser;
        this.hashedPassword = hashedPassword;
        this.endPoint = endPoint;
        this.linkName = linkName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.isActive = isActive;
    }

    /**
     * Copies every field, including showNotification; a null source yields an object with the
     * field defaults (empty strings, "Link", zero coordinates, inactive, notifications on).
     */
    public GeofenceData(GeofenceData source) {
        if(source != null) {
            cloudUser = source.cloudUser;
            hashedPassword = source.hashedPassword;
            endPoint = source.endPoint;
            linkName = source.linkName;
            latitude = source.latitude;
            longitude = source.longitude;
            radius = source.radius;
            isActive = source.isActive;
            showNotification = source.showNotification;
        }
    }

    /**
     * Reads the keys written by toJSon. cloudUser, hashedPassword, latitude, longitude, radius and
     * isActive are required. linkName keeps "Link" when absent, showNotification becomes false
     * when absent (unlike the field default true), and a missing endPoint gives an empty string. A
     * missing or mistyped required key stops reading at that point: fields read before it keep
     * their parsed values, the rest keep their defaults, and no exception reaches the caller.
     */
    public GeofenceData(JSONObject jsonObject) {
        try {
            cloudUser = jsonObject.getString("cloudUser");
            hashedPassword = jsonObject.getString("hashedPassword");
            if(jsonObject.has("linkName")) {
                linkName = jsonObject.getString("linkName");
            }
            latitude = jsonObject.getDouble("latitude");
            longitude = jsonObject.getDouble("longitude");
            // JSON numbers come back as double, so the value is narrowed to float to match the
            // field.
            radius = (float) jsonObject.getDouble("radius");
            isActive = jsonObject.getBoolean("isActive");
            showNotification = jsonObject.optBoolean("showNotification", false);
            endPoint = jsonObject.optString("endPoint");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every field under the key names the JSON constructor reads, so the output
     * round-trips. Returns null instead of an object if a put fails, for example when latitude or
     * longitude is NaN or infinite.
     */
    public JSONObject toJSon(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cloudUser",cloudUser);
            jsonObject.put("hashedPassword",hashedPassword);
            jsonObject.put("linkName",linkName);
            jsonObject.put("latitude",latitude);
            jsonObject.put("longitude",longitude);
            jsonObject.put("radius",radius);
            jsonObject.put("isActive",isActive);
            jsonObject.put("showNotification",showNotification);
            jsonObject.put("endPoint", endPoint);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getCloudUser() {
        return cloudUser;
    }

    public void setCloudUser(String cloudUser) {
        this.cloudUser = cloudUser;
    }

    public String getHashedPassword() {
        return hashedPassword;
    }

    public void setHashedPassword(String hashedPassword) {
        this.hashedPassword = hashedPassword;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * Leaves out the hashed password and both flags, so logged output shows only identity, name
     * and fence geometry.
     */
    @Override
    public String toString() {
        return "GeofenceData{" +
                "cloudUser='" + cloudUser + '\'' +
                ", endPoint='" + endPoint + '\'' +
                ", linkName='" + linkName + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", radius=" + radius +
                '}';
    }
}
