// The phone's part under Robolectric; not a test (mvn test does not run it): mvn test -Dtest=Launcher
// Starts the stand-in server, opens the launcher activity, follows each activity that a screen starts and prints
// the screen reached. -Dtaps=name=text,name,... then types into or taps the views of that id name, one by one,
// in the dialog shown, else on the screen, printing the screen after each.
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.acme.fta_fitment.ActivitySplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        FitmentApiServer.start();
        Activity screen = settle(Robolectric.setupActivity(ActivitySplashScreen.class));
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            String[] nameText = tap.split("=", 2);
            View root = top(screen);
            int id = screen.getResources().getIdentifier(nameText[0], "id", screen.getPackageName());
            View view = root.findViewById(id != 0 ? id : root.getResources().getIdentifier(nameText[0], "id", "android"));
            System.out.println("> " + tap);
            if (nameText.length > 1) {
                ((TextView) view).setText(nameText[1]);
            } else {
                view.performClick();
            }
            screen = settle(screen);
        }
    }

    /** Lets the main looper run for a while, following each activity the screen starts, then prints the screen. */
    static Activity settle(Activity screen) throws Exception {
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            } else if (next != null) {
                System.out.println("  opens " + next.getDataString());
            }
        }
        View top = top(screen);
        System.out.println("== " + screen.getLocalClassName() + (screen.isFinishing() ? " (closed)" : "")
                + (top != screen.getWindow().getDecorView() ? ", dialog shown:" : ":"));
        print(top);
        return screen;
    }

    static View top(Activity screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println("  [" + name + "] " + text.getText() + (text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
