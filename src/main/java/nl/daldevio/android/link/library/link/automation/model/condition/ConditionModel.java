/*
 * Keeps a condition's "type" in its own field, read through ConditionType.fromString, and every
 * other key in an ordered map. Jackson fills that map on read and writes its entries back as
 * top-level keys on write. Equality and hashing use both.
 */
package nl.daldevio.android.link.library.link.automation.model.condition;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A condition of a task: its type, and the values the hub gave it, kept as sent.
 */
public class ConditionModel implements Serializable {

    /**
     * Stays Unknown when the key is absent; an unrecognised value also reads as Unknown.
     */
    private ConditionType type = ConditionType.Unknown;

    private LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public ConditionType getType() {
        return type;
    }

    public void setType(ConditionType type) {
        this.type = type;
    }

    @JsonAnyGetter
    public Map<String, Object> getValues() {
        return values;
    }

    @JsonAnySetter
    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, not getClass, so a subclass instance with the same type and values
        // counts as equal.
        if (!(o instanceof ConditionModel)) return false;

        ConditionModel that = (ConditionModel) o;
        return getType() == that.getType() && values.equals(that.values);
    }

    @Override
    public int hashCode() {
        return 31 * (getType() != null ? getType().hashCode() : 0) + values.hashCode();
    }

    @Override
    public String toString() {
        return "ConditionModel{" +
                "type=" + type +
                ", values=" + values +
                '}';
    }
}
