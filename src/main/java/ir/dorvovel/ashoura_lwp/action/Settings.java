/*
 * Holds the scene options read from a private preference file and keeps them current. The
 * constructor registers as change listener, then calls onSharedPreferenceChanged with a null key
 * to read every option. Later changes reread only the option whose key changed. Renderers read the
 * fields directly, and destroy unregisters the listener, after which the fields stop updating.
 */
package ir.dorvovel.ashoura_lwp.action;

import android.content.Context;
import android.content.SharedPreferences;

final class Settings implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final SharedPreferences prefs;

    float cameraSpeed;
    /**
     * Starts at 1, but the initial read in the constructor overwrites it.
     */
    float cloudSpeed = 1;
    float action01SpeedFactor;
    boolean drawaction01;
    action02Renderer.ShowWhen action02ShowWhen;
    action03Frequency action03FlockFrequency;
    float action03SpeedFactor;
    boolean action03sTouchable;
    action03Direction action03FlockDirection;
    action03TextRenderer.DisbandWhen greetingDisband;

    public Settings(Context ctx) {
        prefs = ctx.getSharedPreferences("skyatdawn_settings", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);

        // A null key matches every branch below, so this call performs the full initial read.
        onSharedPreferenceChanged(prefs, null);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // String options are stored as enum constant names and turned back into constants with
        // valueOf.
        if (key == null || key.equals("camera_speed")) {
            String name = prefs.getString("camera_speed", null);
            CameraSpeed speed = CameraSpeed.valueOf(name);
            cameraSpeed = speed.getValue();
        }
        if (key == null || key.equals("action01_speed")) {
            String name = prefs.getString("action01_speed", null);
            action01Speed speed = action01Speed.valueOf(name);
            action01SpeedFactor = speed.getValue();
        }
        // Either key changes the signed result, so both are reread together, e.g. FAST with RL
        // gives 7 * -1 = -7, which moves the clouds left and makes CloudRenderer wrap them at the
        // right edge.
        if (key == null || key.equals("cloud_speed") || key.equals("cloud_direction")) {
            String spn = prefs.getString("cloud_speed", null);
            String dn  = prefs.getString("cloud_direction", null);
            CloudSpeed speed = CloudSpeed.valueOf(spn);
            CloudDirection dir = CloudDirection.valueOf(dn);

            int d = dir == CloudDirection.LR ? 1 : -1;
            cloudSpeed = speed.getValue() * d;
        }
        if (key == null || key.equals("action03_speed")) {
            String name = prefs.getString("action03_speed", null);
            action03Speed speed = action03Speed.valueOf(name);
            action03SpeedFactor = speed.getValue();
        }
        if (key == null || key.equals("action01")) {
            // A missing boolean option defaults to true, as does action03_touch below.
            drawaction01 = prefs.getBoolean("action01", true);
        }
        if (key == null || key.equals("action02")) {
            // RANDOM is used when no choice is stored; greeting_disband likewise falls back to
            // TOUCHED.
            String name = prefs.getString("action02", "RANDOM");
            action02ShowWhen = action02Renderer.ShowWhen.valueOf(name);
        }
        if (key == null || key.equals("action03_frequency")) {
            String name = prefs.getString("action03_frequency", null);
            action03FlockFrequency = action03Frequency.valueOf(name);
        }
        if (key == null || key.equals("action03_touch")) {
            action03sTouchable = prefs.getBoolean("action03_touch", true);
        }
        if (key == null || key.equals("action03_direction")) {
            String name = prefs.getString("action03_direction", null);
            action03FlockDirection = action03Direction.valueOf(name);
        }
        if (key == null || key.equals("greeting_disband")) {
            String name = prefs.getString("greeting_disband", null);
            if (name == null) name = "TOUCHED";
            greetingDisband = action03TextRenderer.DisbandWhen.valueOf(name);
        }
    }

    public void destroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }
}
