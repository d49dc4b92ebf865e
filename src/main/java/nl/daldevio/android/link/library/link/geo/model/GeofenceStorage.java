/*
 * Keeps the app's geofence setups in one process-wide map keyed by serial, reached through
 * getInstance. The map can be replaced wholesale from a JSON string whose keys are serials and
 * whose values are GeofenceData objects. geofenceMapToJSONString writes the map back in that same
 * shape, so the output of one is valid input to the other, while add, get and remove work on
 * single entries.
 */
package nl.daldevio.android.link.library.link.geo.model;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceStorage {
    private Map<String,GeofenceData> geofenceDataHashMap = new HashMap<>();
    private String TAG = "GeofenceStorage";

    private GeofenceStorage(){

    }

    /**
     * INSTANCE is created when getInstance first loads this holder class, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class GeofenceStorageHolder{
        private static final GeofenceStorage INSTANCE = new GeofenceStorage();
    }

    public static GeofenceStorage getInstance(){
        return GeofenceStorageHolder.INSTANCE;
    }

    public GeofenceData removeGeofenceData(String serial){
        Log.d(TAG, "removeGeofenceData( " + serial + ")");
        return geofenceDataHashMap.remove(serial);
    }

    /**
     * Replaces any existing entry for the serial and returns the previous value, or null if there
     * was none.
     */
    public GeofenceData addGeofenceData(String serial, GeofenceData geofenceData){
        return geofenceDataHashMap.put(serial, geofenceData);
    }

    public void clearDataMap(){
        geofenceDataHashMap.clear();
    }

    public GeofenceData getGeofenceData(String serial){
        return geofenceDataHashMap.get(serial);
    }

    public boolean hasGeofenceData(String serial){
        return geofenceDataHashMap.containsKey(serial);
    }

    /**
     * The order of the returned serials follows HashMap iteration and is not stable across
     * changes.
     */
    public String[] getGeoDataSerials(){
        return geofenceDataHashMap.keySet().toArray(new String[geofenceDataHashMap.keySet().size()]);
    }

    public void addGeofenceDataFromJSONMapObject(String jsonString){
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            // Clearing happens only after the outer string parses, so malformed text leaves the
            // old map intact; an entry whose value is not a JSON object stops the loop and leaves
            // only the entries read before it.
            geofenceDataHashMap.clear();

            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String serial = iterator.next();
                JSONObject geofenceDataJSONObject = jsonObject.getJSONObject(serial);
                GeofenceData geofenceData = new GeofenceData(geofenceDataJSONObject);
                geofenceDataHashMap.put(serial,geofenceData);
            }
        } catch (JSONException e) {
            Log.d(TAG, "invalid geofencedata found in sharedpreferences JSON file");
        }

    }

    public String geofenceMapToJSONString(){
        JSONObject jsonObject = new JSONObject();

        for(Map.Entry<String,GeofenceData> entry: geofenceDataHashMap.entrySet()){
            try {
                jsonObject.put(entry.getKey(), entry.getValue().toJSon());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    public boolean hasActiveGeofences(){
        if(geofenceDataHashMap != null){
            for(GeofenceData geofenceData: geofenceDataHashMap.values()){
                if(geofenceData != null && geofenceData.isActive()){
                    return true;
                }
            }
        }
        return false;
    }

}
