/*
 * Keeps a scene's actions and handles how they are read, merged, queried and written. On read, the
 * JSON "actions" array goes into rawActions through RawActionDeserializer, keyed by device id.
 * collectDataFromResponse then works from that map: for each entry it adds the matching device's
 * type, maps the entry to a DeviceActionModel and merges it into actions with replaceOrAddAction,
 * so it needs a device list holding those ids. On write, "actions" comes from getNonEmptyActions.
 * Static and instance helpers find, replace or remove actions by type, class or device id.
 */
package nl.daldevio.android.link.library.link.device.model.scene;

import android.annotation.SuppressLint;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import nl.daldevio.android.link.library.base.request.JacksonRequest;
import nl.daldevio.android.link.library.link.automation.model.action.ActionModel;
import nl.daldevio.android.link.library.link.automation.model.action.ActionType;
import nl.daldevio.android.link.library.link.automation.model.action.device.DeviceActionModel;
import nl.daldevio.android.link.library.link.device.model.base.DeviceModel;
import nl.daldevio.android.link.library.link.device.model.base.DeviceResponseDataCollector;
import nl.daldevio.android.link.library.link.device.model.base.DeviceStatusEnum;
import nl.daldevio.android.link.library.link.device.model.base.DeviceTypeEnum;

import org.json.JSONObject;

public class SceneDeviceModel extends DeviceModel implements Serializable, DeviceResponseDataCollector {

    private static final String TAG = SceneDeviceModel.class.getSimpleName();
    public static final String SCENE_KEY = "scene";

    /**
     * Working list that the query, replace and remove helpers edit and that equals, hashCode and
     * serialization use; it starts empty and is filled by callers or by collectDataFromResponse.
     */
    private ArrayList<ActionModel> actions = new ArrayList<>();

    /**
     * Raw JSON text of each device action keyed by device id; HashMap.put lets a later entry for
     * the same id replace an earlier one, so each device keeps at most one raw action.
     */
    @JsonDeserialize(using = RawActionDeserializer.class)
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, String> rawActions = new HashMap<>();

