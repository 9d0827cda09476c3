package com.nortadex.pacify.framework.core.interactor;

import io.reactivex.Observable;

/**
 * An interface for defining a use case which returns an observable.
 *
 * @param <Params> Use case parameter's type.
 * @param <Result> Use case's result type.
 */
public interface ObservableUseCase<Params, Result> {

    /**
     * Execute a use case which returns observable.
     *
     * @param params This use case's parameter.
     * @return This use case's result.
     * @see Observable
     */
    Observable<Result> execute(Params params);

}
