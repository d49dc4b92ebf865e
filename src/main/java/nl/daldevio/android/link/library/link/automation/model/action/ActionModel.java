package nl.daldevio.android.link.library.link.automation.model.action;

import java.io.Serializable;

/**
 * An action of a task or scene. Actions of a type this library does not know read as Unknown.
 */
public class ActionModel implements Serializable {

    private ActionType type = ActionType.Unknown;

    public ActionType getType() {
        return type;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    /**
     * An Unknown action does nothing.
     */
    public boolean doesSomething() {
        return getType() != ActionType.Unknown;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        return getType() == ((ActionModel) o).getType();
    }

    @Override
    public int hashCode() {
        return getType() != null ? getType().hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ActionModel{" +
                "type=" + type +
                '}';
    }
}
