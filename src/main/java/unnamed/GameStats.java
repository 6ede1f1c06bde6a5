package unnamed;

/**
 * Per-run statistics, reset when a new game starts. GameCanvas.resetGame already clears every
 * score and stock the game keeps, so nothing is held here.
 */
final class GameStats {

    static void reset() {
    }
}
