/*
 * Declares the three hooks that SuccessCallback picks by HTTP status: success, general failure and
 * validation failure.
 */
package timo.ecocloud.network;

import retrofit2.Response;

abstract class BaseCallBack<T>
{
    public abstract void onSuccess(Response<T> response);

    public abstract void onFailure(Response<T> response);

    public abstract void onFailureValidation(Response<T> response);
}
