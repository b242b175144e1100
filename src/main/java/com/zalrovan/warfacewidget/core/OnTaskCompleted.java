/*
 * Callback RequestTask calls after finishing, passing its intent with the result extra added.
 */
package com.zalrovan.warfacewidget.core;

import android.content.Context;
import android.content.Intent;

public interface OnTaskCompleted {
    void onTaskCompleted(Intent intent, Context context);
}
