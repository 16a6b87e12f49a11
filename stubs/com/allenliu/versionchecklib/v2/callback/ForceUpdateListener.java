// Stand-in for AllenVersionChecker v2's ForceUpdateListener (com.allenliu.versionchecklib.v2.callback):
// told when a forced update could not be completed.
package com.allenliu.versionchecklib.v2.callback;

public interface ForceUpdateListener {

    void onShouldForceUpdate();
}