    // For actions with device_id ([device_id, action])
    public static boolean removeDeviceActionsOfType(List<? extends DeviceActionModel> actionModels, ActionType actionType) {
        // Only the first action of the given type is removed before returning true, so further
        // actions of that type stay; a null list, null type or no match gives false, and null
        // entries are skipped.
        if (actionModels != null && actionType != null) {
            for (Iterator<? extends DeviceActionModel> iterator = actionModels.iterator(); iterator.hasNext();) {
                DeviceActionModel deviceActionModel = iterator.next();
                if (deviceActionModel != null) {
                    if (deviceActionModel.getType() == actionType) {
                        iterator.remove();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // For actions without device_id ([action_without_device_id]])
    public static boolean removeActionsOfType(List<? extends ActionModel> actionModels, ActionType actionType) {
        // Same one-match removal over any action list: [X, X] with type X becomes [X] and returns
        // true.
        if (actionModels != null && actionType != null) {
            for (Iterator<? extends ActionModel> iterator = actionModels.iterator(); iterator.hasNext();) {
                ActionModel actionModel = iterator.next();
                if (actionModel != null) {
                    if (actionModel.getType() == actionType) {
                        iterator.remove();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Merges each source action in order and returns true if any merge replaced one. With types as
     * letters, target [A1, B1] and source [B2, C1] become [A1, B2, C1] and give true, because B1
     * was removed; C1 is only appended.
     */
    public static boolean replaceOrAddActions(List<? extends ActionModel> sourceActions, List<ActionModel> targetActions) {
        boolean result = false;
        if (sourceActions != null && targetActions != null) {
            for (ActionModel sourceAction : sourceActions) {
                if (replaceOrAddAction(targetActions, sourceAction)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Matches on type alone, without the device id check the instance replaceOrAddAction makes, so
     * it can replace another device's action of the same type.
     */
    public static boolean replaceOrAddAction(List<ActionModel> targetActions, ActionModel sourceAction) {
        boolean success = false;
        if (targetActions != null && sourceAction != null) {
            for (Iterator<ActionModel> iterator = targetActions.iterator(); iterator.hasNext();) {
                ActionModel actionModel = iterator.next();
                if (actionModel != null && actionModel.getType() == sourceAction.getType()) {
                    iterator.remove();
                    success = true;
                    break;
                }
            }
            // Appended whether or not one was removed, so a replaced action moves to the end
            // instead of keeping its position.
            targetActions.add(sourceAction);
            return success;
        }
        return success;
    }

    public SceneDeviceModel() {
        super();
    }

    /**
     * Takes sdm's actions list by reference, so both scenes then share and edit the same list;
     * nothing else is copied from sdm, and deepClone gives an independent copy.
     */
    public SceneDeviceModel(SceneDeviceModel sdm) {
        super();
        if (sdm != null) {
            this.actions = sdm.actions;
        }
    }


    /**
     * Copies by writing the scene with Java serialization and reading it back, so every object it
     * reaches must be Serializable; any failure prints the stack trace and returns null, as does a
     * null argument.
     */
    public static SceneDeviceModel deepClone(SceneDeviceModel sceneDeviceModel) {
        if (sceneDeviceModel != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(sceneDeviceModel);

                ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
                ObjectInputStream ois = new ObjectInputStream(bis);
                return (SceneDeviceModel) ois.readObject();
            } catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    @JsonIgnore
    public boolean isPreventive() {
        return super.isPreventive();
    }

    @Override
    @JsonIgnore
    public boolean isAlarmLight() {
        return super.isAlarmLight();
    }

    @Override
    @JsonIgnore
    public boolean isSecurity() {
        return super.isSecurity();
    }

    @Override
    @JsonIgnore
    public int getId() {
        return super.getId();
    }

    @Override
    @JsonProperty
    public void setId(int id) {
        super.setId(id);
    }

    @Override
    public DeviceTypeEnum getType() {
        return DeviceTypeEnum.Scene;
    }

    @Override
    @JsonIgnore
    public DeviceStatusEnum getStatus() {
        return super.getStatus();
    }

    /**
     * With setRawActions this makes "actions" read into rawActions through RawActionDeserializer,
     * while getNonEmptyActions supplies "actions" on write.
     */
    @JsonIgnore
    public HashMap<Integer, String> getRawActions() {
        return rawActions;
    }

    @JsonProperty("actions")
    public void setRawActions(HashMap<Integer, String> rawActions) {
        this.rawActions = rawActions;
    }

    // For actions without device_id ([action_without_device_id]])
    public ActionModel getFirstActionOfType(Class<? extends ActionModel> type) {
        // Matches by runtime class, so subclasses of type count too; returns the first match in
        // list order, skipping null entries, or null when none matches.
        for (ActionModel actionModel : getActions()) {
            if (actionModel != null) {
                if (type.isInstance(actionModel)) {
                    return actionModel;
                }
            }
        }
        return null;
    }

    public ActionModel getFirstActionOfType(ActionType type) {
        for (ActionModel actionModel : getActions()) {
            if (actionModel != null) {
                if (type == actionModel.getType()) {
                    return actionModel;
                }
            }
        }
        return null;
    }

    /**
     * Needs all three: the same type, a DeviceActionModel and the given device id.
     */
    public DeviceActionModel getFirstDeviceActionForDevice(int deviceId, ActionType deviceType) {
        for (ActionModel actionModel : getActions()) {
            if (actionModel != null) {
                if (deviceType == actionModel.getType() && actionModel instanceof DeviceActionModel) {
                    DeviceActionModel deviceActionModel = (DeviceActionModel) actionModel;
                    if (deviceActionModel.getDeviceId() == deviceId) {
                        return deviceActionModel;
                    }
                }
            }
        }
        return null;
    }

    public DeviceActionModel getFirstDeviceActionWithId(int deviceId) {
        for (ActionModel actionModel : getActions()) {
            if (actionModel != null) {
                if (actionModel instanceof DeviceActionModel) {
                    DeviceActionModel deviceActionModel = (DeviceActionModel) actionModel;
                    if (deviceActionModel.getDeviceId() == deviceId) {
                        return deviceActionModel;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unlike the static helpers it keeps going and removes every instance of type, not just the
     * first; it returns null in every case, so the effect shows only in actionModels.
     */
    public ActionModel removeDeviceActionsOfType(List<? extends ActionModel> actionModels, Class<? extends ActionModel> type) {
        if (actionModels != null && type != null) {
            for (Iterator<? extends ActionModel> iterator = actionModels.iterator(); iterator.hasNext();) {
                ActionModel actionModel = iterator.next();
                if (actionModel != null) {
                    if (type.isInstance(actionModel)) {
                        iterator.remove();
                    }
                }
            }
        }
        return null;
    }

    // For actions without device_id ([action_without_device_id]])
    public boolean removeActionsOfType(ActionType actionType) {
        // Delegates to the static helper on this scene's own list, so only the first action of
        // that type goes.
        return removeActionsOfType(getActions(), actionType);
    }

    /**
     * Removes only the first action whose type differs, then returns true: [A, B, C] kept to A
     * becomes [A, C], so clearing several other actions takes one call each.
     */
    public boolean removeAllActionsExceptType(ActionType actionType) {
        if (getActions() != null && actionType != null) {
            for (Iterator<ActionModel> iterator = getActions().iterator(); iterator.hasNext();) {
                ActionModel actionModel = iterator.next();
                if (actionModel != null) {
                    if (actionModel.getType() != actionType) {
                        iterator.remove();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the live list, not a copy, so callers' changes edit this scene directly.
     */
    @JsonIgnore
    public ArrayList<ActionModel> getActions() {
        return actions;
    }

    @JsonIgnore
    public void setActions(ArrayList<ActionModel> actions) {
        this.actions = actions;
    }

    /**
     * Removes the first action with the same type; when both are device actions, the first one
     * whose device id is equal too. In every case newAction is appended at the end when it is
     * non-null. Returns true only when an action was removed.
     */
    public boolean replaceOrAddAction(ActionModel newAction) {
        boolean success = false;
        if (getActions() != null && newAction != null) {
            for (Iterator<ActionModel> iterator = getActions().iterator(); iterator.hasNext();) {
                ActionModel actionModel = iterator.next();
                if (actionModel != null) {
                    if (actionModel.getType() == newAction.getType()) {
                        // Example with type T: actions [T(device 3), T(device 5)] and newAction
                        // T(device 5): the first has another device so the scan continues, the
                        // second is removed, giving [T(3), T(5, new)] and true.
                        if (newAction instanceof DeviceActionModel && actionModel instanceof DeviceActionModel) { // For actions with device_id ([device_id, action])
                            DeviceActionModel newDeviceAction = (DeviceActionModel) newAction;
                            DeviceActionModel existingDeviceAction = (DeviceActionModel) actionModel;
                            if (newDeviceAction.getDeviceId() == existingDeviceAction.getDeviceId()) {
                                success = true;
                                iterator.remove();
                            } else {
                                continue;
                            }
                        } else {
                            success = true;
                            iterator.remove();
                        }
                        Log.d(TAG, "removed action " + actionModel);
                        break;
                    }
                }
            }
            getActions().add(newAction);
        }
        return success;
    }

    public boolean doesSomething() {
        if (getNonEmptyActions().size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Filters by each action's own doesSomething; the list is new on each call, so editing it
     * leaves actions unchanged.
     */
    @JsonProperty("actions")
    public List<ActionModel> getNonEmptyActions() {
        List<ActionModel> nonEmptyActions = new ArrayList<>();
        for (ActionModel actionModel : getActions()) {
            if (actionModel.doesSomething()) {
                nonEmptyActions.add(actionModel);
            }
        }
        return nonEmptyActions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SceneDeviceModel)) {
            return false;
        }
        // Note: no checks for null values, because super class already did that
        if (!super.equals(o)) {
            return false;
        }

        SceneDeviceModel that = (SceneDeviceModel) o;

        // Lists compare element by element in order, so the same actions in another order are not
        // equal; rawActions is not part of equality or hashCode.
        if (getActions() != null) {
            return getActions().equals(that.getActions());
        } else if (that.getActions() != null) {
            return false;
        }
        // Reached only when both lists are null, so this returns true.
        return !(getActions() != null && !getActions().equals(that.getActions()));
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + getId();
        result = 31 * result + (getActions() != null ? getActions().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SceneDeviceModel{" +
                "actions=" + actions +
                ", type=" + getType() +
                ", doesSomething=" + doesSomething() +
                super.toString() +
                '}';
    }

    @Override
    public void collectDataFromResponse(List<DeviceModel> deviceModels) {
        // Each raw entry is handled on its own. If no device has that id, findDeviceForId gives
        // null and the call throws; the exception is printed and only that entry is skipped.
        // rawActions is not cleared, so a second call merges the same entries again, replacing the
        // first call's results.
        for (int deviceId : getRawActions().keySet()) {
            try {
                JSONObject deviceObject = new JSONObject(getRawActions().get(deviceId));
                deviceObject.put("device_type", findDeviceForId(deviceModels, deviceId).getType().getType());
                DeviceActionModel model = JacksonRequest.mapper.readValue(deviceObject.toString(), DeviceActionModel.class);
                replaceOrAddAction(model);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear scan returning the first device with that id, or null when the list is null or has
     * none.
     */
    private DeviceModel findDeviceForId(List<DeviceModel> devices, int id) {
        if (devices != null) {
            for (DeviceModel deviceModel : devices) {
                if (deviceModel.getId() == id) {
                    return deviceModel;
                }
            }
        }
        return null;
    }

    static class RawActionDeserializer extends JsonDeserializer<HashMap<Integer, String>> {

        private static final String TAG = SceneDeviceModel.class.getSimpleName() + "$" + RawActionDeserializer.class.getSimpleName();

        @Override
        public HashMap<Integer, String> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            ObjectMapper mapper = JacksonRequest.mapper;
            JsonNode actionsNode = p.readValueAsTree();

            HashMap<Integer, String> rawActions = new HashMap<>();

            try {
                // A value that is not an array gives an empty map. An exception in any element,
                // such as a mapping error or a non-text "type", ends the loop and is logged, and
                // the entries stored so far are returned.
                if (actionsNode.isArray()) {
                    for (JsonNode node : actionsNode) {
                        if (node.has("type") && node.get("type").textValue().equals("device")) {
                            // Mapped here only to read the device id; the stored value is the
                            // unchanged element text, which collectDataFromResponse maps again
                            // once the device type is known.
                            DeviceActionModel model = mapper.readValue(node.toString(), DeviceActionModel.class);
                            if (model != null) {
                                int deviceId = model.getDeviceId();
                                if (deviceId != -1) {
                                    rawActions.put(deviceId, node.toString());
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while reading Scene actions", e);
            }

            return rawActions;
        }
    }
}
