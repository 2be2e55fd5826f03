/*
 * String keys under which F9ExecutionContext stores values: SERVICE_NAME, SERVICE_VERSION and
 * POD_ID go in the static map shared by all threads, and the other keys go in the per-thread
 * runtime map.
 */
package com.syratec.service.commons.context;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * The constructor is private because the class only carries constants and is never instantiated.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ExecutionContextAttributes {

    public static final String ORG_ID = "orgId";
    public static final String USER_ID = "userId";
    public static final String CAT = "cloudAccessToken";
    public static final String FAT = "freedomAccessToken";
    public static final String FARM_ID = "farmId";
    public static final String SERVICE_NAME = "serviceName";
    public static final String SERVICE_VERSION = "serviceVersion";
    public static final String POD_ID = "podId";
    public static final String TRANSACTION_ID = "transactionId";
    public static final String ROLES = "roles";
    public static final String PERMISSIONS = "permissions";
    public static final String PACKED_PERMISSIONS = "packedPermissions";
    public static final String TOKEN_OWNER_ID = "ownerId";
    public static final String SITE_ID = "siteId";
    public static final String SECTOR_ID = "sectorId";
    public static final String DOMAIN_ID = "domainId";
}
