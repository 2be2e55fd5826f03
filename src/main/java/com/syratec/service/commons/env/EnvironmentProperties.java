/*
 * Constants naming the environment variables that supply the service version, service name and
 * host name; never instantiated.
 */
package com.syratec.service.commons.env;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class EnvironmentProperties {
    public static final String SERVICE_VERSION = "VERSION";
    public static final String SERVICE_NAME = "NAME";
    public static final String HOSTNAME = "HOSTNAME";
}
