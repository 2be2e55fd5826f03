package com.syratec.service.commons;

import java.util.List;

/**
 * Read-only view of identity, tokens and scope ids, implemented by the deprecated ExecutionContext
 * and by F9ExecutionContext.
 */
public interface IExecutionContext {

    String getOrgId();

    String getUserId();

    String getFarmId();

    String getCloudAccessToken();

    String getFreedomAccessToken();

    List<String> getRoles();

    List<String> getPermissions();

    String getPackedPermissions();

    String getTokenOwnerId();

    /**
     * returns current site id
     *
     * @return site id
     */
    String getSiteId();

    /**
     * returns current sector id
     *
     * @return sector id
     */
    String getSectorId();

    /**
     * returns current domain id
     *
     * @return domain id
     */
    String getDomainId();
}
