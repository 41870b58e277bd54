package engine.core;

/**
 * Touch callbacks that no canvas method gives: the canvas that takes touch input implements them.
 */
public interface InputHandler {

    void handleTouchMove(int x, int y, int dx, int dy);

    void onTouchHold(int x, int y);

    void onTouchDrag(int x, int y, int distance);
}
