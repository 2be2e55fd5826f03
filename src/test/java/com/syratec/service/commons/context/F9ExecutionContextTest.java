/*
 * Tests F9ExecutionContext, which keeps two layers of values: runtime attributes that belong to
 * the current thread, and static attributes that every thread sees. Named setters and the generic
 * put calls write into these layers, and get reads the runtime value first, then the static one.
 * The scoped helpers put values in for the length of one call and remove them afterwards, even
 * when the call throws. Static values outlive each test and are shared across the whole JVM, so
 * cleanup must remove every static key the tests write as well as clearing the runtime context.
 */
package com.syratec.service.commons.context;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.entry;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class F9ExecutionContextTest {

    /**
     * Every static key these tests write; clearRuntimeContext leaves static values in place, so
     * cleanup removes these one by one.
     */
    private static final List<String> STATIC_KEYS = List.of(ExecutionContextAttributes.SERVICE_NAME,
            ExecutionContextAttributes.SERVICE_VERSION, ExecutionContextAttributes.POD_ID, "region", "tier");

    @AfterEach
    void clear() {
        ExecutionContextHolder.clearRuntimeContext();
        STATIC_KEYS.forEach(ExecutionContextHolder.get()::removeStatic);
    }

    /**
     * Runs the supplier on a brand-new thread and waits for it, so the result reflects a thread
     * that has never had runtime values set; a failure in the supplier surfaces from get as an
     * ExecutionException.
     */
    private static <T> T onOtherThread(Supplier<T> supplier) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return CompletableFuture.supplyAsync(supplier, executor).get();
        } finally {
            // Shutdown in finally lets the worker thread end even when the assertion's supplier
            // fails.
            executor.shutdown();
        }
    }

    @Test
    void perRequestValuesStayOnThisThread() throws Exception {
        F9ExecutionContext context = ExecutionContextHolder.get();
        context.setOrgId("org");
        context.setUserId("user");
        context.setTransactionId("tx");
        context.setFarmId("farm");
        context.setSiteId("site");
        context.setSectorId("sector");
        context.setDomainId("domain");
        context.setCloudAccessToken("cat");
        context.setFreedomAccessToken("fat");
        context.setTokenOwnerId("owner");
        context.setRoles(List.of("admin"));
        context.setPermissions(List.of("read"));
        context.setPackedPermissions("packed");

        // A second get on the same thread sees every value set above, so the holder returns the
        // same per-thread state.
        F9ExecutionContext later = ExecutionContextHolder.get();
        assertThat(List.of(later.getOrgId(), later.getUserId(), later.getTransactionId(), later.getFarmId(),
                later.getSiteId(), later.getSectorId(), later.getDomainId(), later.getCloudAccessToken(),
                later.getFreedomAccessToken(), later.getTokenOwnerId(), later.getPackedPermissions()))
                .containsExactly("org", "user", "tx", "farm", "site", "sector", "domain", "cat", "fat", "owner",
                        "packed");
        assertThat(later.getRoles()).containsExactly("admin");
        assertThat(later.getPermissions()).containsExactly("read");
        // The token owner is stored in the runtime map under the key "ownerId", not under a name
        // matching the setter.
        assertThat(later.getAllRuntime()).containsEntry("ownerId", "owner");
        assertThat(onOtherThread(() -> ExecutionContextHolder.get().getOrgId())).isNull();

        // Clearing detaches the thread's runtime values: the holder then reports none, while the
        // earlier reference still returns "org".
        ExecutionContextHolder.clearRuntimeContext();
        assertThat(ExecutionContextHolder.get().getAllRuntime()).isEmpty();
        assertThat(context.getOrgId()).isEqualTo("org");
    }

    @Test
    void serviceWideValuesAreSharedAcrossThreads() throws Exception {
        F9ExecutionContext context = ExecutionContextHolder.get();
        // Service name, version and pod id go to the static layer, which is why another thread
        // reads them back below.
        context.setServiceName("orders");
        context.setServiceVersion("1.0.0");
        context.setPodId("pod-1");
        context.putStatic("region", "eu");

        assertThat(onOtherThread(() -> {
            F9ExecutionContext other = ExecutionContextHolder.get();
            return List.of(other.getServiceName(), other.getServiceVersion(), other.getPodId(), other.get("region"));
        })).containsExactly("orders", "1.0.0", "pod-1", "eu");

        // The static layer rejects null, both through the named setter and through putStatic.
        assertThatThrownBy(() -> context.setServiceName(null)).isInstanceOf(NullPointerException.class);
        assertThatThrownBy(() -> context.putStatic("region", null)).isInstanceOf(NullPointerException.class);
    }

    @Test
    void genericAttributesPreferRuntimeAndFallBackToStatic() {
        F9ExecutionContext context = ExecutionContextHolder.get();
        context.putAllStatic(Map.of("region", "eu", "tier", "gold"));
        context.putAll(Map.of("region", "us", "colour", "red"));
        // Putting null still records "tier" in the runtime layer: hasAttribute reports it below,
        // yet get falls through to the static "gold".
        context.put("tier", null);

        // Runtime "us" shadows static "eu" for the same key.
        assertThat(context.<String>get("region")).isEqualTo("us");
        assertThat(context.<String>get("tier")).isEqualTo("gold");
        assertThat(context.<String>get("missing")).isNull();
        assertThat(context.hasAttribute("colour")).isTrue();
        assertThat(context.hasAttribute("tier")).isTrue();
        // hasStaticAttribute looks only at the static layer, so the runtime-only "colour" is not
        // found.
        assertThat(context.hasStaticAttribute("colour")).isFalse();

        Map<String, Object> combined = context.getCombinedContext();
        assertThat(combined).contains(entry("region", "us"), entry("colour", "red"));
        // The combined map is a detached copy, so writing "blue" into it leaves the context's
        // "red" unchanged.
        combined.put("colour", "blue");
        assertThat(context.<String>get("colour")).isEqualTo("red");

        context.remove("region");
        // hasAttribute checks the runtime layer only: it is false here although get still finds
        // the static "eu".
        assertThat(context.hasAttribute("region")).isFalse();
        assertThat(context.<String>get("region")).isEqualTo("eu");
        context.removeStatic("region");
        assertThat(context.<String>get("region")).isNull();

        // Unlike the combined copy, getAllRuntime and getAllStatic return the live maps, so writes
        // to them show up in later lookups.
        context.getAllRuntime().put("colour", "green");
        context.getAllStatic().put("region", "apac");
        assertThat(ExecutionContextHolder.get().<String>get("colour")).isEqualTo("green");
        assertThat(ExecutionContextHolder.get().hasStaticAttribute("region")).isTrue();
    }

    @Test
    void scopedValuesAreVisibleInsideAndRemovedAfter() {
        F9ExecutionContext context = ExecutionContextHolder.get();
        context.setOrgId("before");
        Supplier<String> orgId = () -> ExecutionContextHolder.get().getOrgId();

        // The map form sets the org id only while the supplier runs; afterwards the key is removed
        // rather than restored to "before".
        assertThat(F9ExecutionContext.executeInScope(Map.of(ExecutionContextAttributes.ORG_ID, "map"), orgId))
                .isEqualTo("map");
        assertThat(context.hasAttribute(ExecutionContextAttributes.ORG_ID)).isFalse();

        assertThat(F9ExecutionContext.executeInScope(ExecutionContextAttributes.ORG_ID, "key", orgId))
                .isEqualTo("key");
        assertThat(context.getOrgId()).isNull();

        // The strategy form runs the first consumer before the supplier and the second one after
        // it, both given the current context.
        assertThat(F9ExecutionContext.executeInScope(c -> c.setOrgId("strategy"),
                c -> c.remove(ExecutionContextAttributes.ORG_ID), orgId)).isEqualTo("strategy");
        assertThat(context.getOrgId()).isNull();

        // Each runInScope variant must see its own value, so the recorded text lists all three in
        // order.
        StringBuilder seen = new StringBuilder();
        Runnable record = () -> seen.append(orgId.get()).append(' ');
        F9ExecutionContext.runInScope(Map.of(ExecutionContextAttributes.ORG_ID, "map"), record);
        F9ExecutionContext.runInScope(ExecutionContextAttributes.ORG_ID, "key", record);
        F9ExecutionContext.runInScope(c -> c.setOrgId("strategy"), c -> c.remove(ExecutionContextAttributes.ORG_ID),
                record);
        assertThat(seen.toString()).isEqualTo("map key strategy ");
        assertThat(context.getOrgId()).isNull();
    }

    @Test
    void scopedValuesAreRemovedWhenTheCodeThrows() {
        F9ExecutionContext context = ExecutionContextHolder.get();
        Supplier<String> failing = () -> {
            throw new IllegalStateException("boom");
        };
        Runnable failingRun = () -> {
            throw new IllegalStateException("boom");
        };

        // The original exception comes through unchanged, keeping the "boom" message.
        assertThatThrownBy(() -> F9ExecutionContext.executeInScope(Map.of("a", 1), failing))
                .hasMessage("boom");
        assertThatThrownBy(() -> F9ExecutionContext.executeInScope("b", 2, failing)).hasMessage("boom");
        assertThatThrownBy(() -> F9ExecutionContext.executeInScope(c -> c.put("c", 3), c -> c.remove("c"), failing))
                .hasMessage("boom");
        assertThatThrownBy(() -> F9ExecutionContext.runInScope(Map.of("d", 4), failingRun)).hasMessage("boom");
        assertThatThrownBy(() -> F9ExecutionContext.runInScope("e", 5, failingRun)).hasMessage("boom");
        assertThatThrownBy(() -> F9ExecutionContext.runInScope(c -> c.put("f", 6), c -> c.remove("f"), failingRun))
                .hasMessage("boom");
        // All six scoped keys, "a" to "f", are gone, so cleanup runs even when the scoped code
        // throws.
        assertThat(context.getAllRuntime()).isEmpty();
    }
}
