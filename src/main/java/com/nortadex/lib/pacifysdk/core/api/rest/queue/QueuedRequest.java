/*
 * Package-private class holding only a private retry count field.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.queue;

final class QueuedRequest {

    private int retriesCount;
}
