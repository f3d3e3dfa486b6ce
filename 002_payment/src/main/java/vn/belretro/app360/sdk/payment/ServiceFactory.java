package vn.belretro.app360.sdk.payment;

import android.text.TextUtils;

import com.google.gson.Gson;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

import vn.belretro.app360.sdk.scopedid.ScopedUser;

/**
 * Provide application payment service.
 *
 * @see vn.belretro.app360.sdk.payment.PaymentService
 */
class ServiceFactory {

    /**
     * Create new service to send server request.
     *
     * @return return the payment service
     */
    public static PaymentService createService() {
        // Runs for every request, so the token is read at send time; with no current user or an
        // empty token no Authorization header is added.
        RequestInterceptor interceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade requestFacade) {
                ScopedUser currentUser = ScopedUser.getCurrentUser();
                if (currentUser != null) {
                    String token = currentUser.getToken();
                    if (!TextUtils.isEmpty(token)) {
                        requestFacade.addHeader("Authorization", "Bearer " + token);
                    }
                }
            }
        };
        Gson gson = new Gson();
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("app360.payment_url", "https://api.payments.example/payments/v1"))
                .setRequestInterceptor(interceptor)
                .setConverter(new GsonConverter(gson))
                .build();
        // The system property app360.payment_url points the endpoint at another server.
        // A new adapter and Gson are built on each call, so every request object gets its own
        // service.
        return adapter.create(PaymentService.class);
    }
}
