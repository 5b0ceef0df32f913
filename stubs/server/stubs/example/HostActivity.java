package stubs.example;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk.APIServerConfiguration;
import com.zalrotia.sdk.LvgConf;
import com.zalrotia.sdk.LvgStream;
import com.zalrotia.sdk.exceptions.LvgConfException;
import com.zalrotia.sdk2.activities.LvgMainActivity;

/**
 * A host app of the inspector SDK, as its integration asks: bind a configuration with
 * LvgStream.init(conf), then LvgStream.run(activity) opens the screen the state calls for (backup, terms,
 * sign-in, the claims or the stream). Claims open in the SDK's inspector main screen.
 */
public class HostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        setContentView(text);
        LvgConf.Environment env = LvgConf.Environment.PRODUCTION;
        APIServerConfiguration.ServerEnvironment server = APIServerConfiguration.getServerEnvironment(this, "token", env);
        LvgConf conf = new LvgConf.Builder()
                .setApiKey(server.token)
                .setEnvironment(env)
                .setAPIServerConf(server.serverConf)
                .setAppName("Inspector")
                .setForceProductionMode(true)
                .setSplashActivityClass(LvgMainActivity.class)
                .build();
        try {
            LvgStream.init(conf);
            new LvgStream(getLifecycle()).run(this);
        } catch (LvgConfException e) {
            text.setText(e.getMessage());
        }
    }
}
