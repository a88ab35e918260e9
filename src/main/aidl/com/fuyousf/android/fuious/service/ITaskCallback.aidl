package com.fuyousf.android.fuious.service;

// Progress messages sent back by the L3 app's print service.
interface ITaskCallback {
    void actionPerformed(String str);
}
