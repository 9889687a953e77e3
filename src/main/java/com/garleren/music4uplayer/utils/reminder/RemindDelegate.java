/*
 * Reminder callbacks whose methods all do nothing unless a subclass overrides them.
 */
package com.garleren.music4uplayer.utils.reminder;

public abstract class RemindDelegate {
    public void runTask(int mTime) {}
    public void runTask() {}
    public void stopTask() {}
}
