/*
 * Declares the backend's login and user-info calls, each returning an Observable. Skynet turns
 * them into requests on the service host that TDSGlobalAccountComponent passes.
 */
package com.tds.xdg.account.http;

import com.google.gson.JsonObject;
import com.taptap.reactor.Observable;
import com.taptap.skynet.retrofit2.http.Body;
import com.taptap.skynet.retrofit2.http.GET;
import com.taptap.skynet.retrofit2.http.POST;
import com.tds.xdg.account.bean.TDSGlobalUser;

import java.util.Map;

/**
 * The backend's account endpoints.
 */
public interface AccountApi {

    /** {"id_token","client_id"} gives {"access_token","token_type","user"}. */
    @POST("/api/login/v1/google")
    Observable<JsonObject> loginWithGoogle(@Body Map<String, String> body);

    /**
     * Answers with the user that the request's access token belongs to, parsed straight into a
     * TDSGlobalUser.
     */
    @GET("/api/account/v1/info")
    Observable<TDSGlobalUser> getUserInfo();
}
