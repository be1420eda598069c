/*
 * An interface describing the core HTTP endpoints through Skynet's Retrofit annotations. The
 * returned Observable emits the parsed TDSConfig.
 */
package com.tds.xdg.core.service;

import com.taptap.reactor.Observable;
import com.taptap.skynet.retrofit2.http.GET;
import com.taptap.skynet.retrofit2.http.Query;
import com.tds.xdg.architecture.entity.TDSConfig;

/**
 * The backend's core endpoints.
 */
public interface TDSGlobalCoreService {

    /**
     * client_id goes as a query parameter on a GET to this path.
     */
    @GET("/api/init/v1/config")
    Observable<TDSConfig> fetchTDSCoreConfig(@Query("client_id") String clientId);
}
