/*
 * Callback with one result argument; RoomHelper and MediaPlayerHelper may pass null.
 */
package com.valletix.statussaver.interfaces;

public interface TaskCompleted {
    void TaskSuccessful(Object object);
}
