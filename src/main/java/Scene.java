/**
 * The camera over the battlefield: the field x and y at the screen's top left.
 */
public class Scene {

    int x;
    int y;
    /** While false the camera stays where it is. */
    boolean active = true;

    /**
     * Moves the camera, kept inside the field.
     */
    public void setPosition(int px, int py) {
        x = Math.max(0, Math.min(px, Game.FIELD_WIDTH - MainCanvas.SCREEN_WIDTH));
        y = Math.max(0, Math.min(py, Game.FIELD_HEIGHT - MainCanvas.SCREEN_HEIGHT));
    }
}
