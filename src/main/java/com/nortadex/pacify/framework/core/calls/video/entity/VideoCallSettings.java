/*
 * Groups the provider role, the language and the connection timeout of a video call into one
 * holder whose final fields are set once in the constructor and afterwards only read through the
 * three getters.
 */
package com.nortadex.pacify.framework.core.calls.video.entity;

import com.nortadex.pacify.framework.core.func.Preconditions;
import com.nortadex.pacify.framework.core.manager.LanguageManager.SupportedLanguage;
import com.nortadex.pacify.framework.core.model.TimeInterval;
import com.nortadex.pacify.framework.core.model.User;

public final class VideoCallSettings {

    private final User.ProviderRole providerRole;
    private final SupportedLanguage language;
    private final TimeInterval timeout;

    /**
     * Each argument is stored as returned by Preconditions.checkNotNull, so any null check runs
     * once here rather than each time a getter is read.
     */
    public VideoCallSettings(User.ProviderRole providerRole, SupportedLanguage language, TimeInterval timeout){
        this.providerRole = Preconditions.checkNotNull(providerRole);
        this.language = Preconditions.checkNotNull(language);
        this.timeout = Preconditions.checkNotNull(timeout);
    }

    public SupportedLanguage getLanguage() {
        return language;
    }

    public User.ProviderRole getProviderRole() {
        return providerRole;
    }

    public TimeInterval getConnectionTimeout() {
        return timeout;
    }
}
