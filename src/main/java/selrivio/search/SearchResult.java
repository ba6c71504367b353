/*
 * Immutable record of one searched position: its score, the depth searched, the best move found
 * and whether the score is only a bound. MoveSearcher stores it in a cache keyed by board hash and
 * reuses it once the stored depth reaches the requested depth. It narrows the alpha-beta window
 * with the bound flags, and treats a result with neither flag set as exact.
 */
package selrivio.search;

import com.dalnovia.selrivio.model.Move;

public final class SearchResult {

    private final int score, depth;
    private final Move bestMove;
    private final boolean lowerBound, upperBound;

    /**
     * MoveSearcher sets lowerBound when the window closed and the loop cut off, and upperBound
     * when no move beat the incoming lower bound.
     */
    public SearchResult(int score, int depth, Move bestMove, boolean lowerBound, boolean upperBound) {
        this.score = score;
        this.depth = depth;
        this.bestMove = bestMove;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public boolean isUpperBound() {
        return this.upperBound;
    }

    public Move getBestMove() {
        return this.bestMove;
    }

    public int getDepth() {
        return this.depth;
    }

    public int getScore() {
        return this.score;
    }

    public boolean isLowerBound() {
        return this.lowerBound;
    }

    /**
     * Equal only when all five fields match, with the move compared through Move.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        SearchResult other = (SearchResult) obj;
        if (this.upperBound != other.upperBound) {
            return false;
        }
        if (this.bestMove == null) {
            if (other.bestMove != null) {
                return false;
            }
        } else if (!this.bestMove.equals(other.bestMove)) {
            return false;
        }
        if (this.lowerBound != other.lowerBound) {
            return false;
        }
        if (this.depth != other.depth) {
            return false;
        }
        if (this.score != other.score) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = 31 * result + ((this.upperBound) ? 1231 : 1237);
        result = 31 * result + ((this.bestMove == null) ? 0 : this.bestMove.hashCode());
        result = 31 * result + ((this.lowerBound) ? 1231 : 1237);
        result = 31 * result + this.depth;
        result = 31 * result + this.score;
        return result;
    }
}
