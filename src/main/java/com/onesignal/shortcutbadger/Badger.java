package com.onesignal.u0;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface a_2 {
    List<String> a();
    /**
     * Failures surface as the checked b_2, so callers must catch or declare it.
     */
    void a(Context context, ComponentName component, int action) throws b_2;
}
