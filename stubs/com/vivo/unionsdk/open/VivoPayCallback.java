// Stand-in for vivo's union SDK, which is not served (see VivoUnionSDK.java).
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(int code, OrderResultInfo orderInfo);
}
