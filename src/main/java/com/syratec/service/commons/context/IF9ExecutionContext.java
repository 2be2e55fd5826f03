package com.syratec.service.commons.context;

import com.syratec.service.commons.IExecutionContext;

/**
 * possible key values for get and set operations
 *
 * @see ExecutionContextAttributes
 */
public interface IF9ExecutionContext extends IExecutionContext {
    /**
     * Only the transaction id is per-thread; the other three come from the shared static map.
     */
    String getTransactionId();

    String getServiceName();

    String getServiceVersion();

    String getPodId();
}
