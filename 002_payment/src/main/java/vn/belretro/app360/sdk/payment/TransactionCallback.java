/*
 * Base Retrofit callback for the transaction endpoints: on success it passes only the envelope's
 * data to onSuccess, and on failure it maps the RetrofitError through App360RequestException
 * before onFailure.
 */
package vn.belretro.app360.sdk.payment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.belretro.app360.sdk.App360RequestException;
import vn.belretro.app360.sdk.payment.data.Transaction;
import vn.belretro.app360.sdk.payment.interfaces.TransactionListener;

/**
 * Retrofit callback that unwraps the transaction data from the server response and maps errors.
 */
public abstract class TransactionCallback<T extends Transaction> implements Callback<ApiResponse<T>> , TransactionListener<T> {

    public void handleResponse(ApiResponse<T> apiResponse, Response response) {
        // The envelope's code and message are ignored; a reply without "data" reaches onSuccess as
        // null.
        onSuccess(apiResponse.getData());
    }

    @Override
    public void failure(RetrofitError error) {
        onFailure(App360RequestException.getErrorInstanceFromRetrofitError(error));
    }

    public void success(final ApiResponse<T> apiResponse, final Response response) {
        this.handleResponse(apiResponse, response);
    }
}
