package com.syratec.service.commons.context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.AllArgsConstructor;

/**
 * A view over two maps held by reference: every write lands in the thread's runtime map or the
 * shared static map, and other views over the same maps see it.
 */
@AllArgsConstructor
public final class F9ExecutionContext implements IF9ExecutionContext {

    private Map<String, Object> runtimeContext;
    private Map<String, Object> staticContext;

    @Override
    public String getOrgId() {
        // Returns null when absent; throws ClassCastException if put() stored a non-String under
        // this key.
        return (String) this.runtimeContext.get(ExecutionContextAttributes.ORG_ID);
    }

    @Override
    public String getUserId() {
        return (String) this.runtimeContext.get(ExecutionContextAttributes.USER_ID);
    }

    @Override
    public String getTransactionId() {
        return (String) this.runtimeContext.get(ExecutionContextAttributes.TRANSACTION_ID);
    }

    @Override
    public String getFarmId() {
        return (String) this.runtimeContext.get(ExecutionContextAttributes.FARM_ID);
    }

    @Override
    public String getCloudAccessToken() {
        return (String) this.runtimeContext.get(ExecutionContextAttributes.CAT);
    }

    @Override
    public String getFreedomAccessToken() {
        return (String) this.runtimeContext.get(ExecutionContextAttributes.FAT);
    }

    @Override
    public List<String> getRoles() {
        // Unchecked cast: the element type is not checked here, only when elements are read.
        return (List<String>) this.runtimeContext.get(ExecutionContextAttributes.ROLES);
    }

    @Override
    public List<String> getPermissions() {
        return (List<String>) this.runtimeContext.get(ExecutionContextAttributes.PERMISSIONS);
    }

    @Override
    public String getPackedPermissions() {
        return (String) this.runtimeContext.get(ExecutionContextAttributes.PACKED_PERMISSIONS);
    }

    @Override
    public String getTokenOwnerId() {
        return (String) this.runtimeContext.get(ExecutionContextAttributes.TOKEN_OWNER_ID);
    }

    @Override
    public String getSiteId() {
        return (String) this.runtimeContext.get(ExecutionContextAttributes.SITE_ID);
    }

    @Override
    public String getSectorId() {
        return (String) this.runtimeContext.get(ExecutionContextAttributes.SECTOR_ID);
    }

    @Override
    public String getDomainId() {
        return (String) this.runtimeContext.get(ExecutionContextAttributes.DOMAIN_ID);
    }

    /**
     * Service name, version and pod id are read only from the static map, never from runtime.
     */
    @Override
    public String getServiceName() {
        return (String) this.staticContext.get(ExecutionContextAttributes.SERVICE_NAME);
    }

    @Override
    public String getServiceVersion() {
        return (String) this.staticContext.get(ExecutionContextAttributes.SERVICE_VERSION);
    }

    @Override
    public String getPodId() {
        return (String) this.staticContext.get(ExecutionContextAttributes.POD_ID);
    }

    public void setOrgId(String value) {
        this.runtimeContext.put(ExecutionContextAttributes.ORG_ID, value);
    }

    public void setUserId(String value) {
        this.runtimeContext.put(ExecutionContextAttributes.USER_ID, value);
    }

    public void setTransactionId(String value) {
        this.runtimeContext.put(ExecutionContextAttributes.TRANSACTION_ID, value);
    }

    public void setFarmId(String value) {
        this.runtimeContext.put(ExecutionContextAttributes.FARM_ID, value);
    }

    public void setCloudAccessToken(String value) {
        this.runtimeContext.put(ExecutionContextAttributes.CAT, value);
    }

    public void setFreedomAccessToken(String value) {
        this.runtimeContext.put(ExecutionContextAttributes.FAT, value);
    }

    public void setRoles(List<String> value) {
        this.runtimeContext.put(ExecutionContextAttributes.ROLES, value);
    }

    public void setPermissions(List<String> value) {
        this.runtimeContext.put(ExecutionContextAttributes.PERMISSIONS, value);
    }

