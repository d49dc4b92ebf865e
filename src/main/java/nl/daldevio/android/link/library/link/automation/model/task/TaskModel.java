/*
 * Holds a task as an id plus ordered lists of conditions and actions, with helpers that find,
 * remove and replace entries by their type or class. The replace helpers drop the first entry of
 * the same type and append the new one, so a replaced entry moves to the end of the list. Equality
 * and hashing cover the id, the conditions and the actions, and list order counts. Actions read
 * from JSON go through ActionModelDeserializer, which binds device actions separately before
 * merging them into the list.
 */
package nl.daldevio.android.link.library.link.automation.model.task;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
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
import java.util.Iterator;
import java.util.List;

import nl.daldevio.android.link.library.base.request.JacksonRequest;
import nl.daldevio.android.link.library.link.automation.model.action.ActionModel;
import nl.daldevio.android.link.library.link.automation.model.action.ActionType;
import nl.daldevio.android.link.library.link.automation.model.action.device.DeviceActionModel;
import nl.daldevio.android.link.library.link.automation.model.condition.ConditionModel;
import nl.daldevio.android.link.library.link.automation.model.condition.ConditionType;

@SuppressWarnings("unchecked")
public class TaskModel implements Serializable {

    /**
     * Stays -1 until setId assigns an id.
     */
    int id = -1;

    private ArrayList<ConditionModel> conditions = new ArrayList<>();

    private ArrayList<ActionModel> actions = new ArrayList<>();

    private static final String TAG = TaskModel.class.getSimpleName();

    public TaskModel() {
    }

    /**
     * The new task shares the holder's condition and action lists rather than copying them, so
     * changes made through either task show in both. A null holder leaves the defaults: id -1 and
     * empty lists.
     */
    public TaskModel(TaskModel holder) {
        if (holder == null) {
            return;
        }

        this.id = holder.id;
        this.conditions = holder.conditions;
        this.actions = holder.actions;
    }


