/*
 * Bridges Retrofit's callback to the SDK listener for payment requests. A successful reply is
 * unwrapped to its transaction and handed to onSuccess. A failure is first converted to an
 * App360RequestException and then passed to onFailure. Subclasses supply only the two listener
 * methods.
 */
package vn.belretro.app360.sdk.payment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.belretro.app360.sdk.App360RequestException;
import vn.belretro.app360.sdk.payment.data.Transaction;
import vn.belretro.app360.sdk.payment.interfaces.TransactionListener;

/**
 *
 * classes implementation of Callback interface are added automatically
 * at the end of argument list.
 */
public abstract class PaymentCallback<T extends Transaction> implements Callback<TransactionResponse<T>>, TransactionListener<T> {

    @Override
    public void success(TransactionResponse<T> transactionResponse, Response response) {
        T result = transactionResponse.getTransaction();
        onSuccess(result);
    }

    public void failure(RetrofitError error) {
        onFailure(App360RequestException.getErrorInstanceFromRetrofitError(error));
    }

}
