/*
 * Checks which Retrofit outcomes the adapter passes on as a success and which as a failure. One
 * adapter gets six outcomes in turn, and the ordered record its listener keeps is compared with
 * the expected list.
 */
package com.cyvazo.sdk.smartlook.api;

import static org.junit.Assert.assertEquals;

import com.cyvazo.sdk.smartlook.api.model.GeneralResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.junit.Test;

import retrofit2.Call;
import retrofit2.Response;

public class ResponseCallbackAdapterTest {
    /**
     * The listener's calls land here in order: the parsed response on success, and the string
     * "failure" otherwise.
     */
    private final List<Object> results = new ArrayList<>();
    private final ResponseCallbackAdapter<GeneralResponse> adapter =
            new ResponseCallbackAdapter<>(new ResponseCallbackAdapter.ResponseListener<GeneralResponse>() {
                public void onFailure() { results.add("failure"); }
                public void onSuccess(GeneralResponse result) { results.add(result); }
            });
    /**
     * A dynamic proxy stands in for the call, and its handler answers every method with null, so
     * no real request exists.
     */
    @SuppressWarnings("unchecked")
    private final Call<GeneralResponse> call = (Call<GeneralResponse>) Proxy.newProxyInstance(
            Call.class.getClassLoader(), new Class<?>[] {Call.class}, (proxy, method, args) -> null);

    @Test
    public void onlyHttp200WithAnOkBodyReachesOnSuccess() {
        GeneralResponse ok = new Gson().fromJson("{ok:true}", GeneralResponse.class);
        adapter.onResponse(call, Response.success(ok));
        adapter.onResponse(call, Response.success(201, ok));
        adapter.onResponse(call, Response.success(new Gson().fromJson("{ok:false,error:'e'}", GeneralResponse.class)));
        adapter.onResponse(call, Response.success((GeneralResponse) null));
        adapter.onResponse(call, Response.error(500, ResponseBody.create(null, "{\"ok\":true}")));
        adapter.onFailure(call, new IOException("offline"));
        // Only the first outcome, HTTP 200 with ok true, yields the response. HTTP 201, ok false,
        // a null body, HTTP 500 with an ok body and a transport exception each add one failure, in
        // the order sent.
        assertEquals(Arrays.asList(ok, "failure", "failure", "failure", "failure", "failure"), results);
    }
}
