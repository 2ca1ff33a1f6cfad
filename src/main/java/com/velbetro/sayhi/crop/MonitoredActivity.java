package com.velbetro.sayhi.crop;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Keeps the progress controllers of running tasks in step with the screen: they are hidden while
 * the screen is stopped, shown again when it starts, and cancelled when it is destroyed.
 */
public class MonitoredActivity extends AppCompatActivity {

    private final ArrayList<ProgressController> controllers = new ArrayList<>();

    public abstract static class ProgressController {
        public abstract void cancel();

        public abstract void hide();

        public abstract void show();
    }

    public void addController(ProgressController controller) {
        if (!controllers.contains(controller)) {
            controllers.add(controller);
        }
    }

    public void removeController(ProgressController controller) {
        controllers.remove(controller);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ProgressController controller : new ArrayList<>(controllers)) {
            controller.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ProgressController controller : new ArrayList<>(controllers)) {
            controller.hide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel() removes the controller, so the loop runs over a copy.
        for (ProgressController controller : new ArrayList<>(controllers)) {
            controller.cancel();
        }
    }
}
