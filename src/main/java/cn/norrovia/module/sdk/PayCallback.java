/*
 * Callback contract through which pay and exit outcomes, each with its original parameters, and
 * pay-info lookups by name pass from the SDK side to the module side.
 */
package cn.norrovia.module.sdk;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Pay and exit results, from ULVivoSdk to ULVivo
 */
public interface PayCallback {
    void paySuccess(JsonObject payParams, boolean isStopDispatch);

    void payCancel(JsonObject payParams, boolean isStopDispatch);

    void payFailed(JsonObject payParams, boolean isStopDispatch);

    void exitConfirm(JsonValue exitParams);

    void exitCancel(JsonValue exitParams);

    JsonObject getPayInfoObj(String name);
}
