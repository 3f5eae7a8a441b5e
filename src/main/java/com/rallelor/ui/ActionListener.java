/*
 * Declares one no-argument, no-result method, onAction, for implementers to run.
 */
package com.rallelor.ui;

public interface ActionListener {
    public void onAction();
}
