/*
 * Package-private empty class; it declares no fields or methods.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.queue;

final class ApiRequestsQueue {
}
