/*
 * Builds the Retrofit client for the payment endpoints, with Gson conversion and a bearer token
 * header taken from the current scoped user. Each call creates a new interceptor and adapter.
 */
package vn.belretro.app360.sdk.payment;

import android.text.TextUtils;

import com.google.gson.Gson;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

import vn.belretro.app360.sdk.scopedid.ScopedUser;

class PaymentRequestFactory {
    public static PaymentService getPaymentService() {
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                ScopedUser scopedUser = ScopedUser.getCurrentUser();
                if (scopedUser != null) {
                    String token = scopedUser.getToken();
                    if (!TextUtils.isEmpty(token)) {
                        request.addHeader("Authorization", "Bearer " + token);
                    }
                }
            }
        };

        RestAdapter adapter = new RestAdapter.Builder().setEndpoint("https://api.sdk-host.example/payments/v1")
                .setRequestInterceptor(requestInterceptor)
                .setConverter(new GsonConverter(new Gson()))
                .build();
        return adapter.create(PaymentService.class);
    }
}
