/*
 * Holds one request's identity, token and role values plus two string-keyed attribute maps, set
 * once through the Lombok builder and read through getters and map lookups.
 */
package com.syratec.service.commons;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

/**
 * @deprecated - Use F9ExecutionContext to get access to the values, and use ExecutionContextHolder to register and remove the values
 */
@Getter
@Builder
@Deprecated
public final class ExecutionContext implements IExecutionContext {

    @Singular
    private final Map<String, Object> platformAttributes;
    @Singular
    private final Map<String, Object> appAttributes;

    private String orgId;
    private String userId;
    private String farmId;
    private String cloudAccessToken;
    private String freedomAccessToken;

    private String tokenOwnerId;
    private String siteId;
    private String sectorId;
    private String domainId;

    private List<String> roles;
    private List<String> permissions;
    private String packedPermissions;


    public boolean hasPlatformAttribute(String key) {
        return this.platformAttributes.containsKey(key);
    }

    public <T> T getPlatformAttribute(String key, Class<T> requiredType) {
        // An absent key gives null, while a present value of another type makes Class.cast throw
        // ClassCastException.
        return requiredType.cast(this.platformAttributes.get(key));
    }

    public Object getPlatformAttribute(String key) {
        return this.platformAttributes.get(key);
    }

    public boolean hasAppAttribute(String key) {
        return this.appAttributes.containsKey(key);
    }

    public <T> T getAppAttribute(String key, Class<T> requiredType) {
        // Same rule as the platform lookup: an absent key gives null and a mismatched type throws.
        return requiredType.cast(this.appAttributes.get(key));
    }

    public Object getAppAttribute(String key) {
        return this.appAttributes.get(key);
    }
}
