package app.base.ui;

/**
 * A fragment that may consume the back press of its host activity.
 */
public interface BackPressHandler {

    boolean handleBackPress();
}
