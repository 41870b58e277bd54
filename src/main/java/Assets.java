/**
 * Loading step 6 of state 34: what MainCanvas needs later.
 */
public final class Assets {

    private Assets() {
    }

    public static void load() {
        MainCanvas.instance.loadDialogs();
        // The dialogue box, drawn straight on the screen in state 10.
        engine.core.Tools.getImage(11);
    }
}
