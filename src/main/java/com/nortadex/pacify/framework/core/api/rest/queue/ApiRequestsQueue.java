/*
 * Package-private final class that declares no fields or methods.
 */
package com.nortadex.pacify.framework.core.api.rest.queue;

final class ApiRequestsQueue {
}
