// Swaps image sets on a background thread, then hands the event back to the canvas
final class GameLoader extends Thread {

    private GameCanvas game;
    private LanderGame lander;
    private final GameCanvas canvas;
    private String event;
    private boolean toGame;

    /**
     * game and canvas are both told the result: game's images are loaded or freed, and canvas
     * receives the event.
     */
    public GameLoader(GameCanvas canvas, GameCanvas game, LanderGame lander) {
        this.canvas = canvas;
        this.toGame = false;
        this.event = "";
        this.game = game;
        this.lander = lander;
    }

    /**
     * toGame true frees the lander images and reloads the stage's images; false does the
     * reverse.
     */
    public final void selectGame() {
        toGame = true;
    }

    public final void selectLander() {
        toGame = false;
    }

    public final void setEvent(String event) {
        this.event = event;
    }

    public final void run() {
        if (toGame) {
            lander.releaseImages();
            game.loadImages();
        } else {
            game.releaseGameImages();
            lander.loadImages();
        }
        // Runs on this loader thread, not the game loop thread.
        canvas.onCommand(event);
    }
}
