package com.nortadex.pacify.framework.core.interactor;

import io.reactivex.Completable;

/**
 * Defines use cases which return a Completable, which completes or fails
 * without emitting any result.
 *
 * @param <Params> Use case's parameter.
 * @see Completable
 */
public interface CompletableUseCase<Params> {

    /**
     * Execute a use case which returns a Completable.
     *
     * @param params This use case's parameter.
     * @return   This use case's result.
     */
    Completable execute(Params params);

}
