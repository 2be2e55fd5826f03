/*
 * Starts a non-web Spring application with StaticContextInitializer registered and checks that,
 * once run returns, the static layer holds the service version and name from the environment. The
 * pod id must be absent because HOSTNAME is not set. Static values are shared by the whole JVM, so
 * the three keys are removed after the test.
 */
package com.syratec.service.commons.spring;

import static org.assertj.core.api.Assertions.assertThat;

import com.syratec.service.commons.context.ExecutionContextAttributes;
import com.syratec.service.commons.context.ExecutionContextHolder;
import com.syratec.service.commons.context.F9ExecutionContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Surefire runs this JVM with VERSION=1.0.0 and NAME=orders set and HOSTNAME unset (see pom.xml).
 */
class StaticContextInitializerTest {

    @AfterEach
    void clear() {
        F9ExecutionContext context = ExecutionContextHolder.get();
        context.removeStatic(ExecutionContextAttributes.SERVICE_VERSION);
        context.removeStatic(ExecutionContextAttributes.SERVICE_NAME);
        context.removeStatic(ExecutionContextAttributes.POD_ID);
    }

    @Test
    void springCallsRegisteredInitializerBeforeRefresh() {
        // The test class itself serves as the primary source; no beans are needed for the
        // initializer to run.
        SpringApplication application = new SpringApplication(StaticContextInitializerTest.class);
        application.setWebApplicationType(WebApplicationType.NONE);
        application.addInitializers(new StaticContextInitializer());

        try (ConfigurableApplicationContext applicationContext = application.run()) {
            // An active context shows that refresh finished, and the initializer runs before
            // refresh.
            assertThat(applicationContext.isActive()).isTrue();
            F9ExecutionContext context = ExecutionContextHolder.get();
            assertThat(context.getServiceVersion()).isEqualTo("1.0.0");
            assertThat(context.getServiceName()).isEqualTo("orders");
            // A missing HOSTNAME leaves no pod id key at all rather than one stored as null, which
            // the static layer would reject.
            assertThat(context.hasStaticAttribute(ExecutionContextAttributes.POD_ID)).isFalse();
        }
    }
}
