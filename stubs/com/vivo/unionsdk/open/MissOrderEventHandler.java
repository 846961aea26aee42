// Stand-in for vivo's union SDK, which is not served (see VivoUnionSDK.java).
package com.vivo.unionsdk.open;

import java.util.List;

public interface MissOrderEventHandler {
    void process(List<OrderResultInfo> orderList);
}
