/*
 * Handles the status reply, whose transaction kind is not known in advance. It takes the raw JSON
 * tree as a string and lets Transaction.getTransaction build the matching object. Failures of the
 * request or of the parsing both reach onFailure as an App360RequestException.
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

abstract class StatusCallbackInternal implements Callback<JsonElement>, TransactionListener {


    @Override
    public void success(JsonElement jsonElement, Response response) {
        String json = jsonElement.toString();
        try {
            // A reply that the parser rejects is not thrown. It is reported through onFailure as
            // INTERNAL_SERVER with "json format error".
            Transaction transaction = Transaction.getTransaction(json);
            onSuccess(transaction);
        } catch (JSONException e) {
            App360RequestException exception = new App360RequestException("json format error",
                    App360RequestException.RequestError.INTERNAL_SERVER);
            onFailure(exception);
        }
    }

    public void failure(RetrofitError error) {
        onFailure(App360RequestException.getErrorInstanceFromRetrofitError(error));
    }

}
