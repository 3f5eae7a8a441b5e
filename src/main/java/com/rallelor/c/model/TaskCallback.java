/*
 * The tasks here ask restartActivity first and call onResult only when it returns false.
 */
package com.rallelor.c.model;

public interface TaskCallback {
    void onResult(Object task, Integer status);

    boolean restartActivity();
}
