/*
 * Adapts the UMP library's consent-form dismissal callback to the SDK's own
 * OnConsentFormDismissedListener by passing the held listener and the FormError to a_2$c.f.
 */
package com.appodeal.consent.ump;

import com.appodeal.consent.OnConsentFormDismissedListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class b_2 implements ConsentForm.OnConsentFormDismissedListener {

    public final OnConsentFormDismissedListener a;

    public b_2(OnConsentFormDismissedListener a) {
        this.a = a;
    }

    @Override
    public final void onConsentFormDismissed(FormError formError) {
        a_2$c.f(a, formError);
    }

}
