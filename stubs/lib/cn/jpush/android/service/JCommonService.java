// Stand-in for the JPush SDK's JCommonService in this build: the push transport is a
// device-side SDK that is not rebuilt, so this service does nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
