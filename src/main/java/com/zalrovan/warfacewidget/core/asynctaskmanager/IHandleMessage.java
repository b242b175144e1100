/*
 * Receives plain or error text, each tagged with a class name.
 */
package com.zalrovan.warfacewidget.core.asynctaskmanager;

public interface IHandleMessage {
    void handleMessage(String className, String message);

    void handleError(String className, String message);
}
