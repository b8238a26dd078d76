/*
 * Puts a centred spinner over the host activity, starting hidden, and shows or hides it while
 * blocking touches on the window. The constructor adds the view directly, so it must run on the UI
 * thread; later show and hide calls post themselves there.
 */
package com.soldelin.foeandroid.extensions;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class ShowLoadingIndicator{
    private static ShowLoadingIndicator m_instance;

    /**
     * The spinner's side length in pixels, used for both its size and its centring.
     */
    private static final int SPINNER_ELEMENT_EDGE_LENGTH = 100;

    private ProgressBar m_progress;
    private Activity m_contextAct;

    public static Object getInstance(){return m_instance;}

    //constructor
    public ShowLoadingIndicator(Activity activity)
    {
        m_contextAct = activity;
        m_instance = this;

        m_progress = new ProgressBar(m_contextAct);
        m_progress.setLayoutParams(new LinearLayout.LayoutParams(SPINNER_ELEMENT_EDGE_LENGTH,SPINNER_ELEMENT_EDGE_LENGTH));

        Display display = m_contextAct.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int display_width = size.x;
        int display_height = size.y;
        // Integer centring: on a 1080×1920 display, x = 540 − 50 = 490 and y = 960 − 50 = 910.
        m_progress.setX(display_width / 2 - SPINNER_ELEMENT_EDGE_LENGTH / 2);
        m_progress.setY(display_height / 2 - SPINNER_ELEMENT_EDGE_LENGTH / 2);

        m_contextAct.addContentView(m_progress, new LinearLayout.LayoutParams(SPINNER_ELEMENT_EDGE_LENGTH, SPINNER_ELEMENT_EDGE_LENGTH));
        // GONE starts it hidden and takes no layout space until shown.
        m_progress.setVisibility(View.GONE);
    }

    public void showLoadingIndicator()
    {
        m_contextAct.runOnUiThread(new Runnable() {
            public void run() {
                m_contextAct.setFinishOnTouchOutside(false);
                Window window = m_contextAct.getWindow();
                // With FLAG_NOT_TOUCHABLE the whole window ignores touches, so the user cannot
                // interact while loading.
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                m_progress.setClickable(false);
                m_progress.setVisibility(View.VISIBLE);

            }
        });
    }

    public void hideLoadingIndicator()
    {
        m_contextAct.runOnUiThread(new Runnable() {
            public void run() {
                // Reverses every setting that showLoadingIndicator made, giving touch input back
                // to the window.
                m_contextAct.setFinishOnTouchOutside(true);
                Window window = m_contextAct.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                m_progress.setClickable(true);
                m_progress.setVisibility(View.GONE);
            }
        });
    }


}
