/*
 * Checks whether fingerprint unlock can be used, and runs fingerprint authentication for callers.
 * checkFingerprint answers synchronously through exactly one FingerprintListener method.
 * authenticate starts a scan and forwards each compat callback to an AuthCallback. The one static
 * CancellationSignal is shared by every caller: authenticate cancels and replaces it, and cancel()
 * stops the scan it belongs to.
 */
package com.velrania.gfPay.image;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

/**
 * Fingerprint checks and authentication through FingerprintManagerCompat, which uses the
 * platform FingerprintManager when the device has the fingerprint feature.
 */
public class FingerprintHelper {

    /**
     * Receives what authenticate reports; a cancelled scan arrives as onAuthenticationCancel, and
     * every other error as onAuthenticationError.
     */
    public interface AuthCallback {
        void onAuthenticationCancel();

        void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result);

        void onAuthenticationError(int errMsgId, CharSequence errString);

        void onAuthenticationHelp(int helpMsgId, CharSequence helpString);

        void onAuthenticationFailed();
    }

    public interface FingerprintListener {
        void onSuccess();

        void onInsecure();

        void onEnrollFailed();

        void onNotSupported();
    }

    /**
     * Signal of the latest authenticate call, or null before the first call and after cancel(); a
     * success or an error does not clear it.
     */
    private static CancellationSignal cancellationSignal;

    /**
     * Tells whether fingerprint unlock can be used: hardware present, screen lock set and at
     * least one fingerprint enrolled, checked in that order.
     */
    public static void checkFingerprint(Context context, FingerprintListener listener) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Hardware is checked first, so a device without a sensor reports onNotSupported even when
        // it also has no screen lock.
        if (!manager.isHardwareDetected()) {
            listener.onNotSupported();
        } else if (keyguardManager == null || !keyguardManager.isKeyguardSecure()) {
            listener.onInsecure();
        } else if (!manager.hasEnrolledFingerprints()) {
            listener.onEnrollFailed();
        } else {
            listener.onSuccess();
        }
    }

    /**
     * Starts listening for a finger, stopping any earlier authentication first. A cancelled
     * authentication reports onAuthenticationCancel, not onAuthenticationError.
     */
    public static void authenticate(Context context, final AuthCallback callback) {
        // The earlier scan is stopped before the field is overwritten, since otherwise its signal
        // would be lost and that scan could not be cancelled any more; its callback then gets
        // onAuthenticationCancel.
        cancel();
        cancellationSignal = new CancellationSignal();
        // Passes no crypto object, flags 0 and a null handler, along with the shared signal that
        // cancel() uses.
        FingerprintManagerCompat.from(context).authenticate(null, 0, cancellationSignal,
                new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        // Cancellation through the signal, from cancel() or from a newer
                        // authenticate, takes this branch.
                        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                            callback.onAuthenticationCancel();
                        } else {
                            callback.onAuthenticationError(errMsgId, errString);
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                        callback.onAuthenticationHelp(helpMsgId, helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        callback.onAuthenticationSucceeded(result);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // The finger was read but did not match; the scan keeps listening.
                        callback.onAuthenticationFailed();
                    }
                }, null);
    }

    /**
     * Stops the running scan, if any, and clears the field, so a second call does nothing.
     */
    public static void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
