/*
 * Pairs a SQL selection string with its argument values, kept in insertion order so each value
 * lines up with its placeholder.
 */
package com.zalrovan.warfacewidget.data.sql;

import java.util.ArrayList;

//условие и значения для обновления
public class WhereWrapper {
    private String where;
    private ArrayList<String> values = new ArrayList<>();

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public void addValue(String value) {
        values.add(value);
    }

    public String[] getValues() {
        // Builds a new array on each call; an empty list gives a zero-length array.
        return values.toArray(new String[values.size()]);
    }
}
