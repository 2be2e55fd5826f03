/*
 * Pairs a per-thread runtime map with one static map shared by all threads, and each get wraps
 * both in a new F9ExecutionContext view.
 */
package com.syratec.service.commons.context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ExecutionContextHolder {

    private static final ThreadLocal<Map<String, Object>> RUNTIME_EXECUTION_CONTEXT_HOLDER = ThreadLocal.withInitial(HashMap::new);
    private static Map<String, Object> staticContext = new ConcurrentHashMap<>();

    public static F9ExecutionContext get() {
        return new F9ExecutionContext(RUNTIME_EXECUTION_CONTEXT_HOLDER.get(), staticContext);
    }

    public static void clearRuntimeContext() {
        // Replaces the map rather than emptying it, so views obtained earlier still hold the old
        // entries.
        RUNTIME_EXECUTION_CONTEXT_HOLDER.set(new HashMap<>());
    }
}