    /**
     * Copies through Java serialization, so every condition and action held must be Serializable.
     * Any failure is printed and yields null, which callers must check.
     */
    public static TaskModel deepClone(TaskModel object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            ByteArrayInputStream bais = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            return (TaskModel) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /* ACTIONS UTILITY FUNCTIONS */

    public static boolean removeDeviceActionsOfType(List<? extends DeviceActionModel> actions, ActionType actionType) {
        // Removes only the first element whose type equals actionType and returns true at that
        // point; false means nothing matched or an argument was null.
        if (actions == null || actionType == null) {
            return false;
        }

        for (Iterator<? extends DeviceActionModel> iterator = actions.iterator(); iterator.hasNext(); ) {
            ActionModel value = iterator.next();

            if (value != null && value.getType() == actionType) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Same single-removal rule for any ActionModel list; ActionModelDeserializer uses it to drop
     * one DeviceAction and one Unknown entry after binding.
     */
    public static boolean removeActionsOfType(List<? extends ActionModel> actions, ActionType actionType) {
        if (actions == null || actionType == null) {
            return false;
        }

        for (Iterator<? extends ActionModel> iterator = actions.iterator(); iterator.hasNext(); ) {
            ActionModel value = iterator.next();

            if (value != null && value.getType() == actionType) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Applies replaceOrAddAction to each input in turn, so a later input replaces an earlier one
     * of the same type. Returns true if at least one replacement happened, not merely an addition.
     */
    public static boolean replaceOrAddActions(List<? extends ActionModel> inputActions, List<ActionModel> existingActions) {
        if (inputActions == null || existingActions == null) {
            return false;
        }

        boolean updated = false;
        for (ActionModel deviceActionModel : inputActions) {
            if (replaceOrAddAction(existingActions, deviceActionModel)) {
                updated = true;
            }
        }

        return updated;
    }

    /**
     * Example: existing [A(type X), B(type Y)] with C of type X gives [B, C] and true, while C of
     * type Z gives [A, B, C] and false. Only the first matching entry is removed.
     */
    public static boolean replaceOrAddAction(List<ActionModel> existingActions, ActionModel action) {
        if (existingActions == null || action == null) {
            return false;
        }

        boolean updated = false;
        Iterator<ActionModel> it = existingActions.iterator();
        while (it.hasNext()) {
            ActionModel existingAction = it.next();

            if (existingAction != null && existingAction.getType() == action.getType()) {
                it.remove();
                updated = true;
                break;
            }
        }
        existingActions.add(action);
        return updated;
    }

    /* CONDITION AND ACTIONS GETTERS */

    @JsonIgnore
    public int getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the first non-null condition whose type equals the given one, or null; the condition
     * list must not be null.
     */
    public ConditionModel getConditionOfType(ConditionType type) {
        for (ConditionModel condition : getConditions()) {
            if (condition != null && type == condition.getType()) {
                return condition;
            }
        }
        return null;
    }

    public ArrayList<ConditionModel> getConditions() {
        return conditions;
    }

    public void setConditions(ArrayList<ConditionModel> conditions) {
        this.conditions = conditions;
    }

    /**
     * Like the static action helpers, removes only the first matching condition.
     */
    public boolean removeConditionsOfType(ConditionType type) {
        if (getConditions() == null || type == null) {
            return false;
        }

        for (Iterator<ConditionModel> iterator = getConditions().iterator(); iterator.hasNext(); ) {
            ConditionModel value = iterator.next();

            if (value != null && value.getType() == type) {
                iterator.remove();
                return true;
            }
        }

        return false;
    }

    /**
     * Removes only the first condition whose type differs and then returns true, so a list holding
     * several other types needs repeated calls to keep just the given type.
     */
    public boolean removeAllConditionsExceptType(ConditionType type) {
        if (getConditions() == null || type == null) {
            return false;
        }

        for (Iterator<ConditionModel> iterator = getConditions().iterator(); iterator.hasNext(); ) {
            ConditionModel value = iterator.next();
            if (value != null && value.getType() != type) {
                iterator.remove();
                return true;
            }
        }

        return false;
    }

    /**
     * Appends without checking for an existing condition of the same type, so duplicates are
     * possible; returns true.
     */
    public boolean addCondition(ConditionModel condition) {
        getConditions().add(condition);

        return true;
    }

    /**
     * Same replace-then-append rule as replaceOrAddAction, applied to this task's conditions.
     */
    public boolean replaceOrAddCondition(ConditionModel conditionModel) {
        if (getConditions() == null || conditionModel == null) {
            return false;
        }

        boolean updated = false;
        Iterator<ConditionModel> it = getConditions().iterator();
        while (it.hasNext()) {
            ConditionModel value = it.next();

            if (value != null && value.getType() == conditionModel.getType()) {
                it.remove();
                updated = true;
                break;
            }
        }

        getConditions().add(conditionModel);

        return updated;
    }

    public void removeAllConditions() {
        getConditions().clear();
    }

    /**
     * Matches by runtime class, so subclasses of clazz match as well; returns the first hit or
     * null.
     */
    public ActionModel getFirstInstanceOfActionType(Class<? extends ActionModel> clazz) {
        for (ActionModel action : getActions()) {
            if (action != null && clazz.isInstance(action)) {
                return action;
            }
        }
        return null;
    }

    public ActionModel getActionOfType(ActionType type) {
        for (ActionModel action : getActions()) {
            if (action != null && type == action.getType()) {
                return action;
            }
        }
        return null;
    }

    /**
     * Removes every element that is an instance of clazz, not only the first, and returns null in
     * all cases.
     */
    public ActionModel removeDeviceActionsOfType(List<? extends ActionModel> list, Class<? extends ActionModel> clazz) {
        if (list == null || clazz == null) {
            return null;
        }

        for (Iterator<? extends ActionModel> iterator = list.iterator(); iterator.hasNext(); ) {
            ActionModel value = iterator.next();

            if (value != null && clazz.isInstance(value)) {
                iterator.remove();
            }
        }

        return null;
    }

    /**
     * Same lookup as getFirstInstanceOfActionType.
     */
    public ActionModel getActionOfType(Class<? extends ActionModel> clazz) {
        for (ActionModel action : getActions()) {
            if (action != null && clazz.isInstance(action)) {
                return action;
            }
        }
        return null;
    }

    public boolean removeActionsOfType(ActionType type) {
        return removeActionsOfType(getActions(), type);
    }

    /**
     * Removes only the first action whose type differs from the given one.
     */
    public boolean removeAllActionsExceptType(ActionType type) {
        if (getActions() == null || type == null) {
            return false;
        }

        for (Iterator<ActionModel> iterator = getActions().iterator(); iterator.hasNext(); ) {
            ActionModel value = iterator.next();
            if (value != null && value.getType() != type) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    public ArrayList<ActionModel> getActions() {
        return actions;
    }

    @JsonDeserialize(using = ActionModelDeserializer.class)
    public void setActions(ArrayList<ActionModel> actions) {
        this.actions = actions;
    }

    /**
     * Same as the static replaceOrAddAction on this task's list, but also logs the replaced
     * action.
     */
    public boolean replaceOrAddAction(ActionModel actionModel) {
        if (getActions() == null || actionModel == null) {
            return false;
        }

        boolean updated = false;
        Iterator<ActionModel> it = getActions().iterator();
        while (it.hasNext()) {
            ActionModel value = it.next();

            if (value != null && value.getType() == actionModel.getType()) {
                Log.d(TAG, "removed action " + value);
                it.remove();
                updated = true;
                break;
            }
        }
        getActions().add(actionModel);
        return updated;
    }


    /* IDENTITY FUNCTIONS */

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TaskModel)) return false;

        TaskModel taskModel = (TaskModel) o;

        // Each mismatch is logged at verbose level with both tasks before the result is decided.
        if (getId() != taskModel.getId()) {
            Log.v(TAG, this.toString() + " id not equal to " + taskModel.toString());
            return false;
        }
        if ((getConditions() != null ? !getConditions().equals(taskModel.getConditions()) : taskModel.getConditions() != null)) {
            Log.v(TAG, this.toString() + " conditions not equal to " + taskModel.toString());
            return false;
        }
        if ((getActions() != null ? !getActions().equals(taskModel.getActions()) : taskModel.getActions() != null)) {
            Log.v(TAG, this.toString() + " actions not equal to " + taskModel.toString());
        }

        // The actions comparison is repeated here to produce the result, since the check above
        // only logs.
        return getActions() != null ? getActions().equals(taskModel.getActions()) : taskModel.getActions() == null;
    }

    @Override
    public int hashCode() {
        // Combines the same three members as equals, so equal tasks hash alike.
        int result = getId();
        result = 31 * result + (getConditions() != null ? getConditions().hashCode() : 0);
        result = 31 * result + (getActions() != null ? getActions().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TaskModel{" +
               "id=" + id +
               ", conditions=" + conditions +
               ", actions=" + actions +
               '}';
    }

    /**
     * Reads the JSON actions array in two passes. First, every element typed device is bound
     * directly as a DeviceActionModel; then the whole array is bound as a list of ActionModel. One
     * DeviceAction entry and one Unknown entry are removed from that list, and the directly bound
     * device actions are merged in with replaceOrAddActions.
     */
    static class ActionModelDeserializer extends JsonDeserializer<List<ActionModel>> {

        private static final String TAG = "TaskModel$ActionModelDeserializer";

        @Override
        public List<ActionModel> deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            ObjectMapper mapper = JacksonRequest.mapper;

            JsonNode actionsNode = jp.readValueAsTree();
            List<ActionModel> actions = new ArrayList<>();
            List<ActionModel> deviceActions = new ArrayList<>();

            try {
                /* Get the deviceActions from the json list before the unknown are cast to ActionModel */
                if (actionsNode.isArray()) {
                    for (JsonNode actionNode : actionsNode) {
                        // An element whose type is not text, such as a number, gives a null
                        // textValue and throws here; the catch then returns the list built so far,
                        // which is still empty.
                        if (actionNode.has("type") && actionNode.get("type").textValue().equals("device")) {
                            ActionModel action = mapper.readValue(actionNode.toString(), DeviceActionModel.class);
                            deviceActions.add(action);
                        }
                    }
                }

                actions = mapper.readValue(
                    actionsNode.toString(),
                    new TypeReference<List<ActionModel>>() {
                    }
                );
                /* Filter the device actions from full list of actions to prevent multiple deviceaction */
                removeActionsOfType(actions, ActionType.DeviceAction);
                removeActionsOfType(actions, ActionType.Unknown);

                /* Add any device actions to the final actions list without duplicates */
                replaceOrAddActions(deviceActions, actions);

            } catch (Exception e) {
                Log.e(TAG, "Error while reading TaskModel actions", e);
            }
            // On any exception the list is returned as far as it got, so a failure during the
            // merge can leave a partly merged list rather than an error.
            return actions;
        }
    }
}
