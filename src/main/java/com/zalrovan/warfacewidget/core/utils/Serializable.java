package com.zalrovan.warfacewidget.core.utils;

/**
 * This interface used for user with serializable class
 */
public interface Serializable {
    void save();
    void load() throws Exception;
}
