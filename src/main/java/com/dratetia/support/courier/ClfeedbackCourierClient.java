/*
 * Courier client whose one method is forwarded by name to the clfeedback module.
 */
package com.dratetia.support.courier;

import android.content.Context;

import com.dratetia.support.courier.annotation.CourierExported;

/**
 * Client of the feedback module "clfeedback"; CourierManager.getClient gives null while that
 * module is not registered.
 */
@CourierExported("clfeedback")
public interface ClfeedbackCourierClient {

    /**
     * The module needs a public method with this name that accepts four such arguments.
     */
    void enterFillFeedbackActivity(Context context, String category, String content, String contact);
}
