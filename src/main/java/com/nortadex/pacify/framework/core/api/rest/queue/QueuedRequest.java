/*
 * Package-private class holding only a retry counter, which starts at zero.
 */
package com.nortadex.pacify.framework.core.api.rest.queue;

final class QueuedRequest {

    private int retriesCount;

}
