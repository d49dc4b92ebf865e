/*
 * Holds the task list, null until setTasks runs; getTasks returns the stored list itself, so
 * changes to it show here.
 */
package nl.daldevio.android.link.library.link.automation.response;

import java.util.ArrayList;

import nl.daldevio.android.link.library.link.automation.model.task.TaskModel;

/**
 * The hub's automation tasks.
 */
public class GetAutomationTasksResponse {

    private ArrayList<TaskModel> tasks;

    public ArrayList<TaskModel> getTasks() {
        return tasks;
    }

    public void setTasks(ArrayList<TaskModel> tasks) {
        this.tasks = tasks;
    }
}
