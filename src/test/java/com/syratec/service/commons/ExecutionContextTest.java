/*
 * Checks the builder-made execution context and its per-thread holder. Values given to the builder
 * must come back unchanged through the interface getters and through the separate platform and app
 * attribute maps, with typed lookups failing on a wrong type. A second test shows that the holder
 * hands out an empty context until one is set, keeps it only for the setting thread, and drops it
 * on clear. The holder is cleared after each test so that a context set by one test cannot leak
 * into the next test run on the same thread.
 */
package com.syratec.service.commons;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class ExecutionContextTest {

    @AfterEach
    void clear() {
        ExecutionContextHolder.clear();
    }

    @Test
    void builtContextIsReadThroughInterfaceAndAttributes() {
        ExecutionContext context = ExecutionContext.builder()
                .orgId("org").userId("user").farmId("farm").siteId("site").sectorId("sector").domainId("domain")
                .cloudAccessToken("cat").freedomAccessToken("fat").tokenOwnerId("owner")
                .roles(List.of("admin")).permissions(List.of("read")).packedPermissions("packed")
                .platformAttribute("region", "eu").platformAttributes(Map.of("shard", 3))
                .appAttribute("feature", true)
                .build();

        // Reading through the interface type proves each getter is reachable from
        // IExecutionContext, not only from the built class.
        IExecutionContext view = context;
        // Comparing all string getters as one ordered list puts a wrong value at its position in
        // the failure report.
        assertThat(List.of(view.getOrgId(), view.getUserId(), view.getFarmId(), view.getSiteId(),
                view.getSectorId(), view.getDomainId(), view.getCloudAccessToken(), view.getFreedomAccessToken(),
                view.getTokenOwnerId(), view.getPackedPermissions()))
                .containsExactly("org", "user", "farm", "site", "sector", "domain", "cat", "fat", "owner", "packed");
        assertThat(view.getRoles()).containsExactly("admin");
        assertThat(view.getPermissions()).containsExactly("read");

        // "shard" came from the bulk platformAttributes map while "region" came from the
        // single-entry call, so both ways of adding must merge into one map.
        assertThat(context.hasPlatformAttribute("shard")).isTrue();
        assertThat(context.getPlatformAttribute("region")).isEqualTo("eu");
        // Map.of boxed the 3 as an Integer, so asking for Integer.class returns it unchanged.
        assertThat(context.getPlatformAttribute("shard", Integer.class)).isEqualTo(3);
        // "region" exists only as a platform attribute, so this shows app attributes are a
        // separate namespace.
        assertThat(context.hasAppAttribute("region")).isFalse();
        assertThat(context.getAppAttribute("feature", Boolean.class)).isTrue();
        assertThat(context.getAppAttribute("missing")).isNull();
        assertThat(context.getPlatformAttribute("missing", String.class)).isNull();
        // A stored value of another type is not turned into null: the typed getter throws
        // ClassCastException, here Integer 3 read as String.
        assertThatThrownBy(() -> context.getPlatformAttribute("shard", String.class))
                .isInstanceOf(ClassCastException.class);
        assertThatThrownBy(() -> context.getAppAttribute("feature", String.class))
                .isInstanceOf(ClassCastException.class);
    }

    @Test
    void holderKeepsContextPerThread() throws Exception {
        // Before any set, get returns a usable context with null fields and empty maps, not null.
        ExecutionContext empty = ExecutionContextHolder.get();
        assertThat(empty.getOrgId()).isNull();
        assertThat(empty.getPlatformAttributes()).isEmpty();
        assertThat(empty.getAppAttributes()).isEmpty();

        ExecutionContext context = ExecutionContext.builder().orgId("org").build();
        ExecutionContextHolder.set(context);
        assertThat(ExecutionContextHolder.get()).isSameAs(context);

        // The pool thread never had a context set, so it must see an empty one even though this
        // thread holds "org".
        var executor = Executors.newSingleThreadExecutor();
        try {
            assertThat(CompletableFuture.supplyAsync(() -> ExecutionContextHolder.get().getOrgId(), executor).get())
                    .isNull();
        } finally {
            executor.shutdown();
        }

        // After clear, get falls back to a fresh empty context again.
        ExecutionContextHolder.clear();
        assertThat(ExecutionContextHolder.get().getOrgId()).isNull();
    }
}
