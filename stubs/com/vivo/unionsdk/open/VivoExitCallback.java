// Stand-in for vivo's union SDK, which is not served (see VivoUnionSDK.java).
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitConfirm();
    void onExitCancel();
}
