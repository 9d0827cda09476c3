package com.nortadex.pacify.framework.core.interactor;

import io.reactivex.Single;

/**
 * <p>This is an interface which defines a use case which returns a single value.
 * A single emits either exactly one value or an error.</p>
 *
 * @param <Params> This type of use case's param.
 * @param <Result> This type of use case's result.
 * @see Single
 */
public interface SingleUseCase<Params, Result> {

    /**
     * Execute a use case which returns a single result.
     *
     * @param params This use case's parameter.
     * @return This use case's single result.
     */
    Single<Result> execute(Params params);

}
