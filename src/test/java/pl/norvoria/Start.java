package pl.norvoria;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import pl.norvoria.activities.MainActivity;
import pl.norvoria.utils.Constant;
import server.ApiServer;

/**
 * The start: Robolectric is the app's host here. This launches the app as a user would, runs what
 * it starts until the menu shows, prints the texts on screen and saves a screenshot of it. The
 * API stand-in runs beside it, on the port that -Dapi.port gives (a free one by default).
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(Integer.getInteger("api.port", 0));
        Constant.DOMAIN_SERVICE = server.url();
        Constant.DOMAIN = server.url();
        System.out.println("API stand-in: " + server.url());
        AndroidHost host = new AndroidHost();
        host.launch();
        Activity menu = host.waitFor(MainActivity.class, 300_000);

        View root = menu.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + menu.getClass().getSimpleName() + ":\n" + texts);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText().toString().replace("\n", " / ")).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
