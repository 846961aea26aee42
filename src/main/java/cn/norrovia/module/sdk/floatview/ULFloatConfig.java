/*
 * Immutable settings for ULFloatMenu, built with Builder. debug turns on the menu's log lines, and
 * policyListener gets the tap on the menu's only item. When they are left unset, debug is false
 * and the listener is null, so that item does nothing.
 */
package cn.norrovia.module.sdk.floatview;

import android.view.View;

public class ULFloatConfig {
    final boolean debug;
    final View.OnClickListener policyListener;

    private ULFloatConfig(Builder builder) {
        debug = builder.debug;
        policyListener = builder.policyListener;
    }

    public static class Builder {
        private boolean debug;
        private View.OnClickListener policyListener;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setPolicyListener(View.OnClickListener policyListener) {
            this.policyListener = policyListener;
            return this;
        }

        public ULFloatConfig build() {
            return new ULFloatConfig(this);
        }
    }
}
