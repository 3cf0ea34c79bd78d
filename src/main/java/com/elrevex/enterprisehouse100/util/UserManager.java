/*
 * An eager singleton: the instance exists from class load, and init only fills in the context.
 */
package com.elrevex.enterprisehouse100.util;

import android.content.Context;

/**
 * The process-wide user holder. init runs once from the Application, before HTTP is set up, and
 * keeps the application context; the session itself stays in the UserLogin and UserInfo prefs.
 */
public class UserManager {
    private static final UserManager instance = new UserManager();
    private Context context;

    public static UserManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context lives as long as the process, so holding it here keeps no
        // Activity alive.
        this.context = context.getApplicationContext();
    }
}