    public void setPackedPermissions(String value) {
        this.runtimeContext.put(ExecutionContextAttributes.PACKED_PERMISSIONS, value);
    }

    public void setTokenOwnerId(String value) {
        this.runtimeContext.put(ExecutionContextAttributes.TOKEN_OWNER_ID, value);
    }

    public void setSiteId(String value) {
        this.runtimeContext.put(ExecutionContextAttributes.SITE_ID, value);
    }

    public void setSectorId(String value) {
        this.runtimeContext.put(ExecutionContextAttributes.SECTOR_ID, value);
    }

    public void setDomainId(String value) {
        this.runtimeContext.put(ExecutionContextAttributes.DOMAIN_ID, value);
    }

    /**
     * The static map is a ConcurrentHashMap, so a null value here or in putStatic throws
     * NullPointerException.
     */
    public void setServiceName(String value) {
        this.staticContext.put(ExecutionContextAttributes.SERVICE_NAME, value);
    }

    public void setServiceVersion(String value) {
        this.staticContext.put(ExecutionContextAttributes.SERVICE_VERSION, value);
    }

    public void setPodId(String value) {
        this.staticContext.put(ExecutionContextAttributes.POD_ID, value);
    }

    /**
     * Returns the live map, not a copy; changes through it alter the context for every thread.
     */
    public Map<String, Object> getAllStatic() {
        return this.staticContext;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Object> getAllRuntime() {
        return this.runtimeContext;
    }

    /**
     * Runtime entries win over static ones with the same key: static serviceName=a plus runtime
     * serviceName=b gives b. The result is a new, detached map.
     */
    public Map<String, Object> getCombinedContext() {
        Map<String, Object> result = new HashMap<>(this.staticContext);
        result.putAll(this.runtimeContext);
        return result;
    }

    public <T> void put(String key, T value) {
        this.runtimeContext.put(key, value);
    }

    public <T> void putStatic(String key, T value) {
        this.staticContext.put(key, value);
    }

    public <T> void putAll(Map<String, T> values) {
        this.runtimeContext.putAll(values);
    }

    public <T> void putAllStatic(Map<String, T> values) {
        this.staticContext.putAll(values);
    }

    public boolean hasAttribute(String key) {
        return this.runtimeContext.containsKey(key);
    }

    public boolean hasStaticAttribute(String key) {
        return this.staticContext.containsKey(key);
    }

    /**
     * Runtime is searched first; a runtime key mapped to null falls through to the static value.
     * The unchecked cast means a wrong T fails at the caller's assignment.
     */
    public <T> T get(String key) {
        Object result = this.runtimeContext.get(key);
        if (result == null)
            result = this.staticContext.get(key);
        return (T) result;
    }

    /**
     * Only the runtime map is touched; a static entry with this key stays readable through get().
     */
    public void remove(String key) {
        this.runtimeContext.remove(key);
    }

    public void removeStatic(String key) {
        this.staticContext.remove(key);
    }

    /**
     * Allow to run the custom code with context values in the provided Map.
     * The context values from the map will be removed after this method finishes its execution.
     * <p>
     * Use this method to override the global values in the runtime context
     *
     * @param <T>     Type of the return value
     * @param values  Map containing the context values you want to override for the runtime of the supplied method
     * @param supplier Method expecting a return value
     * @return Return value from the supplier method
     */
    public static <T> T executeInScope(Map<String, Object> values, Supplier<T> supplier) {
        T result;
        // Captured before the call, so cleanup targets this map even if the supplier swaps the
        // thread's map through clearRuntimeContext.
        F9ExecutionContext executionContext = ExecutionContextHolder.get();
        executionContext.putAll(values);
        try {
            result = supplier.get();
        } finally {
            // Runs even if the supplier throws. Keys are removed, not reset, so a value present
            // before the call is gone afterwards.
            values.forEach((k, v) -> executionContext.remove(k));
        }
        return result;
    }

    /**
     * Allow to run the custom code with the provided key and value in the context.
     * The context value will be removed after this method finishes its execution.
     * <p>
     * Use this method to override the global value in the runtime context
     *
     * @param <T>     Type of the return value
     * @param key     Key of the context value you want to override for the runtime of the supplied method
     * @param value   Value you want to override for the runtime of the supplied method
     * @param supplier Method expecting a return value
     * @return Return value from the supplier method
     */
    public static <T> T executeInScope(String key, Object value, Supplier<T> supplier) {
        T result;
        F9ExecutionContext executionContext = ExecutionContextHolder.get();
        executionContext.put(key, value);
        try {
            result = supplier.get();
        } finally {
            executionContext.remove(key);
        }
        return result;
    }

    /**
     * Allow to run the custom code with context values in the provided strategies
     * The context values will be removed after this method finishes its execution.
     * <p>
     * Use this method to override the global value in the runtime context
     *
     * @param <T>                    Type of the return value
     * @param setContextStrategy     Custom method defining the way context is modified based on the supplied method
     * @param clearContextStrategy   Custom method defining the way context is cleared after supplied method has finished its execution
     * @param supplier Method expecting a return value
     * @return Return value from the supplier method
     */
    public static <T> T executeInScope(Consumer<F9ExecutionContext> setContextStrategy, Consumer<F9ExecutionContext> clearContextStrategy, Supplier<T> supplier) {
        T result;
        // The context is fetched again for the clear strategy, so after a clearRuntimeContext
        // inside the supplier it sees the new map.
        setContextStrategy.accept(ExecutionContextHolder.get());
        try {
            result = supplier.get();
        } finally {
            clearContextStrategy.accept(ExecutionContextHolder.get());
        }
        return result;
    }

    /**
     * Allow to run the custom code with context values in the provided Map.
     * The context values from the map will be removed after this method finishes its execution.
     * <p>
     * Use this method to override the global values in the runtime context
     *
     * @param values  Map containing the context values you want to override for the runtime of the supplied method
     * @param runnable Method expecting no return value
     */
    public static void runInScope(Map<String, Object> values, Runnable runnable) {
        // Same ordering as the map-based executeInScope: values go in before the run and their
        // keys are removed in finally.
        F9ExecutionContext executionContext = ExecutionContextHolder.get();
        executionContext.putAll(values);
        try {
            runnable.run();
        } finally {
            values.forEach((k, v) -> executionContext.remove(k));
        }
    }

    /**
     * Allow to run the custom code with the provided key and value in the context.
     * The context value will be removed after this method finishes its execution.
     * <p>
     * Use this method to override the global value in the runtime context
     *
     * @param key     Key of the context value you want to override for the runtime of the supplied method
     * @param value   Value to the context value you want to override for the runtime of the supplied method
     * @param runnable Method expecting no return value
     */
    public static void runInScope(String key, Object value, Runnable runnable) {
        F9ExecutionContext executionContext = ExecutionContextHolder.get();
        executionContext.put(key, value);
        try {
            runnable.run();
        } finally {
            // Removed even when the runnable throws; an earlier value under this key is not
            // restored.
            executionContext.remove(key);
        }
    }

    /**
     * Allow to run the custom code with context values in the provided strategies
     * The context values will be removed after this method finishes its execution.
     * <p>
     * Use this method to override the global value in the runtime context
     *
     * @param setContextStrategy     Custom method defining the way context is modified based on the supplied method
     * @param clearContextStrategy   Custom method defining the way context is cleared after supplied method has finished its execution
     * @param runnable Method expecting no return value
     */
    public static void runInScope(Consumer<F9ExecutionContext> setContextStrategy, Consumer<F9ExecutionContext> clearContextStrategy, Runnable runnable) {
        setContextStrategy.accept(ExecutionContextHolder.get());
        try {
            runnable.run();
        } finally {
            clearContextStrategy.accept(ExecutionContextHolder.get());
        }
    }
}
