/*
 * Listener for activation work: it gets an Integer code for plain and Dotpay activation and a
 * ServiceResult for revalidation. The plain and revalidation calls also carry a
 * UserManager.ServiceCallback.
 */
package pl.norvoria.interfaces;

import pl.norvoria.models.ServiceResult;
import pl.norvoria.utils.UserManager;

public interface OnActivateTaskCompleted {
    void onActivateCompleted(Integer code, UserManager.ServiceCallback serviceCallback);

    void onActivateDotpayCompleted(Integer code);

    void onRevalidateCompleted(ServiceResult serviceResult, UserManager.ServiceCallback serviceCallback);
}
