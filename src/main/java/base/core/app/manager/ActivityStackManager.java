/*
 * Only static fields and no methods; both fields stay null until first set, so readers must check
 * for null.
 */
package base.core.app.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * The activities that are open, in the order they were created; BaseActivity creates both
 * fields lazily.
 */
public class ActivityStackManager {
    public static ActivityStackManager instance;
    public static Stack<Activity> activityStack;
}
