/*
 * Public final class that declares no fields or methods.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.queue;

public final class ApiRequestsQueueManager {
}
