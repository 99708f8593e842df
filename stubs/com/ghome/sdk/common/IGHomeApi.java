// Stand-in for the GHome SDK's API interface: only its result callback.
package com.ghome.sdk.common;

import java.util.Map;

public interface IGHomeApi {
    interface Callback {
        void callback(int code, String message, Map<String, String> data);
    }
}
