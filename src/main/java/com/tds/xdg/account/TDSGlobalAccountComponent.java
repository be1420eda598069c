/*
 * Holds the signed-in account for the SDK. init takes the component config and sets up SP; login
 * and getUserInfo call the backend through Skynet and store the access token and user as JSON in
 * SP; the getters read those back. init must be called first, because every request takes the
 * backend host from its config. Every failure reaches subscribers as a TDSGlobalError.
 */
package com.tds.xdg.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taptap.reactor.Observable;
import com.taptap.skynet.Skynet;
import com.tds.xdg.account.bean.TDSAccessToken;
import com.tds.xdg.account.bean.TDSGlobalUser;
import com.tds.xdg.account.http.AccountApi;
import com.tds.xdg.architecture.config.ComponentConfig;
import com.tds.xdg.architecture.entity.GoogleToken;
import com.tds.xdg.architecture.models.error.TDSGlobalError;
import com.tds.xdg.architecture.utils.SP;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's account: login with a third-party token, the access token and the user, kept in SP
 * so that a later start logs in silently.
 */
public enum TDSGlobalAccountComponent {
    /**
     * As an enum constant, this is the single instance, created when the class loads.
     */
    INSTANCE;

    private static final String SP_ACCESS_TOKEN = "tds_access_token";
    private static final String SP_USER = "tds_user";

    private final Gson gson = new Gson();
    private ComponentConfig componentConfig;

    public void init(ComponentConfig config) {
        componentConfig = config;
        // SP is set up only once, and a later init keeps the existing setup.
        if (!SP.inited()) {
            SP.initialize(config.context());
        }
    }

    public ComponentConfig getComponentConfig() {
        return componentConfig;
    }

    /** The stored access token, or null. */
    public TDSAccessToken getAccessToken() {
        return read(SP_ACCESS_TOKEN, TDSAccessToken.class);
    }

    /** The stored user, or null. */
    public TDSGlobalUser getTDSUser() {
        return read(SP_USER, TDSGlobalUser.class);
    }

    /** The access token's user from the backend; errors are TDSGlobalErrors with its code. */
    public Observable<TDSGlobalUser> getUserInfo() {
        // Each user the backend returns replaces the stored one, so getTDSUser then returns the
        // latest.
        return api().getUserInfo()
                .doOnNext(user -> SP.putString(SP_USER, gson.toJson(user)))
                .onErrorResumeNext(throwable -> Observable.error(TDSGlobalError.from(throwable)));
    }

    /** Logs in with a third-party sign-in's token; a Google token is the only kind there is. */
    public Observable<TDSGlobalUser> loginWithThirdToken(int loginType, Object thirdToken) {
        if (!(thirdToken instanceof GoogleToken)) {
            // Any other token object fails at once, without a request.
            return Observable.error(new TDSGlobalError(-1, "unsupported login type: " + loginType));
        }
        GoogleToken googleToken = (GoogleToken) thirdToken;
        Map<String, String> body = new HashMap<>();
        body.put("id_token", googleToken.idToken);
        body.put("client_id", googleToken.clientId);
        return api().loginWithGoogle(body)
                .map((JsonObject answer) -> {
                    // Parsing the whole answer as TDSAccessToken keeps only access_token and
                    // token_type, so only those are stored here; the user goes under its own key.
                    // Both are stored before the user is returned.
                    SP.putString(SP_ACCESS_TOKEN, gson.toJson(gson.fromJson(answer, TDSAccessToken.class)));
                    SP.putString(SP_USER, answer.get("user").toString());
                    // The stored user and the returned user come from the same "user" field of the
                    // answer.
                    return gson.fromJson(answer.get("user"), TDSGlobalUser.class);
                })
                .onErrorResumeNext(throwable -> Observable.error(TDSGlobalError.from(throwable)));
    }

    public void clearToken() {
        // Without SP nothing could have been stored, so there is nothing to clear.
        if (SP.inited()) {
            SP.remove(SP_ACCESS_TOKEN);
            SP.remove(SP_USER);
        }
    }

    private AccountApi api() {
        // The service is fetched on every call from the configured host; before init,
        // componentConfig is null and this throws a NullPointerException.
        return Skynet.getService(componentConfig.host(), AccountApi.class);
    }

    private <T> T read(String key, Class<T> type) {
        // Returns null when SP is not set up or the key is absent; otherwise Gson parses the
        // stored JSON.
        String json = SP.inited() ? SP.getString(key, null) : null;
        return json == null ? null : gson.fromJson(json, type);
    }
}
