/*
 * Copies three environment variables into the execution context from ExecutionContextHolder as
 * static attributes, once, when Spring runs this initializer before the application context is
 * refreshed. Each variable is handled on its own: if it is unset, a warning is logged and that
 * value is simply not stored, so startup still continues.
 */
package com.syratec.service.commons.spring;

import static com.syratec.service.commons.env.EnvironmentProperties.HOSTNAME;
import static com.syratec.service.commons.env.EnvironmentProperties.SERVICE_NAME;
import static com.syratec.service.commons.env.EnvironmentProperties.SERVICE_VERSION;

import com.syratec.service.commons.context.ExecutionContextAttributes;
import com.syratec.service.commons.context.ExecutionContextHolder;
import com.syratec.service.commons.context.F9ExecutionContext;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

@Slf4j
public class StaticContextInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {
    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        // One context object is fetched before any variable is read and receives all three values.
        F9ExecutionContext context = ExecutionContextHolder.get();

        String version = System.getenv(SERVICE_VERSION);
        if (version == null) {
            log.warn("Environment variable {} is not set", SERVICE_VERSION);
        } else {
            context.putStatic(ExecutionContextAttributes.SERVICE_VERSION, version);
        }

        String name = System.getenv(SERVICE_NAME);
        if (name == null) {
            log.warn("Environment variable {} is not set", SERVICE_NAME);
        } else {
            context.putStatic(ExecutionContextAttributes.SERVICE_NAME, name);
        }

        // The host name is stored under the POD_ID attribute rather than a host-named one.
        String hostName = System.getenv(HOSTNAME);
        if (hostName == null) {
            log.warn("Environment variable {} is not set", HOSTNAME);
        } else {
            context.putStatic(ExecutionContextAttributes.POD_ID, hostName);
        }
    }
}
