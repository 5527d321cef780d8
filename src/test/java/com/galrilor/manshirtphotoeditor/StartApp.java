/*
 * Not an assertion test. It starts MainActivity and prints its title and class, then the text of
 * each child in the layout that holds the pick-photo button. Each of those children is cast to
 * Button.
 */
package com.galrilor.manshirtphotoeditor;

import android.widget.Button;
import android.widget.LinearLayout;

import com.galrilor.manshirtphotoeditor.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: starts the launcher activity in Robolectric and tells what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout root = (LinearLayout) activity.findViewById(R.id.btnPickPhoto).getParent();
        System.out.println("Started " + activity.getTitle() + " (" + activity.getClass().getName() + ")");
        for (int i = 0; i < root.getChildCount(); i++) {
            System.out.println("  button: " + ((Button) root.getChildAt(i)).getText());
        }
    }
}
