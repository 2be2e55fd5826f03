package com.syratec.service.commons;

/**
 * @deprecated - Use F9ExecutionContext to get access to the values, and use ExecutionContextHolder to register and remove the values
 */
@Deprecated
public final class ExecutionContextHolder {

    private static final ThreadLocal<ExecutionContext> contextHolder = new ThreadLocal<>();

    public static ExecutionContext get() {
        // With nothing set on this thread, a new empty context is built on every call and not
        // stored.
        if (contextHolder.get() != null)
            return contextHolder.get();
        else
            return ExecutionContext.builder().build();
    }

    public static void set(final ExecutionContext executionContext) {
        contextHolder.set(executionContext);
    }

    public static void clear() {
        contextHolder.set(null);
    }
}
