/*
 * Retrofit callback for the status endpoint: it takes the reply as a raw Gson JsonElement,
 * serializes it back to text and lets Transaction.getTransaction parse it, then reports the result
 * or a mapped RetrofitError to the TransactionListener methods that StatusRequest's anonymous
 * subclass implements.
 */
package vn.belretro.app360.sdk.payment;

import com.google.gson.JsonElement;

import org.json.JSONException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.belretro.app360.sdk.App360RequestException;
import vn.belretro.app360.sdk.payment.data.Transaction;
import vn.belretro.app360.sdk.payment.interfaces.TransactionListener;

/**
 * Checks transaction status call back from server.
 */
abstract class StatusCallback implements Callback<JsonElement> ,TransactionListener {

    public void handleResponse(JsonElement jsonElement, Response response) {
        String body = jsonElement.toString();
        try {
            Transaction transaction = Transaction.getTransaction(body);
            onSuccess(transaction);
        } catch (JSONException e) {
            // An unparseable body is reported as an INTERNAL_SERVER request error rather than as
            // the JSONException itself.
            onFailure(new App360RequestException("json format error", App360RequestException.RequestError.INTERNAL_SERVER));
        }
    }

    @Override
    public void failure(RetrofitError error) {
        onFailure(App360RequestException.getErrorInstanceFromRetrofitError(error));
    }

    public void success(final JsonElement jsonElement, final Response response) {
        this.handleResponse(jsonElement, response);
    }
}
