/*
 * Keeps a process-wide registry of CustomAsyncTask instances grouped by the canonical class name
 * of the Activity that started them, so running tasks can be pointed at whichever instance of that
 * Activity class is current. addTask registers a task, detach clears each task's activity
 * reference, attach hands the new instance to every task in the group, and removeTask drops a
 * finished task. The map is created lazily on first use and is shared through static state.
 */
package com.albevia.fibre.helpers;

import android.app.Activity;

import com.albevia.fibre.classes.CustomAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsyncTaskHelper {

    private static Map<String, List<CustomAsyncTask<?, ?, ?>>> mActivityTaskMap;

    private static Map<String, List<CustomAsyncTask<?, ?, ?>>> getActivityTaskMap() {
        if (mActivityTaskMap == null)
            mActivityTaskMap = new HashMap<String, List<CustomAsyncTask<?, ?, ?>>>();
        return mActivityTaskMap;
    }

    /**
     * Finds the task by reference and removes its first occurrence from whichever list holds it; a
     * task that is not registered leaves the map unchanged.
     */
    public static void removeTask(CustomAsyncTask<?, ?, ?> task) {
        List<CustomAsyncTask<?, ?, ?>> taskList;
        for (Map.Entry<String, List<CustomAsyncTask<?, ?, ?>>> pair : getActivityTaskMap().entrySet()) {
            taskList = pair.getValue();
            int marker = -1;
            for (int i = 0; i < taskList.size(); i++) {
                // Identity comparison, so only this exact task object matches, not an equal one.
                if (taskList.get(i) == task) {
                    marker = i;
                    break;
                }
            }
            if (marker > -1)
                taskList.remove(marker);
            // Stopping right after removing the emptied list is required, because the loop is
            // iterating this map's entry set and carrying on after a structural change would throw
            // ConcurrentModificationException.
            if (taskList.size() == 0) {
                getActivityTaskMap().remove(pair.getKey());
                break;
            }
        }
    }

    public static void addTask(Activity activity, CustomAsyncTask<?, ?, ?> task) {

        // Keying by class name means a recreated Activity of the same class finds the tasks its
        // predecessor registered.
        String activityName = activity.getClass().getCanonicalName();

        List<CustomAsyncTask<?, ?, ?>> taskList = getActivityTaskMap().get(activityName);
        if (taskList == null) {
            taskList = new ArrayList<CustomAsyncTask<?, ?, ?>>();
            getActivityTaskMap().put(activityName, taskList);
        }

        taskList.add(task);
    }

    public static void detach(Activity activity) {

        String activityName = activity.getClass().getCanonicalName();

        List<CustomAsyncTask<?, ?, ?>> taskList = getActivityTaskMap().get(activityName);

        if (taskList != null)
            for (CustomAsyncTask<?, ?, ?> task : taskList)
                task.setActivity(null);

    }

    public static void attach(Activity activity) {

        String activityName = activity.getClass().getCanonicalName();

        List<CustomAsyncTask<?, ?, ?>> taskList = getActivityTaskMap().get(activityName);

        if (taskList != null)
            for (CustomAsyncTask<?, ?, ?> task : taskList)
                task.setActivity(activity);

    }

}
