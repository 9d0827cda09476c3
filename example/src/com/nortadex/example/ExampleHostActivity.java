/*
 * Starts an SDK session either as soon as the activity is created or once the camera and
 * microphone request has been answered. It writes the delegate's outcome into a plain TextView,
 * which is the whole content view. callSdk builds a fixed appearance and fixed settings, reads
 * both tokens from the launching intent, and passes the activity itself to the SDK as its
 * delegate. That is why onComplete and onError land back in this class.
 */
package com.nortadex.example;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.sdk.PacifySdk;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifyEnvironment;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifySdkSettings;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifySupportInfo;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifyUserData;
import com.nortadex.lib.pacifysdk.sdk.entity.TokensInfo;
import com.nortadex.pacify.framework.core.model.Color;
import com.nortadex.pacify.framework.core.model.Coupon;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.Token;

/**
 * The example host app: one activity that starts an SDK session for its user and shows the
 * session's result. The user's tokens come with the launching intent. The SDK's video calls need
 * the camera and microphone, so the host asks for both before it starts the session.
 */
public class ExampleHostActivity extends Activity implements PacifySdk.PacifyDelegate,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * These are the intent extra keys the launcher must set. If an extra is missing,
     * getStringExtra gives null, and that null goes straight into the Token constructor.
     */
    public static final String EXTRA_ORGANIZATION_API_KEY = "organizationApiKey";
    public static final String EXTRA_USER_SESSION_TOKEN = "userSessionToken";

    /**
     * Both permissions are requested together under one request code, and
     * onRequestPermissionsResult matches on that code.
     */
    private static final String[] CALL_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static final int CALL_PERMISSIONS_REQUEST = 1;

    /**
     * Package-private so a runner in the same package can read the delegate's result. It stays
     * empty until onComplete or onError writes to it.
     */
    TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultView = new TextView(this);
        setContentView(resultView);

        // At the first missing permission, the whole array is requested and onCreate returns, so
        // the session starts from the permission callback instead. For example, with the camera
        // granted but the microphone not, both are still requested. The session starts here only
        // when every check passes.
        for (String permission : CALL_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, CALL_PERMISSIONS, CALL_PERMISSIONS_REQUEST);
                return;
            }
        }
        callSdk();
    }

    /**
     * Granted or not, the session starts: without them the SDK shows home, and a call ends at once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes are ignored, so only the answer to this activity's own request
        // starts a session.
        if (requestCode == CALL_PERMISSIONS_REQUEST) {
            callSdk();
        }
    }

    private void callSdk() {
        PacifyAppearance appearance = new PacifyAppearance(Color.ofRgb(255, 255, 255),
                PacifyAppearance.PACIFY_PURPLE_COLOR, Color.ofRgb(255, 255, 255),
                PacifyAppearance.PACIFY_PURPLE_COLOR, Color.ofRgb(255, 255, 255), Color.BLACK,
                new ColorDrawable(PacifyAppearance.PACIFY_PURPLE_COLOR.toPackedInt()));
        PacifySdkSettings settings = new PacifySdkSettings(appearance, PacifyEnvironment.Production,
                new PacifySupportInfo("support@example.com", "+1 555 0100"), "Example host");

        // The tokens are read from the intent on each call. No coupon is passed, and the prefilled
        // user and the support details are fixed values.
        PacifySdk.call(this,
                new TokensInfo(new Token(getIntent().getStringExtra(EXTRA_ORGANIZATION_API_KEY)),
                        new Token(getIntent().getStringExtra(EXTRA_USER_SESSION_TOKEN))),
                Coupon.notExists(),
                new PacifyUserData("new.mother@example.com", "Mia", "Mother"),
                settings,
                this);
    }

    @Override
    public void onComplete() {
        resultView.setText("onComplete");
    }

    @Override
    public void onError(@NonNull Throwable exception) {
        resultView.setText("onError: " + exception);
    }
}
