/*
 * Looks up a tax rate for a postal code by deriving a country code from the SDK currency and
 * delegating to SdkUserRepository.getTaxRate.
 */
package com.nortadex.lib.pacifysdk.sdk.api.interactor;

import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.user.SdkUserRepository;
import com.nortadex.pacify.framework.core.interactor.SingleUseCase;
import com.nortadex.pacify.framework.core.model.Currency;
import com.nortadex.pacify.framework.core.model.TaxRate;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class GetTaxRateUseCase implements SingleUseCase<String, TaxRate> {

    private final SdkUserRepository userRepository;

    public GetTaxRateUseCase(SdkUserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Override
    public Single<TaxRate> execute(String postalCode) {

        // CAD maps to "CA" and every other currency to "US"; with currency CAD,
        // execute(postalCode) calls getTaxRate("CA", postalCode).
        String country;
        if (Sdk.getInstance().getCurrency().equals(Currency.CAD)) {
            country = "CA";
        } else {
            country = "US";
        }

        // The repository call is subscribed on the IO scheduler.
        return userRepository.getTaxRate(country, postalCode)
                .subscribeOn(Schedulers.io());
    }
}
