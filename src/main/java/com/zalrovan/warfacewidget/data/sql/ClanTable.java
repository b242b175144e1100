/*
 * Builds the SQL that creates the clan table through the database helper from AppManager; unlike
 * CacheTable it offers no queries or deletes.
 */
package com.zalrovan.warfacewidget.data.sql;

import com.zalrovan.warfacewidget.AppManager;

//таблица кланов
public class ClanTable {
    public static final String TABLE_NAME = "clan";

    /**
     * Each name ends in a space so createTableStr can append the SQL type directly.
     */
    public static final String FIELD_ID = "id ";
    public static final String FIELD_NAME = "name ";
    public static final String FIELD_TAG = "tag ";
    public static final String FIELD_ICON_PATH = "icon_path ";
    public static final String FIELD_CREATE = "created ";

    public String createTableStr() {
        String result;
        String fieldId = FIELD_ID + "integer primary key autoincrement";
        String fieldName = FIELD_NAME + "text";
        String fieldTag = FIELD_TAG + "varchar(45)";
        String fieldIconPath = FIELD_ICON_PATH + "text";
        String fieldCreated = FIELD_CREATE + "date";
        // Column definitions are passed in table order: id, name, tag, icon path, creation date.
        result = AppManager.getDatabase().createTableStr(TABLE_NAME, fieldId, fieldName, fieldTag, fieldIconPath, fieldCreated);
        return result;
    }
}
