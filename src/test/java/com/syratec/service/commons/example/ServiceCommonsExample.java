/*
 * Runs a non-web Spring Boot application with StaticContextInitializer registered, then prints the
 * service-wide name, version and pod id it left in the static layer. Next it sets per-request ids
 * on the main thread and reads a site id set only for the length of one scoped call. Last it
 * prints the site id after the scope and the combined context.
 */
package com.syratec.service.commons.example;

import com.syratec.service.commons.context.ExecutionContextAttributes;
import com.syratec.service.commons.context.ExecutionContextHolder;
import com.syratec.service.commons.context.F9ExecutionContext;
import com.syratec.service.commons.spring.StaticContextInitializer;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Example: a service registers StaticContextInitializer, then sets and reads per-request values.
 */
public class ServiceCommonsExample {

    public static void main(String[] args) {
        SpringApplication application = new SpringApplication(ServiceCommonsExample.class);
        // NONE starts no web server, so run returns once the context has been refreshed.
        application.setWebApplicationType(WebApplicationType.NONE);
        // Spring calls the initializer before refresh; it copies VERSION, NAME and HOSTNAME.
        application.addInitializers(new StaticContextInitializer());
        // Try-with-resources closes the application context when main ends.
        try (ConfigurableApplicationContext ignored = application.run(args)) {
            F9ExecutionContext context = ExecutionContextHolder.get();
            System.out.println("service: " + context.getServiceName() + " " + context.getServiceVersion()
                    + " on " + context.getPodId());

            // Per-request values, as a request filter would set them for this thread.
            context.setOrgId("org-1");
            context.setUserId("user-1");
            context.setTransactionId("tx-1");

            // The site id exists only while the supplier runs, so the supplier returns "site-1".
            String site = F9ExecutionContext.executeInScope(ExecutionContextAttributes.SITE_ID, "site-1",
                    () -> ExecutionContextHolder.get().getSiteId());
            System.out.println("site inside scope: " + site);
            // The scope removed the site id afterwards and nothing set it before, so this reads
            // null.
            System.out.println("site after scope: " + ExecutionContextHolder.get().getSiteId());
            // The combined context is a copy, so printing it cannot change the values held for
            // this thread.
            System.out.println("combined context: " + ExecutionContextHolder.get().getCombinedContext());
        }
    }
}
